/*
 * Lays out menu icons around a circle centred at (mRadius, mRadius) and turns that circle with
 * finger drags. Each ACTION_MOVE in dispatchTouchEvent adds the turned angle to mStartAngle and
 * requests layout. On release, AutoFlingRunnable coasts at a falling speed, or auto2Select posts
 * an AutoMoveRunnable that eases mStartAngle onto a whole multiple of the item spacing. onLayout
 * rebuilds every child's position, fade and size from mStartAngle, and once a snap has finished it
 * reports the item in the selection window to the listener. setMenuItemIcons must run to create
 * the children, and setPadScale must run before the first layout, which fixes the spacing and
 * padding.
 */
package com.evralix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evralix.phonedrone.R;
import com.evralix.util.logs.RonLog;

/**
 * 环形的菜单布局
 */
public class ArcScrollMenuView extends ViewGroup {

    /**
     * 半径--不建议手动设置
     */
    private float mRadius;
    /**
     * padding-scale--强烈建议手动设置
     */
    private float padScale;

    /** 菜单的个数 */
    private int childCount;
    /** 子项的宽度 */
    private int childWidth;
    /** 菜单项的起始角度 */
    private double mStartAngle = 0;
    /** 每两个子项之间的角度间隔 */
    private int angleDelay;
    /**
     * 补间运行时需要使用
     */
    private Runnable mFlingRunnable;
    /**
     * Gap between the circle edge and the outer side of the items, equal to padScale times mRadius
     * and fixed on the first layout.
     */
    private float mPadding;
    /**
     * Time of ACTION_DOWN in ms; ACTION_UP divides the angle turned since then by the elapsed time
     * to get degrees per second.
     */
    private long mDownTime;
    /**
     * 子项中心所在圆的半径
     */
    private float tmp;
    private int[] mItemImgs;
    /**
     * True while a fling or snap runnable is stepping; ACTION_DOWN uses it to cancel that
     * animation, and ACTION_UP won't start a second fling while it is set.
     */
    private boolean isFling;
    private float lastX;
    private float lastY;
    /**
     * 所有子项所占的总角度
     */
    private int maxAngle;
    /**
     * Signed sum of the angle changes since ACTION_DOWN, used only for the release speed.
     */
    private float mTmpAngle;
    /**
     * 触发惯性滑动的角速度阈值（度/秒）
     */
    private int mFlingableValue;

    /** 选择回调 */
    private OnArcSelectListener onArcSelectListener;
    /**
     * Selection window in screen degrees, that is beginDrawAngle plus the item angle; an item
     * whose sum lies in 170..190 is drawn full size and can be reported.
     */
    private int beinSelectAngle;
    private int endSelectAngle;
    /**
     * One-shot flag: set when a snap finishes and cleared by the layout that reports a selection
     * or by a new ACTION_DOWN, so each snap fires onArcSelect at most once.
     */
    private boolean canSetSelectCB;
    private final int CEMICRICLEANGLE = 160;
    /**
     * Screen angle that an item angle of 0 maps to; 0 points right of the centre, and because y
     * grows downward, angles grow clockwise.
     */
    private float beginDrawAngle = 0;
    private final int NOCLICK_VALUE = 3;
    public ArcScrollMenuView(Context context) {
        super(context);
        init();
    }
    public ArcScrollMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public void setArcSelectListener(OnArcSelectListener onArcSelectListener){
        this.onArcSelectListener = onArcSelectListener;
    }
    private void init(){
        childWidth = getResources().getDimensionPixelOffset(R.dimen.width_ArcMenuChild);
        mFlingableValue = 300;// 边界值
        beinSelectAngle = 170;
        endSelectAngle = 190;
    }
    /**
     * 代码设置布局的实现
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // First layout only, because these values need childCount, padScale and the mRadius found
        // by onMeasure. With 5 icons maxAngle is 160, and tmp is the radius of the circle through
        // the item centres.
        if (angleDelay == 0){
            angleDelay = 32;// 先手动设置此值
            RonLog.LogE("angleDelay:" + angleDelay);// 32
            maxAngle = angleDelay * childCount;
            beginDrawAngle = 84.0F;
            mPadding = padScale * mRadius;
            tmp = mRadius - childWidth / 2 - mPadding;
        }
        // 如果小于0，使其变成正数
        if(mStartAngle < 0){
            // Adds one maxAngle before the modulo, so with maxAngle 160 a start of -20 becomes
            // 140.
            mStartAngle += maxAngle;
        }
        mStartAngle = mStartAngle % maxAngle;

        double angle_current = mStartAngle;
        // 遍历子View并布局
        for (int i = 0; i < childCount; i++) {
            // Items sit angleDelay apart starting at mStartAngle and wrap within 0..maxAngle, so
            // items pushed past the end come round to the front of the arc.
            angle_current = angle_current % maxAngle;
            final View child = this.getChildAt(i);
            ImageView tag = (ImageView) child.getTag();
            // With beginDrawAngle 84, an item is selected when its own angle is 86..106. With 5
            // icons at mStartAngle 0 the angles are 0, 32, 64, 96 and 128, so index 3 at 96
            // (screen 180, left of centre) is selected.
            if (beginDrawAngle + angle_current >= beinSelectAngle && beginDrawAngle + angle_current <= endSelectAngle) {
                child.setAlpha(1f);
                tag.setScaleX(1.0f);
                tag.setScaleY(1.0f);
                if (canSetSelectCB) {
                    if (onArcSelectListener != null) {
                        onArcSelectListener.onArcSelect(i);
                    }
                    canSetSelectCB = false;
                }
            } else {
                // Ratio 0 at the middle of the arc gives alpha 0.8 and scale 1; ratio 1 at either
                // end gives alpha 0.3 and scale 0.7. Scale goes on the icon in the tag, alpha on
                // the whole item.
                float ratio = angle2Scale((float) angle_current);
                // 1.alpha-0.5 * ratio
                child.setAlpha(0.8f-0.5f*ratio);
                // 2.scale-0.3 * ratio
                tag.setScaleX(1 - 0.3f * ratio);
                tag.setScaleY(1 - 0.3f * ratio);
            }
            // The cosine and sine give the item centre on the tmp circle, and taking off half of
            // childWidth turns that centre into the top-left corner of the square.
            float lc = mRadius + (int) Math.round(tmp * Math.cos(Math.toRadians(beginDrawAngle + angle_current)) - childWidth * 0.5f);
            float tc = mRadius + (int) Math.round(tmp * Math.sin(Math.toRadians(beginDrawAngle + angle_current)) - childWidth * 0.5f);
            // 进行子项的布局
            // 正方形
            child.layout((int) lc, (int) tc, (int) (lc + childWidth),
                    (int) (tc + childWidth));
            // 下一个子项的角度
            angle_current += angleDelay;
        }
    }
    /**
     * Distance of an angle from the middle of the arc as a fraction of half the arc; with maxAngle
     * 160, angle 80 gives 0, 40 gives 0.5, and 0 or 160 gives 1.
     */
    private float angle2Scale(float angle) {
        return Math.abs(angle - maxAngle/2) / (float) (maxAngle/2);
    }
    /**
     * 屏幕宽高中较小的值
     * @return
     */
    private int getDefaultWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return Math.min(dm.widthPixels, dm.heightPixels);
    }
    public void setMenuItemIcons(int[] icon) {
        this.mItemImgs = icon;
        // A null array throws; otherwise childCount follows the array length and the rotation
        // restarts at 0 before the children are inflated.
        if (mItemImgs != null) {
            childCount = mItemImgs.length;
        } else {
            throw new IllegalArgumentException("icon not null");
        }
        mStartAngle = 0;// 手动确定起始角度
        addItemView();
    }

    private boolean autoMeasure = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // autoMeasure starts false and nothing shown changes it, so this branch sets the size.
        // Height is the smaller screen side; width is the visible depth of the circle, mRadius(1 -
        // cos 80°). For a 1080 px side: 540/sin80 ≈ 548, 540/tan80 ≈ 95, so width is 453.
        if(!autoMeasure){
            int screenWidth = getDefaultWidth();
            double halfWidth = screenWidth / 2;
            Math.tan(80);
            // 1.3962634015954636 为80度对应的弧度
            width = (int) (halfWidth / Math.sin(1.3962634015954636)) - (int) (halfWidth / Math.tan(1.3962634015954636));
            height = screenWidth;
        }else{
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                width = Math.min(widthSpecSize, heightSpecSize);
                height = width;
            } else {
                width = getSuggestedMinimumWidth();
                width = width == 0 ? getDefaultWidth() : width;

                height = getSuggestedMinimumHeight();
                height = height == 0 ? getDefaultWidth() : height;
            }
        }
        setMeasuredDimension(width, height);
        final int childWidth = this.childWidth;
        // 测量子控件大小
        for (int i = 0; i < childCount; i++) {
            final View child = this.getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final int makeMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            child.measure(makeMeasureSpec, makeMeasureSpec);
        }
        // Computed once, so that mRadius·sin80 equals half the height. For height 1080 this gives
        // about 548, which puts the centre right of the 453 px width, so only the left arc shows.
        if (mRadius == 0) {
            mRadius = (float) (Math.max(height, width) / 2 / Math.sin(1.3962634015954636));// 大圆mRadius
        }
    }

    /**
     * 为菜单添加子菜单项
     */
    private void addItemView() {
        // The ImageView is stored as the item's tag so onLayout can scale it. Children are added
        // in array order, so the index passed to onArcSelect is the icon index.
        LayoutInflater mInflater=LayoutInflater.from(getContext());
        for (int i = 0; i < childCount; i++) {
            // layout定义
            final View view = mInflater.inflate(R.layout.item_semicricle_menu,this,false);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_item_semicricle_menu);
            iv.setImageResource(mItemImgs[i]);
            view.setTag(iv);
            addView(view);
        }
    }

    /**
     * 触发惯性滑动的角速度临界值，单位：度/秒
     * @param mFlingableValue
     */
    public void setFlingableValue(int mFlingableValue) {
        this.mFlingableValue = mFlingableValue;
    }
    /**
     * 滚动到下一个子项
     */
    public void move2Next(){
        // Eases forward by one spacing; angleDelay is only set on the first layout, so before that
        // the move is 0.
        post(mFlingRunnable = new AutoMoveRunnable(angleDelay));
    }
    public void setPadScale(float pad){
        padScale = pad;
    }
    /**
     * 获得触摸点对应的角度
     *
     * @param xTouch
     * @param yTouch
     * @return
     */
    private float getAngle(float xTouch, float yTouch) {
        // Arcsine of the vertical offset over the distance from the centre, in degrees: -90
        // straight up and 90 straight down. Left and right give the same value, and
        // dispatchTouchEvent tells them apart through getQuadrant.
        return (float) (Math.asin((yTouch - mRadius) / Math.hypot(xTouch - mRadius, yTouch - mRadius)) * 180 / Math.PI);
    }
    private class AutoFlingRunnable implements Runnable {
        private float angelPerSecond;
        public AutoFlingRunnable(float velocity) {
            this.angelPerSecond = velocity;
        }
        public void run() {
            // 如果小于90，自动回到最近的有效位置
            if ((int) Math.abs(angelPerSecond) < 90) {
                isFling = false;
                auto2Select(angelPerSecond > 0);
                return;
            }
            isFling = true;
            mStartAngle += (angelPerSecond / 30);
            angelPerSecond /= 1.0666F;
            postDelayed(this, 30);
            requestLayout();//可能调用多次
        }
    }

    private class AutoMoveRunnable implements Runnable {
        /** 方向的标识 */
        private int direction = 0;
        /** 每次滚动的角度 */
        private float moveAngle;

        public AutoMoveRunnable(float angel) {
            this.moveAngle = Math.abs(angel);
            if (angel >= 0) {
                direction = 1;
            } else {
                direction = -1;
            }
        }
        public void run() {
            float perAngle = moveAngle;
            // 如果小于1度，就直接设置到目标位置
            if (moveAngle > 1) {
                perAngle = moveAngle * 0.2F;
                moveAngle -= perAngle;
            } else {
                moveAngle = 0.0F;
            }
            mStartAngle += direction * perAngle;
            isFling = true;
            // Only the last tick sets canSetSelectCB, so the layout it requests is the one that
            // reports the selected item.
            if (moveAngle == 0) {
                isFling = false;
                canSetSelectCB = true;
                requestLayout();
                return;
            } else {
                requestLayout();
                postDelayed(this, 30);
            }
        }
    }
    /**
     * 返回滚动到距离当前点最近的有效点
     * @param next
     */
    private void auto2Select(boolean next) {
        float angle2cb;
        if(next){
            // Distance to the next or previous multiple of angleDelay. With spacing 32 and
            // mStartAngle 70, the remainder 6 gives +26 (to 96) or -6 (to 64). An already aligned
            // angle moves a full 32 forward but 0 back, which ends on the first tick and still
            // reports.
            angle2cb = (float) (angleDelay - mStartAngle % angleDelay);
        }else{
            angle2cb = (float) (mStartAngle % angleDelay * -1);
        }
        post(mFlingRunnable = new AutoMoveRunnable(angle2cb));
    }
    /**
     * 消费所有触摸事件
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps later events of the gesture coming to this view even when no child
        // takes ACTION_DOWN.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                lastX = x;
                lastY = y;
                mDownTime = System.currentTimeMillis();
                mTmpAngle = 0;
                canSetSelectCB = false;
                // 阻止触摸时惯性滑动
                if (isFling) {
                    removeCallbacks(mFlingRunnable);
                    isFling = false;
                    return true;
                }
                // 添加UI响应
                if(onArcSelectListener != null){
                    onArcSelectListener.onArcBeginScroll();
                }
                break;
            case MotionEvent.ACTION_MOVE://移动
                float start = getAngle(lastX, lastY);
                float end = getAngle(x, y);
                // Only the current point picks the quadrant. On the left half the arcsine change
                // runs the opposite way, so its sign is flipped, and a clockwise drag turns the
                // circle the same way on both halves.
                int currentQuadrant = getQuadrant(x, y);
                if(currentQuadrant == 1 || currentQuadrant == 4){
                    mStartAngle += (end - start);
                    mTmpAngle += (end - start);// mTmpAngle用于速度显著的判断
                }else{
                    mStartAngle += (start - end);
                    mTmpAngle += (start - end);
                }
                // 重新布局
                requestLayout();
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP://抬起
                // UP事件两个有效点的判断方式：速度足够快+距离显著
                float anglePerSecond = mTmpAngle * 1000 / (System.currentTimeMillis() - mDownTime);
                if (Math.abs(anglePerSecond) > (float) mFlingableValue && !isFling) {// 显著速度
                    post(mFlingRunnable = new AutoFlingRunnable(anglePerSecond));
                    return true;
                }
                auto2Select(anglePerSecond > 0);
                return true;
        }
        // ACTION_DOWN (unless it stopped an animation), ACTION_MOVE and other actions still reach
        // the children.
        return super.dispatchTouchEvent(event);
    }

    /**
     * 根据当前的触摸位置，判定其所在的象限
     *
     * @param x
     * @param y
     * @return
     */
    private int getQuadrant(float x, float y) {
        // With y growing downward: 1 is upper right, 2 upper left, 3 lower left and 4 lower right;
        // points on an axis count as right or lower.
        int tempX = (int) (x - mRadius);
        int tempY = (int) (y - mRadius);
        if (tempX >= 0) {
            return (tempY >= 0) ? 4 : 1;
        } else {
            return (tempY >= 0) ? 3 : 2;
        }
    }

    public interface OnArcSelectListener {
        void onArcBeginScroll();

        void onArcSelect(int position);
    }
}
