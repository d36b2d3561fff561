package com.evralix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on-screen stick. Dragging the knob reports x (right +) and y (up +), each from -100 to 100;
 * letting go springs back to the centre and reports 0, 0.
 */
public class ControlViewSmart extends View {

    public interface OnSmartControlListener {
        void onSmartControl(int x, int y);
    }

    private final Paint mBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mKnobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSmartControlListener mListener;
    private boolean mIsRight;
    private boolean mShowArgs;
    private String mArgs = "";
    private float mKnobX;
    private float mKnobY;
    private int mValueX;
    private int mValueY;

    public ControlViewSmart(Context context) {
        this(context, null);
    }

    public ControlViewSmart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBasePaint.setColor(0x55FFFFFF);
        mBasePaint.setStyle(Paint.Style.STROKE);
        mBasePaint.setStrokeWidth(4);
        mKnobPaint.setColor(0xAAFFFFFF);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(28);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSmartControlListener(OnSmartControlListener listener) {
        mListener = listener;
    }

    /** The right stick (roll and pitch) rather than the left one (yaw and throttle). */
    public void setIsRight(boolean isRight) {
        mIsRight = isRight;
    }

    public boolean isRight() {
        return mIsRight;
    }

    /** Shows a caption (args) and the current values under the stick. */
    public void setShowArgs(boolean show, String args) {
        mShowArgs = show;
        mArgs = args;
        invalidate();
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f * 0.8f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - cx;
                float dy = event.getY() - cy;
                float r = radius();
                float dist = (float) Math.hypot(dx, dy);
                if (dist > r) {
                    dx = dx * r / dist;
                    dy = dy * r / dist;
                }
                mKnobX = dx;
                mKnobY = dy;
                report(Math.round(dx / r * 100), Math.round(-dy / r * 100));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mKnobX = 0;
                mKnobY = 0;
                report(0, 0);
                break;
        }
        invalidate();
        return true;
    }

    private void report(int x, int y) {
        if (x == mValueX && y == mValueY) {
            return;
        }
        mValueX = x;
        mValueY = y;
        if (mListener != null) {
            mListener.onSmartControl(x, y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        canvas.drawCircle(cx, cy, r, mBasePaint);
        canvas.drawCircle(cx + mKnobX, cy + mKnobY, r / 3, mKnobPaint);
        if (mShowArgs) {
            canvas.drawText(mArgs + " " + mValueX + "," + mValueY, cx, getHeight() - mTextPaint.getTextSize() / 2, mTextPaint);
        }
    }
}
