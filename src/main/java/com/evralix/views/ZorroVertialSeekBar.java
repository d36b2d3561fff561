/*
 * Draws a vertical slider: a background bitmap centred in the view and a ball bitmap that rests at
 * the centre and can be dragged up or down. A touch has to start on the ball to grab it; the
 * detector's onDown then swaps in the active ball image and vibrates. onScroll moves the ball and
 * reports progress, positive above the rest spot and negative below it. On release or cancel, the
 * touch listener puts the ball back, reports 0 and calls cancel. The ball's position and its
 * limits are fixed on the first onDraw, from the view size at that moment.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.evralix.phonedrone.R;

public class ZorroVertialSeekBar extends View {
    private int width, height;
    private Bitmap bgDrawable, handle;
    private Paint paint;
    /**
     * A left_handle of -1 means the first draw has not yet placed the ball; begin_Hand_top is the
     * ball's resting top.
     */
    private int left_handle = -1, top_handle = -1, begin_Hand_top;
    private GestureDetector gestureDetector;
    /**
     * True while the ball is grabbed: set in onDown and cleared on release or cancel.
     */
    private boolean enAble;
    /**
     * Max_TOP is the lowest top that keeps the ball inside the view.
     */
    private int Max_TOP, Min_TOP;
    private Context context;


    private OnZorroSeekBarChangeListener onZorroSeekBarChangeListener;

    public interface OnZorroSeekBarChangeListener {
        void onProgressChange(int progress);

        void cancel();
    }

    public void setOnZorroSeekBarChangeListener(OnZorroSeekBarChangeListener onZorroSeekBarChangeListener) {
        this.onZorroSeekBarChangeListener = onZorroSeekBarChangeListener;
    }

    public ZorroVertialSeekBar(Context context) {
        super(context);
        init(context);
    }

    public ZorroVertialSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZorroVertialSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        bgDrawable = BitmapFactory.decodeResource(getResources(), R.drawable.sliding_background);
        handle = BitmapFactory.decodeResource(getResources(), R.drawable.sliding_ball_default);

        paint = new Paint();
        setOnTouchListener(onTouchListener);
        gestureDetector = new GestureDetector(context, simpleOnGestureListener);
        // With long press off, a finger held still and then moved still produces scroll callbacks.
        gestureDetector.setIsLongpressEnabled(false);

    }

    private OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // Handled ahead of the gesture detector, which has no release callback (release or
            // cancel). Only a grabbed ball is reset.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (enAble) {
                    handle = BitmapFactory.decodeResource(getResources(), R.drawable.sliding_ball_default);
                    top_handle = begin_Hand_top;
                    invalidateRect();
                    enAble = false;
                    if (onZorroSeekBarChangeListener != null) {
                        onZorroSeekBarChangeListener.onProgressChange(0);
                        onZorroSeekBarChangeListener.cancel();
                    }
                }
                return true;
            }
            return gestureDetector.onTouchEvent(event);
        }
    };


    public GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Only a down inside the ball grabs it; any other down is still accepted, so the
            // gesture is tracked, but its scrolls are ignored.
            if (pressIsHandle(e.getX(), e.getY())) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);// 震动
                vibrator.vibrate(100);
                enAble = true;
                handle = BitmapFactory.decodeResource(getResources(), R.drawable.sliding_ball_activity);
                invalidateRect();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolls of a gesture that did not start on the ball leave it in place.
            if (!enAble) {
                return false;
            }
            // distanceY is the previous y minus the new y, so a downward drag is negative and
            // raises top_handle; the compound assignment truncates the float result to int.
            top_handle -= distanceY;

            // Keeps the ball inside the view; e.g. height 300 and a 60 px ball give Max_TOP 240.
            if (top_handle > Max_TOP) {
                top_handle = Max_TOP;
            } else if (top_handle < Min_TOP) {
                top_handle = 0;
            }
            invalidateRect();
            if (onZorroSeekBarChangeListener != null) {
                // Percent of the distance from the rest top to 0: with a rest top of 120, top 60
                // gives 50, top 0 gives 100 and top 240 gives -100.
                int progress = (begin_Hand_top - top_handle) * 100 / begin_Hand_top;
                Log.e("txhzorro", begin_Hand_top + "-" + top_handle + "-" + progress);
                onZorroSeekBarChangeListener.onProgressChange(progress);
            }
            return true;
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBg(canvas);
        drawHandle(canvas);
    }

    private void drawBg(Canvas canvas) {
        int left = (width - bgDrawable.getWidth()) / 2;
        int top = (height - bgDrawable.getHeight()) / 2;
        canvas.drawBitmap(bgDrawable, left, top, paint);
    }

    private void drawHandle(Canvas canvas) {
        if (left_handle == -1) {
            left_handle = (width - handle.getWidth()) / 2;
            // Computed only once, so later size changes do not move the rest spot or Max_TOP.
            begin_Hand_top = top_handle = (height - handle.getHeight()) / 2;
            Max_TOP = height - handle.getHeight();
        }
        canvas.drawBitmap(handle, left_handle, top_handle, paint);
    }

    private boolean pressIsHandle(float x, float y) {
        // The bounds are strict, so a press exactly on the ball's edge does not grab it.
        if ((x > left_handle && x < left_handle + handle.getWidth()) && (y > top_handle && y < top_handle + handle.getHeight())) {
            return true;
        }
        return false;
    }

    private void invalidateRect() {
        invalidate(left_handle, top_handle, left_handle + handle.getWidth(), top_handle + handle.getHeight());
    }
}
