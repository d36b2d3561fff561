/*
 * Forwards touches, focus gains, d-pad presses and every redraw to a MarkerListener and moves
 * nothing itself, so the listener owns the marker's position. Touch calls carry screen x. Key
 * presses carry a speed that builds while keys keep going down and returns to 1 after any key is
 * released. Without a drawable the view measures itself to a fixed density-scaled size and paints
 * its own handle.
 */
package com.evralix.mvp_view.musicEdit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A draggable start or end marker of the waveform selection. Touches, focus and the d-pad keys
 * are passed to the MarkerListener, which moves the marker. Without an image from the layout it
 * draws a plain handle: a line with a triangle.
 */
public class MarkerView extends ImageView {

    /**
     * Most callbacks pass the marker itself, so one listener can tell the start marker from the
     * end marker.
     */
    public interface MarkerListener {
        void markerTouchStart(MarkerView marker, float pos);

        void markerTouchMove(MarkerView marker, float pos);

        void markerTouchEnd(MarkerView marker);

        void markerFocus(MarkerView marker);

        void markerLeft(MarkerView marker, int velocity);

        void markerRight(MarkerView marker, int velocity);

        void markerEnter(MarkerView marker);

        void markerKeyUp();

        void markerDraw();
    }

    private MarkerListener mListener;
    /** Grows while a d-pad key is held, so the marker speeds up. */
    private int mVelocity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MarkerView(Context context) {
        this(context, null);
    }

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable so the d-pad keys can reach onKeyDown.
        setFocusable(true);
        mPaint.setColor(0xFFFFC000);
        // Two density pixels of stroke, e.g. 3 px at density 1.5; the same paint draws both the
        // line and the filled triangle.
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setListener(MarkerListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an image, ImageView measures it as usual; otherwise the view asks for 24 by 48 dp,
        // which resolveSize lowers to any exact or at-most limit from the parent.
        if (getDrawable() != null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (24 * density), widthMeasureSpec),
                resolveSize((int) (48 * density), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) {
            return super.onTouchEvent(event);
        }
        // Once a listener is set every event is consumed, so the marker keeps receiving the move
        // and up events of its own gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                // Raw x, so the position does not jump while the marker itself moves.
                mListener.markerTouchStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                mListener.markerTouchMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture ends the drag the same way as lifting the finger.
            case MotionEvent.ACTION_CANCEL:
                mListener.markerTouchEnd(this);
                break;
        }
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Only gaining focus is reported; losing it goes to the superclass alone.
        if (gainFocus && mListener != null) {
            mListener.markerFocus(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            float cx = getWidth() / 2f;
            canvas.drawLine(cx, 0, cx, getHeight(), mPaint);
            Path handle = new Path();
            handle.moveTo(0, getHeight());
            handle.lineTo(getWidth(), getHeight());
            // Triangle as wide as the view and 0.8 of its width tall, apex on the centre line: a
            // 36 by 72 px view gets its base at y 72 and its apex at (18, 43.2).
            handle.lineTo(cx, getHeight() - getWidth() * 0.8f);
            handle.close();
            canvas.drawPath(handle, mPaint);
        }
        // Called on every redraw, with or without a drawable, after the handle is painted.
        if (mListener != null) {
            mListener.markerDraw();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Counts every key-down, repeats and non-d-pad keys included, until onKeyUp resets it.
        mVelocity++;
        // Halving in integers before the root slows the growth: the 1st press gives sqrt(1) = 1,
        // the 6th sqrt(4) = 2, the 16th sqrt(9) = 3.
        int v = (int) Math.sqrt(1 + mVelocity / 2);
        if (mListener != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                mListener.markerLeft(this, v);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                mListener.markerRight(this, v);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                mListener.markerEnter(this);
                return true;
            }
        }
        // Other keys, or any key when no listener is set, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release resets the speed, so the next press starts at 1 again.
        mVelocity = 0;
        if (mListener != null) {
            mListener.markerKeyUp();
        }
        return super.onKeyUp(keyCode, event);
    }
}
