package com.evralix.mvp_view.locaolmedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.lasque.tusdk.video.editor.TuSDKMediaEffectData;
import org.lasque.tusdk.video.editor.TuSDKTimeRange;

import java.util.ArrayList;
import java.util.List;

/**
 * The video's timeline in the effect editor: the video's thumbnails side by side, a coloured bar
 * over the time range of each effect, and a cursor at the playback position that the user can
 * drag to seek. While editable (an effect button held down) the last effect grows with playback.
 */
public class EffectsTimelineView<T extends TuSDKMediaEffectData & EffectsTimelineView.EffectModelInterface> extends View {

    /** An effect shown on the timeline: its bar colour. */
    public interface EffectModelInterface {
        int getLabelColor();
    }

    public interface EffectsTimelineViewDelegate {
        /** The user put a finger on the timeline to move the cursor. */
        void onProgressCursorWillChaned();

        /** The cursor was moved to progress (0..1). */
        void onProgressChaned(float progress);

        void onEffectNumChanged(int effectNum);
    }

    /** Draws the effect bars over the timeline's bounds. */
    public final ColorBar mColorBar = new ColorBar();

    private final List<Bitmap> mThumbs = new ArrayList<Bitmap>();
    private final List<T> mEffects = new ArrayList<T>();
    private final Paint mCursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private EffectsTimelineViewDelegate mDelegate;
    /** Video length in seconds. */
    private float mDuration;
    private float mProgress;
    private boolean mEditable;

    public EffectsTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCursorPaint.setColor(Color.WHITE);
        mCursorPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setDelegate(EffectsTimelineViewDelegate delegate) {
        mDelegate = delegate;
    }

    public void setDuration(float seconds) {
        mDuration = seconds;
        postInvalidate();
    }

    /** Playback position 0..1; may be called from the player's thread. */
    public void setProgress(float progress) {
        mProgress = Math.max(0f, Math.min(1f, progress));
        postInvalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    /** While editable, updateLastEffectModelEndTime stretches the last effect. */
    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    /** Adds the next video thumbnail at the right end. */
    public void drawVideoThumb(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        synchronized (mThumbs) {
            mThumbs.add(bitmap);
        }
        postInvalidate();
    }

    public void clearVideoThumbList() {
        synchronized (mThumbs) {
            mThumbs.clear();
        }
        postInvalidate();
    }

    public void addEffectMode(T effect) {
        synchronized (mEffects) {
            mEffects.add(effect);
        }
        effectsChanged();
    }

    public T lastEffectMode() {
        synchronized (mEffects) {
            return mEffects.isEmpty() ? null : mEffects.get(mEffects.size() - 1);
        }
    }

    public void removeLastEffectMode() {
        synchronized (mEffects) {
            if (!mEffects.isEmpty()) {
                mEffects.remove(mEffects.size() - 1);
            }
        }
        effectsChanged();
    }

    public List<T> getAllMediaEffectData() {
        synchronized (mEffects) {
            return new ArrayList<T>(mEffects);
        }
    }

    /** Sets the end of the last effect to seconds (only while editable and not before its start). */
    public void updateLastEffectModelEndTime(float seconds) {
        if (!mEditable) {
            return;
        }
        T last = lastEffectMode();
        if (last == null || last.getAtTimeRange() == null) {
            return;
        }
        TuSDKTimeRange range = last.getAtTimeRange();
        if (seconds >= range.start) {
            range.end = seconds;
        }
        postInvalidate();
    }

    private void effectsChanged() {
        if (mDelegate != null) {
            mDelegate.onEffectNumChanged(getAllMediaEffectData().size());
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        synchronized (mThumbs) {
            if (!mThumbs.isEmpty()) {
                // The thumbnails share the width equally.
                float thumbW = (float) w / mThumbs.size();
                RectF dst = new RectF();
                for (int i = 0; i < mThumbs.size(); i++) {
                    Bitmap thumb = mThumbs.get(i);
                    if (thumb.isRecycled()) {
                        continue;
                    }
                    dst.set(i * thumbW, 0, (i + 1) * thumbW, h);
                    canvas.drawBitmap(thumb, null, dst, mThumbPaint);
                }
            }
        }
        mColorBar.setBounds(0, 0, w, h);
        mColorBar.draw(canvas);
        float x = mProgress * w;
        canvas.drawLine(x, 0, x, h, mCursorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int w = getWidth();
        if (w == 0) {
            return false;
        }
        float progress = Math.max(0f, Math.min(1f, event.getX() / w));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mDelegate != null) {
                    mDelegate.onProgressCursorWillChaned();
                }
                setProgress(progress);
                if (mDelegate != null) {
                    mDelegate.onProgressChaned(progress);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(progress);
                if (mDelegate != null) {
                    mDelegate.onProgressChaned(progress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** One translucent bar per effect, from its start to its end time. */
    public class ColorBar extends Drawable {
        private final Paint paint = new Paint();

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            if (mDuration <= 0 || bounds.isEmpty()) {
                return;
            }
            for (T effect : getAllMediaEffectData()) {
                TuSDKTimeRange range = effect.getAtTimeRange();
                if (range == null) {
                    continue;
                }
                float left = bounds.left + bounds.width() * range.start / mDuration;
                float right = bounds.left + bounds.width() * Math.max(range.end, range.start) / mDuration;
                // A just-pressed effect has no length yet; it still shows as a thin bar.
                right = Math.max(right, left + 2);
                paint.setColor(effect.getLabelColor());
                paint.setAlpha(0xAA);
                canvas.drawRect(left, bounds.top, right, bounds.bottom, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
