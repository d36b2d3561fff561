/*
 * Handles the view's own touches with a small state machine: ACTION_DOWN starts a drag, a second
 * finger far enough away switches to a zoom, and lifting any finger ends the gesture. matrix is
 * the transform on screen. startMatrix, startPoint, midPoint and startDistance record how the
 * gesture began, and mode selects what ACTION_MOVE applies. Each move rebuilds matrix from
 * startMatrix instead of adding to it. Without a drawable, events go to ImageView unchanged.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView whose picture the user moves with one finger and zooms with two. The picture
 * starts as the scale type shows it; the first touch takes over that placement as a matrix.
 */
public class MatrixImageView extends ImageView {

    /**
     * Gesture modes held in mode. In NONE, ACTION_MOVE only re-applies the current matrix.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private final Matrix matrix = new Matrix();
    private final Matrix startMatrix = new Matrix();
    private final PointF startPoint = new PointF();
    private final PointF midPoint = new PointF();
    private float startDistance;
    private int mode = NONE;

    public MatrixImageView(Context context) {
        super(context);
    }

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getScaleType() != ScaleType.MATRIX) {
                    // Keeps the picture where the current scale type placed it.
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                    setImageMatrix(matrix);
                }
                // Each gesture is computed from this saved copy on every move, so per-move
                // rounding does not build up and the picture stays under the finger.
                startMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                // Fingers closer than 10 px do not start a zoom. This also keeps the later
                // division by startDistance away from tiny values; mode stays DRAG in that case.
                if (startDistance > 10f) {
                    startMatrix.set(matrix);
                    midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(startMatrix);
                    // The offset counts from touch-down. A finger going from (100, 100) to (130,
                    // 90) moves the picture 30 px right and 10 px up from where it started.
                    matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (mode == ZOOM && event.getPointerCount() >= 2) {
                    // Ratio of the current finger spacing to the starting spacing: 100 px at the
                    // start and 150 px now gives 1.5. The scale is applied about the midpoint
                    // fixed when the second finger landed.
                    float scale = distance(event) / startDistance;
                    matrix.set(startMatrix);
                    matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                }
                setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After any finger lifts, the remaining finger does nothing until a new
                // ACTION_DOWN starts another gesture.
                mode = NONE;
                break;
        }
        // Once there is a drawable, every event is consumed, so the rest of the gesture keeps
        // arriving here.
        return true;
    }

    private static float distance(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }
}
