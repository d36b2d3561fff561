/*
 * Holds at most three children, the views for positions current-1, current and current+1. They are
 * laid side by side, one width apart, and the current one is shown by scrolling this view to its
 * slot. Swipes and the auto-flow timer both end in snapTo, which animates the scroll with the
 * Scroller. When that animation ends, computeScroll makes the target the new current and calls
 * reload. reload rebuilds the children around that position and jumps the scroll so the same view
 * stays in place. Adapter changes and setSelection also go through reload.
 */
package com.evralix.views.AdBanner;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A horizontal banner: shows one adapter item at a time, full size, and moves to the next or
 * previous item by swiping or, while the auto-flow timer runs, every timeSpan milliseconds. The
 * adapter may be endless (Integer.MAX_VALUE items); sideBuffer is the number of real items,
 * which the dots of the flow indicator show.
 */
public class ViewFlow extends AdapterView<Adapter> {

    /**
     * Fling speed in pixels per second, since velocity is computed per 1000 ms; a faster release
     * moves one item however short the drag.
     */
    private static final int SNAP_VELOCITY = 600;
    private static final int SNAP_MS = 400;

    private Adapter adapter;
    private int current;
    /** Adapter position of the first child view (children hold current-1 .. current+1). */
    private int firstChildPosition;
    /**
     * Never below 1 through setmSideBuffer, so the indicator's modulo has a non-zero divisor.
     */
    private int sideBuffer = 1;
    private long timeSpan = 3000;
    private boolean autoFlow;
    private CircleFlowIndicator indicator;

    private final Deque<View> recycled = new ArrayDeque<View>();
    private final Scroller scroller;
    private final int touchSlop;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VelocityTracker velocityTracker;
    private float lastX;
    private float downX;
    private boolean dragging;
    /**
     * -1 means no snap is pending; otherwise it is the position computeScroll adopts once the
     * scroller stops.
     */
    private int snapTarget = -1;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reload();
        }

        @Override
        public void onInvalidated() {
            reload();
        }
    };

    private final Runnable autoFlowStep = new Runnable() {
        @Override
        public void run() {
            // Does nothing at the last item of a finite adapter or while the user drags, but keeps
            // re-posting, so it resumes once a later item becomes reachable.
            if (autoFlow && adapter != null && current + 1 < adapter.getCount() && !dragging) {
                snapTo(current + 1);
            }
            if (autoFlow) {
                handler.postDelayed(this, timeSpan);
            }
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // A new adapter always starts at position 0.
        current = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        reload();
    }

    @Override
    public View getSelectedView() {
        // The child index is the position relative to the first child: current 5 with
        // firstChildPosition 4 gives child 1.
        return getChildAt(current - firstChildPosition);
    }

    @Override
    public int getSelectedItemPosition() {
        return current;
    }

    @Override
    public void setSelection(int position) {
        // Stopping the running snap and clearing its target keeps computeScroll from overwriting
        // the new position.
        scroller.forceFinished(true);
        snapTarget = -1;
        current = position;
        reload();
    }

    /** The number of real items (the adapter may repeat them endlessly). */
    public void setmSideBuffer(int sideBuffer) {
        this.sideBuffer = Math.max(1, sideBuffer);
        if (indicator != null) {
            indicator.requestLayout();
        }
    }

    public int getSideBuffer() {
        return sideBuffer;
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
        indicator.setViewFlow(this);
    }

    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
    }

    public void startAutoFlowTimer() {
        // Removing any pending step first prevents two posted steps from running side by side
        // after a repeated start.
        stopAutoFlowTimer();
        autoFlow = true;
        handler.postDelayed(autoFlowStep, timeSpan);
    }

    public void stopAutoFlowTimer() {
        autoFlow = false;
        handler.removeCallbacks(autoFlowStep);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the pending step is dropped; autoFlow keeps its value, so after reattaching, the
        // timer runs again only when startAutoFlowTimer is called.
        handler.removeCallbacks(autoFlowStep);
        super.onDetachedFromWindow();
    }

    /** Rebuilds the children for the positions around the current one. */
    private void reload() {
        for (int i = 0; i < getChildCount(); i++) {
            // Old children are kept so the adapter can reuse them as convert views.
            recycled.push(getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            current = 0;
            firstChildPosition = 0;
        } else {
            // Clamps current into range: count 3 and current 7 give current 2, children for
            // positions 1 and 2, firstChildPosition 1.
            current = Math.max(0, Math.min(current, count - 1));
            // At position 0 there is no left neighbour, so the current view is child 0 instead of
            // child 1.
            firstChildPosition = Math.max(0, current - 1);
            int last = Math.min(count - 1, current + 1);
            for (int p = firstChildPosition; p <= last; p++) {
                // poll returns null once the saved views run out, and the adapter then has to
                // create a view.
                View child = adapter.getView(p, recycled.poll(), this);
                addViewInLayout(child, -1, generateDefaultLayoutParams(), true);
            }
        }
        recycled.clear();
        // Puts the current child in view: current 5 gives firstChildPosition 4 and scrollX = one
        // width. Before the first layout the width is 0, so onLayout repeats this.
        scrollTo((current - firstChildPosition) * getWidth(), 0);
        requestLayout();
        invalidate();
        if (indicator != null) {
            indicator.invalidate();
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // Children match this view's height when it is exact; otherwise they are measured
        // unbounded and report their own height.
        int childHeightSpec = heightMode == MeasureSpec.EXACTLY
                ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            // AT_MOST takes the tallest child capped by the space offered; UNSPECIFIED takes the
            // tallest child as it is.
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(height, maxChildHeight) : maxChildHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i sits at x = i * width; only the scroll offset decides which one is visible.
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        // Skipped while a snap animates, so a layout pass mid-animation does not jump the scroll.
        if (scroller.isFinished()) {
            scrollTo((current - firstChildPosition) * width, 0);
        }
    }

    private void snapTo(int position) {
        int width = getWidth();
        if (width == 0 || adapter == null) {
            return;
        }
        int index = position - firstChildPosition;
        // Only positions that have a child now can be targets; anything else is ignored.
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        snapTarget = position;
        // The distance is measured from where the drag left the scroll: width 300, scrollX 350 and
        // index 2 give dx 250.
        int dx = index * width - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, SNAP_MS);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        } else if (snapTarget >= 0) {
            int target = snapTarget;
            snapTarget = -1;
            // A snap back to the same item needs no rebuild; the scroll already sits on its slot.
            if (target != current) {
                current = target;
                // reload resets scrollX to match the new firstChildPosition, so the shown view
                // does not move on screen.
                reload();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal moves past the touch slop are taken from the children, so taps
                // still reach them; the parent is then kept from taking the gesture.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downX = lastX = ev.getX();
                // A down that arrives here was not taken by any child, so dragging starts at once.
                dragging = true;
                return true;
            case MotionEvent.ACTION_MOVE: {
                // A finger moving left gives a positive dx, which scrolls towards the next item.
                int dx = (int) (lastX - ev.getX());
                lastX = ev.getX();
                // Keeps the scroll between the first and last child slots.
                int max = (getChildCount() - 1) * getWidth();
                scrollTo(Math.max(0, Math.min(max, getScrollX() + dx)), 0);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                int width = Math.max(1, getWidth());
                // Rounds to the nearest slot: width 300, firstChildPosition 4 and scrollX 460 give
                // (460 + 150) / 300 = 2, so page 6.
                int page = firstChildPosition + (getScrollX() + width / 2) / width;
                // A fast fling overrides the nearest slot. Positive velocity means the finger
                // moved right, so it goes to the previous item.
                if (velocity > SNAP_VELOCITY && current > 0) {
                    page = current - 1;
                } else if (velocity < -SNAP_VELOCITY && adapter != null && current + 1 < adapter.getCount()) {
                    page = current + 1;
                }
                snapTo(page);
                return true;
            }
            default:
                return true;
        }
    }
}
