/*
 * Draws a horizontal slide-to-unlock control: a panel image, a lock icon at the right end and a
 * key slider that starts inset from the left edge. Measuring fixes the slider's start position and
 * its furthest position, maxLeft. Touch moves drag the slider by the finger's horizontal movement,
 * clamped to 0..maxLeft. On release, a drag that left the slider exactly at maxLeft calls
 * onUnLocked, and the slider then snaps back to its start. The static currState and isDown are
 * shared by every instance.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evralix.phonedrone.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZorrorSlideUnLockView extends View {

    public static final String TAG = "SlideUnLockView";
    /**
     * The touch code here only sets it to false; when it is true, flushState parks the slider at
     * maxLeft.
     */
    public static boolean currState = false;    //当前锁屏状态

    private Bitmap rightBtn; //右锁
    private Bitmap slideBtn; //滑快
    private Bitmap panelbg;  //锁父
    private Paint paint;
    /**
     * True only from a down until the next move, up or cancel.
     */
    public static boolean isDown = false;
    private int firstX;
    private int lastX;
    private boolean isDrag = false; //是否在拖动
    private int maxLeft;//最大移动距离
    private int maxRadius;//最大半径
    private int radius;
    /**
     * Current left x of the slider, kept in 0..maxLeft by flushView.
     */
    private int slideBtn_left;
    private int slideWidth;
    private int panelbgWidth;
    private Vibrator vibrator;
    private ExecutorService service;

    private OnUnLockListener lockListener;
    private Canvas canvas;

    public ZorrorSlideUnLockView(Context context) {
        super(context);
        initview(context);
    }

    public ZorrorSlideUnLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initview(context);
        service = Executors.newSingleThreadExecutor();
    }

    public ZorrorSlideUnLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initview(context);
    }

    public void initview(Context context) {
        vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);//--震动
        slideBtn = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.icon_key);
        rightBtn = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.icon_lock);
        panelbg = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.panel_bg);

        paint = new Paint();
        // setAlpha comes after setColor because setColor also replaces the paint's alpha.
        paint.setColor(0xC08220);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setAlpha(200);
        paint.setStrokeWidth(8.0F);
    }


    public void initLocation() {
        // The start is the same inset the slider uses from the top.
        slideBtn_left = ((panelbgWidth - slideWidth) / 2);
        invalidate();
    }

    int width;
    int height;

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = measureWidth(widthMeasureSpec);
        height = measureHeigth(heightMeasureSpec);
        this.setMeasuredDimension(width, height);

        slideWidth = slideBtn.getWidth();
        panelbgWidth = panelbg.getWidth();
        // The start is half the panel width the slider leaves over, e.g. panel 120 and slider 80
        // give 20; maxLeft below puts the slider at the lock icon's left, e.g. width 400 and icon
        // 80 give 400 - 80 - 20 = 300.
        slideBtn_left = (panelbg.getWidth() - slideBtn.getWidth()) / 2;    //初始化滑框位置  慢移值
        // 最大可移动位置
        maxLeft = width - rightBtn.getWidth() - ((panelbg.getWidth() - slideBtn.getWidth()) / 2);   //最大长度  param1：整个view的框的长度   param2：右锁的位置
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            result = getDefaultWidth();
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeigth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            result = getDefaultHeight();
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * 返回默认的宽度  这里为4个 右方框的宽度
     */
    public int getDefaultWidth() {
        // Also overwrites the width field; onMeasure then replaces it with the measured result.
        width = rightBtn.getWidth() * 4;   //补充框的长度(右锁长度的4倍)
        return width + this.getPaddingLeft() + this.getPaddingRight();

    }

    /**
     * 返回默认的高度  这里为背景图的高度
     */
    public int getDefaultHeight() {
        // Also overwrites the height field; onMeasure then replaces it with the measured result.
        height = panelbg.getHeight();
        return height + this.getPaddingTop() + this.getPaddingBottom();
    }

    /**
     * Draws on the canvas of the current onDraw; outside onDraw it requests a redraw instead.
     */
    public void againOnDraw() {
        if (canvas == null) {
            invalidate();
            return;
        }
        canvas.drawBitmap(panelbg, width - panelbg.getWidth(), 0, null);
        canvas.drawBitmap(
                rightBtn,
                width - rightBtn.getWidth()
                        - ((panelbg.getWidth() - slideBtn.getWidth()) / 2),
                ((panelbg.getWidth() - slideBtn.getWidth()) / 2), null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        // Right-aligned panel behind the lock icon; the icon is inset from the right and the top
        // by the same half-difference as the slider's start.
        canvas.drawBitmap(panelbg, width - panelbg.getWidth(), 0, null);
        canvas.drawBitmap(
                rightBtn,
                width - rightBtn.getWidth()
                        - ((panelbg.getWidth() - slideBtn.getWidth()) / 2),
                ((panelbg.getWidth() - slideBtn.getWidth()) / 2), null);
        // Left-aligned panel drawn with the paint, so its alpha of 200 applies.
        canvas.drawBitmap(panelbg, 0, 0, paint);
        // 绘制滑框
        canvas.drawBitmap(slideBtn, slideBtn_left,
                ((panelbgWidth - slideWidth) / 2), null);
        // Cleared so that againOnDraw falls back to invalidate once this draw has returned.
        this.canvas = null;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDown = true;
                vibrator.vibrate(100);

                // firstX later decides whether the gesture started on the slider; lastX holds the
                // previous x for per-move offsets.
                lastX = firstX = (int) event.getX();
                isDrag = false;
                if (lockListener != null) {
                    lockListener.onDown();
                }
                break;

            case MotionEvent.ACTION_UP:
                isDown = false;
                if (lockListener != null) {
                    lockListener.onUp();
                }
                // the executor only exists when created with attributes
                if (service != null) {
                    service.shutdownNow();
                }
                // Unlocking needs a real drag and a slider resting exactly at maxLeft, which
                // flushView's clamp gives once the slider is dragged past the end.
                if (isDrag) {
                    if (slideBtn_left == maxLeft) {
                        currState = false;
                        if (lockListener != null) {
                            lockListener.onUnLocked();
                        }
                    } else {
                        currState = false;
                    }
                }
                // currState is false at this point, so the slider snaps back to its start.
                flushState();
                break;
            case MotionEvent.ACTION_MOVE:
                isDown = false;
                // A move more than 5 px from the down point counts as a drag.
                if (Math.abs(event.getX() - firstX) > 5) {
                    isDrag = true;
                }

                int offsetX = (int) (event.getX() - lastX);
                lastX = (int) event.getX();
                slideBtn_left = slideBtn_left + offsetX;
                // A gesture whose down x falls outside inset..1.5 slider widths snaps back and is
                // not a drag; e.g. slider 80 and inset 20 accept downs from 20 through 120.
                if (!(firstX >= (panelbgWidth - slideWidth) / 2 && firstX <= slideWidth / 2 + slideWidth)) {
                    slideBtn_left = (panelbgWidth - slideWidth) / 2;
                    isDrag = false;

                }

                break;
            case MotionEvent.ACTION_CANCEL:
                isDown = false;
                isDrag = false;
                if (lockListener != null) {
                    lockListener.onUp();
                }
                currState = false;
                flushState();
                break;

        }
        // Runs after every event, clamping the slider to 0..maxLeft before the redraw.
        flushView();
        return true;
    }

    /**
     * 刷新当前的视图状态
     */
    private void flushState() {
        if (currState) {
            // 已经解锁
            slideBtn_left = maxLeft;
        } else {
            // 未解锁
            slideBtn_left = (panelbgWidth - slideWidth) / 2;
        }
        flushView();
    }

    /**
     * 刷新视图
     */
    private void flushView() {
        // The lower clamp runs first, so if maxLeft were below 0 the result would be maxLeft.
        slideBtn_left = slideBtn_left <= 0 ? 0 : slideBtn_left;
        slideBtn_left = slideBtn_left >= maxLeft ? maxLeft : slideBtn_left;
        invalidate();
    }


    public void reset() {
        // Puts the slider at x 0, left of the inset start that flushState and initLocation use.
        slideBtn_left = 0;
        invalidate();
    }


    /**
     * 滑动解锁的滑块滑动监听
     */
    public interface OnUnLockListener {
        /**
         * 解锁
         */
        public void onUnLocked();

        /**
         * 按下
         */
        public void onDown();

        /**
         * 抬起
         */
        public void onUp();
    }

    public void setOnUnLockChangeListener(OnUnLockListener listener) {
        this.lockListener = listener;
    }
}
