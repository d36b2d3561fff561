package com.evralix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A compass dial: its image turns smoothly to the target direction (degrees, clockwise). The
 * turning runs between onResume and onPause.
 */
public class CompassView extends ImageView {

    private static final long FRAME_MS = 20;

    private float mDirection;
    private float mTargetDirection;
    private boolean mRunning;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            float diff = normalizeDegree(mTargetDirection - mDirection);
            if (diff > 180) {
                diff -= 360;
            }
            if (Math.abs(diff) > 0.5f) {
                // Eases in: a quarter of the remaining turn per frame.
                mDirection = normalizeDegree(mDirection + diff / 4);
                invalidate();
            }
            postDelayed(this, FRAME_MS);
        }
    };

    public CompassView(Context context) {
        super(context);
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Maps any angle into [0, 360). */
    public float normalizeDegree(float degree) {
        return (degree % 360 + 360) % 360;
    }

    public void setmTargetDirection(float direction) {
        mTargetDirection = normalizeDegree(direction);
    }

    /** The angle the dial shows now, while it may still be turning. */
    public float getCurrentAngle() {
        return mDirection;
    }

    public void onResume() {
        if (!mRunning) {
            mRunning = true;
            post(mTurn);
        }
    }

    public void onPause() {
        mRunning = false;
        removeCallbacks(mTurn);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(mDirection, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
