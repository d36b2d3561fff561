package com.evralix.views.CropImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted to the view with a crop window over it. The user moves the window by
 * dragging inside it and resizes it by its corners and edges; with a fixed aspect ratio the
 * window keeps that ratio. getCroppedImage() cuts the window's part out of the bitmap.
 */
public class CropImageView extends ImageView {

    /** Guidelines: never, only while touching, always. */
    public static final int GUIDELINES_OFF = 0;
    public static final int GUIDELINES_ON_TOUCH = 1;
    public static final int GUIDELINES_ON = 2;

    private static final int NONE = 0, MOVE = 1, LEFT = 2, TOP = 4, RIGHT = 8, BOTTOM = 16;

    private Bitmap mBitmap;
    private final RectF mImageRect = new RectF();
    private final RectF mCropRect = new RectF();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGuidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadowPaint = new Paint();
    private int mGuidelines = GUIDELINES_ON_TOUCH;
    private boolean mFixedAspectRatio;
    private float mAspectRatioX = 1;
    private float mAspectRatioY = 1;
    private int mTouchEdges = NONE;
    private float mLastX, mLastY;
    private final float mTouchSlop;
    private final float mMinSize;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = 24 * density;
        mMinSize = 40 * density;
        setScaleType(ScaleType.FIT_CENTER);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStrokeWidth(2 * density);
        mGuidelinePaint.setStyle(Paint.Style.STROKE);
        mGuidelinePaint.setColor(0xAAFFFFFF);
        mGuidelinePaint.setStrokeWidth(density);
        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setColor(Color.WHITE);
        mCornerPaint.setStrokeWidth(4 * density);
        mShadowPaint.setColor(0x99000000);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        mBitmap = bm;
        super.setImageBitmap(bm);
        resetCropRect();
    }

    public void setGuidelines(int guidelines) {
        mGuidelines = guidelines;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {
        mFixedAspectRatio = fixed;
        resetCropRect();
    }

    /** Width to height ratio of the window, e.g. (16, 9); used while the ratio is fixed. */
    public void setAspectRatio(float aspectRatioX, float aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            return;
        }
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        if (mFixedAspectRatio) {
            resetCropRect();
        }
    }

    /** The part of the bitmap under the crop window, as a new bitmap. */
    public BitmapDrawable getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        RectF rect = new RectF(mCropRect);
        rect.offset(-getPaddingLeft(), -getPaddingTop());
        inverse.mapRect(rect);
        int left = Math.max(0, Math.round(rect.left));
        int top = Math.max(0, Math.round(rect.top));
        int width = Math.min(mBitmap.getWidth() - left, Math.round(rect.width()));
        int height = Math.min(mBitmap.getHeight() - top, Math.round(rect.height()));
        if (width <= 0 || height <= 0) {
            return new BitmapDrawable(getResources(), mBitmap);
        }
        return new BitmapDrawable(getResources(), Bitmap.createBitmap(mBitmap, left, top, width, height));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable() {
            @Override
            public void run() {
                resetCropRect();
            }
        });
    }

    /** The window covers the whole picture, or the largest centred part with the fixed ratio. */
    private void resetCropRect() {
        if (mBitmap == null || getWidth() == 0) {
            invalidate();
            return;
        }
        mImageRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        getImageMatrix().mapRect(mImageRect);
        mImageRect.offset(getPaddingLeft(), getPaddingTop());
        mCropRect.set(mImageRect);
        if (mFixedAspectRatio) {
            float ratio = mAspectRatioX / mAspectRatioY;
            float w = mImageRect.width();
            float h = w / ratio;
            if (h > mImageRect.height()) {
                h = mImageRect.height();
                w = h * ratio;
            }
            float cx = mImageRect.centerX();
            float cy = mImageRect.centerY();
            mCropRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mCropRect.isEmpty()) {
            return;
        }
        // Darkens the picture outside the window.
        canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mCropRect.top, mShadowPaint);
        canvas.drawRect(mImageRect.left, mCropRect.bottom, mImageRect.right, mImageRect.bottom, mShadowPaint);
        canvas.drawRect(mImageRect.left, mCropRect.top, mCropRect.left, mCropRect.bottom, mShadowPaint);
        canvas.drawRect(mCropRect.right, mCropRect.top, mImageRect.right, mCropRect.bottom, mShadowPaint);

        if (mGuidelines == GUIDELINES_ON || (mGuidelines == GUIDELINES_ON_TOUCH && mTouchEdges != NONE)) {
            float thirdW = mCropRect.width() / 3;
            float thirdH = mCropRect.height() / 3;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(mCropRect.left + thirdW * i, mCropRect.top, mCropRect.left + thirdW * i, mCropRect.bottom, mGuidelinePaint);
                canvas.drawLine(mCropRect.left, mCropRect.top + thirdH * i, mCropRect.right, mCropRect.top + thirdH * i, mGuidelinePaint);
            }
        }
        canvas.drawRect(mCropRect, mBorderPaint);

        float len = mTouchSlop;
        RectF r = mCropRect;
        canvas.drawLine(r.left, r.top, r.left + len, r.top, mCornerPaint);
        canvas.drawLine(r.left, r.top, r.left, r.top + len, mCornerPaint);
        canvas.drawLine(r.right, r.top, r.right - len, r.top, mCornerPaint);
        canvas.drawLine(r.right, r.top, r.right, r.top + len, mCornerPaint);
        canvas.drawLine(r.left, r.bottom, r.left + len, r.bottom, mCornerPaint);
        canvas.drawLine(r.left, r.bottom, r.left, r.bottom - len, mCornerPaint);
        canvas.drawLine(r.right, r.bottom, r.right - len, r.bottom, mCornerPaint);
        canvas.drawLine(r.right, r.bottom, r.right, r.bottom - len, mCornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchEdges = edgesAt(x, y);
                mLastX = x;
                mLastY = y;
                invalidate();
                return mTouchEdges != NONE;
            case MotionEvent.ACTION_MOVE:
                if (mTouchEdges != NONE) {
                    drag(x - mLastX, y - mLastY);
                    mLastX = x;
                    mLastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchEdges = NONE;
                invalidate();
                return true;
        }
        return false;
    }

    /** Which edges lie near the touch; inside the window away from the edges means MOVE. */
    private int edgesAt(float x, float y) {
        RectF outer = new RectF(mCropRect);
        outer.inset(-mTouchSlop, -mTouchSlop);
        if (!outer.contains(x, y)) {
            return NONE;
        }
        int edges = NONE;
        if (Math.abs(x - mCropRect.left) < mTouchSlop) edges |= LEFT;
        else if (Math.abs(x - mCropRect.right) < mTouchSlop) edges |= RIGHT;
        if (Math.abs(y - mCropRect.top) < mTouchSlop) edges |= TOP;
        else if (Math.abs(y - mCropRect.bottom) < mTouchSlop) edges |= BOTTOM;
        if (mFixedAspectRatio && edges != NONE && Integer.bitCount(edges) == 1) {
            // With a fixed ratio only corners resize; an edge alone moves the window.
            edges = MOVE;
        }
        return edges == NONE ? MOVE : edges;
    }

    private void drag(float dx, float dy) {
        RectF r = mCropRect;
        if (mTouchEdges == MOVE) {
            dx = Math.max(mImageRect.left - r.left, Math.min(dx, mImageRect.right - r.right));
            dy = Math.max(mImageRect.top - r.top, Math.min(dy, mImageRect.bottom - r.bottom));
            r.offset(dx, dy);
            return;
        }
        if ((mTouchEdges & LEFT) != 0) r.left = clamp(r.left + dx, mImageRect.left, r.right - mMinSize);
        if ((mTouchEdges & RIGHT) != 0) r.right = clamp(r.right + dx, r.left + mMinSize, mImageRect.right);
        if ((mTouchEdges & TOP) != 0) r.top = clamp(r.top + dy, mImageRect.top, r.bottom - mMinSize);
        if ((mTouchEdges & BOTTOM) != 0) r.bottom = clamp(r.bottom + dy, r.top + mMinSize, mImageRect.bottom);
        if (mFixedAspectRatio) {
            keepRatio();
        }
    }

    /** Makes the height follow the width, anchored at the corner opposite the one dragged. */
    private void keepRatio() {
        RectF r = mCropRect;
        float ratio = mAspectRatioX / mAspectRatioY;
        float h = r.width() / ratio;
        float maxH = (mTouchEdges & TOP) != 0 ? r.bottom - mImageRect.top : mImageRect.bottom - r.top;
        if (h > maxH) {
            h = maxH;
            float w = h * ratio;
            if ((mTouchEdges & LEFT) != 0) r.left = r.right - w;
            else r.right = r.left + w;
        }
        if ((mTouchEdges & TOP) != 0) r.top = r.bottom - h;
        else r.bottom = r.top + h;
    }

    private static float clamp(float v, float min, float max) {
        return v < min ? min : (v > max ? max : v);
    }
}
