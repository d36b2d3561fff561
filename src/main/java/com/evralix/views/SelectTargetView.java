package com.evralix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Layer over the live video. While touchable, a drag draws a white box and its corners go to
 * OnSelectCallBack on release (a tap gives the same point twice). The tracker's box is drawn in
 * green (updateUi) or red (updateUiWithRed). When not touchable, touches work as plain clicks.
 */
public class SelectTargetView extends View {

    public interface OnSelectCallBack {
        void onSelect(Point startPoint, Point endPoint);
    }

    private final Paint mSelectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectCallBack mCallBack;
    private boolean mTouchAble;
    private final int[] mLastDownXY = new int[2];
    private Point mStart;
    private Point mEnd;
    private int mLeft, mTop, mRight, mBottom;
    private byte mTargetType;

    public SelectTargetView(Context context) {
        this(context, null);
    }

    public SelectTargetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelectPaint.setStyle(Paint.Style.STROKE);
        mSelectPaint.setStrokeWidth(4);
        mSelectPaint.setColor(Color.WHITE);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(4);
        mTrackPaint.setColor(Color.GREEN);
    }

    public void setOnSelectCallBack(OnSelectCallBack callBack) {
        mCallBack = callBack;
    }

    public void setTouchAble(boolean touchAble) {
        mTouchAble = touchAble;
    }

    public boolean getTouchAble() {
        return mTouchAble;
    }

    /** Screen position of the last touch down, {x, y}. */
    public int[] getLastDownXY() {
        return mLastDownXY;
    }

    /** Kind of target the tracker recognised, as the drone reports it. */
    public void setTargetType(byte targetType) {
        mTargetType = targetType;
    }

    public byte getTargetType() {
        return mTargetType;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastDownXY[0] = (int) event.getX();
            mLastDownXY[1] = (int) event.getY();
        }
        if (!mTouchAble) {
            return super.onTouchEvent(event);
        }
        Point p = new Point((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStart = p;
                mEnd = p;
                break;
            case MotionEvent.ACTION_MOVE:
                mEnd = p;
                break;
            case MotionEvent.ACTION_UP:
                mEnd = p;
                if (mStart == null) {
                    mStart = new Point(mLastDownXY[0], mLastDownXY[1]);
                }
                if (mCallBack != null) {
                    mCallBack.onSelect(mStart, mEnd);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mStart = null;
                mEnd = null;
                break;
        }
        invalidate();
        return true;
    }

    /** The tracker's box in screen pixels; all zero hides it. */
    public void updateUi(int left, int top, int right, int bottom) {
        mTrackPaint.setColor(Color.GREEN);
        setTrackBox(left, top, right, bottom);
    }

    public void updateUiWithRed(int left, int top, int right, int bottom) {
        mTrackPaint.setColor(Color.RED);
        setTrackBox(left, top, right, bottom);
    }

    private void setTrackBox(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        // The tracker's box replaces the user's selection.
        mStart = null;
        mEnd = null;
        invalidate();
    }

    /** Removes the user's box and the tracker's box. */
    public void clearDraw() {
        mStart = null;
        mEnd = null;
        stopTrack();
    }

    /** Removes the tracker's box. */
    public void stopTrack() {
        mLeft = mTop = mRight = mBottom = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStart != null && mEnd != null) {
            canvas.drawRect(Math.min(mStart.x, mEnd.x), Math.min(mStart.y, mEnd.y),
                    Math.max(mStart.x, mEnd.x), Math.max(mStart.y, mEnd.y), mSelectPaint);
        }
        if (mLeft != 0 || mTop != 0 || mRight != 0 || mBottom != 0) {
            canvas.drawRect(mLeft, mTop, mRight, mBottom, mTrackPaint);
        }
    }
}
