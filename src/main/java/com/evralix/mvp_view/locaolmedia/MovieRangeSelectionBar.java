/*
 * Draws a movie's thumbnails across a bar with a draggable range and a play cursor, and turns
 * touches into percent values for a listener. Positions are kept as integer percents. xOf turns
 * them into pixels and percentOf turns pixels back, both measured over barWidth: the view width
 * minus one cursor width on each side, so the handle boxes fit inside the view. A touch-down picks
 * which cursor it grabs. Later moves and the release update only that cursor and report each
 * changed value, and the release also reports the end of a left or right drag.
 */
package com.evralix.mvp_view.locaolmedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar for choosing a part of a movie: a left and a right cursor (percent of the movie, 0..100)
 * that the user drags, the part between them highlighted, and a play cursor showing playback.
 * The cursors stay at least setCursorSpace pixels apart.
 */
public class MovieRangeSelectionBar extends View {

    /** Clip: cutting the movie itself; MV: placing music over the movie (range filled). */
    public enum Type {
        Clip, MV
    }

    public interface OnCursorChangeListener {
        void onLeftCursorChanged(int selection);

        void onLeftCursorUp();

        void onRightCursorChanged(int selection);

        void onRightCursorUp();

        void onPlayCursorChanged(int selection);

        /** The bar's width changed; soundBarWidth is the width the range is drawn over. */
        void onSeeekBarChanged(int length, int soundBarWidth);
    }

    /**
     * mDragging holds one of these: the cursor the current touch grabbed. It is set on ACTION_DOWN
     * and goes back to NONE on release.
     */
    private static final int NONE = 0, LEFT = 1, RIGHT = 2, PLAY = 3;

    private final Paint mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    private final List<Bitmap> mThumbs = new ArrayList<Bitmap>();
    /**
     * Width of each handle box in pixels (12 dp), and also the bar's inset from each side of the
     * view.
     */
    private final float mCursorWidth;
    private Type mType = Type.Clip;
    private int mLeft;
    private int mRight = 100;
    /**
     * -1 means there is no play position, so onDraw draws no play cursor.
     */
    private int mPlay = -1;
    private boolean mShowPlayCursor = true;
    /**
     * Stays 0 until set, and then the two cursors may meet at the same percent.
     */
    private int mCursorSpace;
    private int mDragging = NONE;
    private OnCursorChangeListener mListener;

    public MovieRangeSelectionBar(Context context) {
        this(context, null);
    }

    public MovieRangeSelectionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mCursorWidth = 12 * density;
        mRangePaint.setStyle(Paint.Style.STROKE);
        mRangePaint.setStrokeWidth(2 * density);
        mRangePaint.setColor(0xFFFFC000);
        mCursorPaint.setColor(0xFFFFC000);
        mPlayPaint.setColor(Color.WHITE);
        mPlayPaint.setStrokeWidth(2 * density);
        mShadePaint.setColor(0x99000000);
    }

    public void setType(Type type) {
        mType = type;
        invalidate();
    }

    public void setOnCursorChangeListener(OnCursorChangeListener listener) {
        mListener = listener;
    }

    public void setShowPlayCursor(boolean show) {
        mShowPlayCursor = show;
        postInvalidate();
    }

    public boolean isShowPlayCursor() {
        return mShowPlayCursor;
    }

    public void setLeftSelection(int percent) {
        mLeft = clamp(percent);
        postInvalidate();
    }

    public void setRightSelection(int percent) {
        mRight = clamp(percent);
        postInvalidate();
    }

    /** Percent of the movie being played; -1 hides the play cursor. May come from any thread. */
    public void setPlaySelection(int percent) {
        mPlay = percent < 0 ? -1 : clamp(percent);
        postInvalidate();
    }

    public int getLeftCursorPercent() {
        return mLeft;
    }

    public int getRightCursorPercent() {
        return mRight;
    }

    /** Smallest distance between the two cursors, in pixels. */
    public void setCursorSpace(int space) {
        mCursorSpace = space;
    }

    /** Adds a thumbnail of the movie behind the bar. */
    public void drawVideoThumb(Bitmap bitmap) {
        if (bitmap != null) {
            mThumbs.add(bitmap);
            postInvalidate();
        }
    }

    public void clearVideoThumbList() {
        mThumbs.clear();
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reported on every size change, including the first layout; a listener set after that
        // layout misses the first report.
        if (mListener != null) {
            mListener.onSeeekBarChanged(w, (int) barWidth());
        }
    }

    private float barWidth() {
        // Kept at least 1 so the division in percentOf has no zero divisor before layout, when
        // getWidth is still 0.
        return Math.max(1f, getWidth() - 2 * mCursorWidth);
    }

    private float xOf(int percent) {
        // Example at density 2 in a 400 px view: mCursorWidth is 24 and barWidth is 352, so 50
        // percent maps to 24 + 176 = 200.
        return mCursorWidth + barWidth() * percent / 100f;
    }

    private int percentOf(float x) {
        // Inverse of xOf, rounded to the nearest percent and clamped, so touches past either end
        // give 0 or 100; with the numbers above, x = 200 gives round(176 * 100 / 352) = 50.
        return clamp(Math.round((x - mCursorWidth) * 100f / barWidth()));
    }

    private static int clamp(int percent) {
        return Math.max(0, Math.min(100, percent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        float left = xOf(mLeft);
        float right = xOf(mRight);
        if (!mThumbs.isEmpty()) {
            // The thumbnails share the bar's width equally, starting right after the left handle
            // box.
            float thumbW = barWidth() / mThumbs.size();
            for (int i = 0; i < mThumbs.size(); i++) {
                RectF dst = new RectF(mCursorWidth + i * thumbW, 0, mCursorWidth + (i + 1) * thumbW, h);
                canvas.drawBitmap(mThumbs.get(i), null, dst, null);
            }
        }
        // Outside the range is shaded; in MV mode the range itself is tinted as well.
        canvas.drawRect(mCursorWidth, 0, left, h, mShadePaint);
        canvas.drawRect(right, 0, mCursorWidth + barWidth(), h, mShadePaint);
        if (mType == Type.MV) {
            // The cursor paint is borrowed at low alpha for the tint, and it is set opaque again
            // before the handles are drawn with it.
            mCursorPaint.setAlpha(0x44);
            canvas.drawRect(left, 0, right, h, mCursorPaint);
            mCursorPaint.setAlpha(0xFF);
        }
        canvas.drawRect(left, 0, right, h, mRangePaint);
        // The left handle sits outside the range, to the left of its edge, and the right handle
        // sits to the right of its edge.
        canvas.drawRect(left - mCursorWidth, 0, left, h, mCursorPaint);
        canvas.drawRect(right, 0, right + mCursorWidth, h, mCursorPaint);
        if (mShowPlayCursor && mPlay >= 0) {
            float x = xOf(mPlay);
            canvas.drawLine(x, 0, x, h, mPlayPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float left = xOf(mLeft);
                float right = xOf(mRight);
                // The grab zones are uneven: each handle's zone reaches two cursor widths outward
                // but only half a width into the range. The left test runs first, so it wins where
                // the zones overlap, which happens when the cursors are less than one cursor width
                // apart.
                if (x >= left - 2 * mCursorWidth && x <= left + mCursorWidth / 2) {
                    mDragging = LEFT;
                } else if (x >= right - mCursorWidth / 2 && x <= right + 2 * mCursorWidth) {
                    mDragging = RIGHT;
                } else if (mShowPlayCursor && x > left && x < right) {
                    mDragging = PLAY;
                } else {
                    mDragging = NONE;
                    return false;
                }
                // Keeps a scrolling parent from taking the gesture away in the middle of a drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveCursor(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release position is applied as well, so the cursor ends up where the finger
                // left even if that last step came with no ACTION_MOVE.
                moveCursor(x);
                if (mListener != null) {
                    if (mDragging == LEFT) {
                        mListener.onLeftCursorUp();
                    } else if (mDragging == RIGHT) {
                        mListener.onRightCursorUp();
                    }
                }
                mDragging = NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveCursor(float x) {
        if (mDragging == LEFT) {
            // The left cursor may go no further right than mCursorSpace pixels short of the right
            // cursor. The limit is applied in pixels before converting to percent, and the
            // listener is called only when the percent actually changes.
            float limit = xOf(mRight) - mCursorSpace;
            int percent = percentOf(Math.min(x, limit));
            if (percent != mLeft) {
                mLeft = percent;
                invalidate();
                if (mListener != null) {
                    mListener.onLeftCursorChanged(mLeft);
                }
            }
        } else if (mDragging == RIGHT) {
            // Mirror of the left case: the right cursor stays at least mCursorSpace pixels right
            // of the left cursor.
            float limit = xOf(mLeft) + mCursorSpace;
            int percent = percentOf(Math.max(x, limit));
            if (percent != mRight) {
                mRight = percent;
                invalidate();
                if (mListener != null) {
                    mListener.onRightCursorChanged(mRight);
                }
            }
        } else if (mDragging == PLAY) {
            // The play cursor is clamped into the selected range, not the whole movie.
            int percent = Math.max(mLeft, Math.min(mRight, percentOf(x)));
            if (percent != mPlay) {
                mPlay = percent;
                invalidate();
                if (mListener != null) {
                    mListener.onPlayCursorChanged(mPlay);
                }
            }
        }
    }
}
