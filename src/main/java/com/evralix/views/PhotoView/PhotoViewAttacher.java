/*
 * Takes over an ImageView's touches and layout changes. The constructor forces the MATRIX scale
 * type and wires a GestureDetector (drag, single tap, double tap, long press) and a
 * ScaleGestureDetector (pinch). Each gesture changes suppMatrix and then calls checkAndApply,
 * which keeps the picture in view and hands baseMatrix followed by suppMatrix to the ImageView.
 * baseMatrix is rebuilt only in update, which also clears the user's zoom; update runs on a size
 * change and must be called after the drawable changes. Taps are reported relative to the drawn
 * rectangle from getDisplayRect.
 */
package com.evralix.views.PhotoView;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Gives an ImageView pinch zoom, drag and double-tap zoom. The picture is first fitted to the
 * view (as FIT_CENTER); the user's zoom and pan are kept in a second matrix on top of that.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /** Single taps: on the picture (x, y as fractions of the picture, 0..1) or beside it. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    /**
     * Zoom factors over the fitted picture. A pinch is clamped to MIN..MAX, and a double tap steps
     * through all three.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 4f;

    private final ImageView imageView;
    /**
     * baseMatrix holds the fit, and suppMatrix holds the user's zoom and pan. drawMatrix and
     * displayRect are reused scratch objects, so a caller of getDisplayRect must copy the
     * rectangle to keep it.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnPhotoTapListener photoTapListener;
    private View.OnLongClickListener longClickListener;
    private boolean zoomable = true;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // While a pinch is in progress, scroll events are ignored, so two-finger movement
                // acts only as a zoom.
                if (!zoomable || scaleDetector.isInProgress()) {
                    return false;
                }
                // GestureDetector reports the distance moved since the last event as old position
                // minus new, hence the negation to follow the finger.
                suppMatrix.postTranslate(-dx, -dy);
                checkAndApply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoTapListener == null) {
                    return false;
                }
                RectF rect = getDisplayRect();
                if (rect != null && rect.contains(e.getX(), e.getY())) {
                    // Position within the drawn picture as a fraction: with the rect at left 100
                    // and width 400, a tap at x = 300 gives 0.5.
                    photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
                            (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                } else {
                    photoTapListener.onOutsidePhotoTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!zoomable) {
                    return false;
                }
                // Steps 1 -> 2 -> 4 -> 1 around the tapped point.
                float scale = getScale();
                // At 1.5 the target is 2, at 3 it is 4, and at 4 it returns to 1. Scaling by
                // target / scale lands exactly on the target: from 2 to 4 uses a factor of 2.
                float target = scale < MID_SCALE ? MID_SCALE : (scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE);
                suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                // When the zoom returns to 1 the picture fits the view again, so the clamp
                // re-centres it.
                checkAndApply();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                }
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!zoomable) {
                    return false;
                }
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // Keeps the total zoom within MIN_SCALE..MAX_SCALE.
                if (scale * factor > MAX_SCALE) {
                    // Example: at scale 3, a factor of 1.5 would give 4.5, so the factor becomes 4
                    // / 3 and the scale stops at 4.
                    factor = MAX_SCALE / scale;
                } else if (scale * factor < MIN_SCALE) {
                    factor = MIN_SCALE / scale;
                }
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkAndApply();
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            // Turning zoom off drops any zoom and pan at once. update then refits the picture.
            suppMatrix.reset();
        }
        update();
    }

    public boolean isZoomable() {
        return zoomable;
    }

    /** Current zoom over the fitted picture (1 = fitted). */
    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // suppMatrix only ever gets scales and translations, so its X scale entry is the zoom
        // factor.
        return values[Matrix.MSCALE_X];
    }

    /** Refits the picture after a new drawable or a size change, dropping the user's zoom. */
    public void update() {
        // The user matrix is cleared before the clamp, so checkAndApply works on the freshly
        // fitted picture alone.
        suppMatrix.reset();
        updateBaseMatrix();
        checkAndApply();
    }

    /** Where the picture is drawn in the view, or null without a picture. */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        // Without a known positive intrinsic size there is no rectangle to map, so callers get
        // null.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the drawable's own bounds through the fit and then the user's zoom and pan.
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a drawable, returns false so the view handles the touch as usual.
        if (imageView.getDrawable() == null) {
            return false;
        }
        // The scale detector runs first so that isInProgress is already current when onScroll
        // checks it for the same event.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a size change refits. A layout that just moves the view keeps the user's zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies suppMatrix after baseMatrix: fit first, then the user's zoom and pan
        // in view coordinates.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable d = imageView.getDrawable();
        // Measures the content area inside the padding.
        int viewW = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewH = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // If anything is unknown, baseMatrix stays the identity and the picture is drawn at its
        // intrinsic size until a later update.
        if (d == null || viewW <= 0 || viewH <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewW, viewH);
        // CENTER fits and centres. An 800×400 picture in a 400×400 area is scaled by 0.5 and moved
        // down 100 px.
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    /**
     * Keeps the picture on screen: a picture smaller than the view is centred, a larger one
     * cannot be dragged past its edges.
     */
    private void checkAndApply() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float viewW = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            float viewH = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            float dx = 0;
            float dy = 0;
            if (rect.width() <= viewW) {
                // A picture narrower than the area is centred. Width 200 in a 400 area with left
                // at 50 gives dx = 100 - 50 = 50.
                dx = (viewW - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                // A wider picture is not allowed to leave a gap at the left or right edge; the
                // shift closes that gap.
                dx = -rect.left;
            } else if (rect.right < viewW) {
                dx = viewW - rect.right;
            }
            if (rect.height() <= viewH) {
                dy = (viewH - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewH) {
                dy = viewH - rect.bottom;
            }
            // The correction goes into suppMatrix, so it carries over into the next gesture.
            suppMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(getDrawMatrix());
    }
}
