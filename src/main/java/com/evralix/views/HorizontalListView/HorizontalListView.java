/*
 * Lays out every adapter item side by side and shifts all of them by a scroll offset, mScrollX, on
 * each layout pass. A drag changes the offset directly; a fling runs a Scroller. Both then request
 * layout. onLayout clamps the offset to 0..mMaxX, places the children, and while a fling runs,
 * posts a runnable that asks for the next layout. Adapter changes set a flag, so the next layout
 * asks the adapter for every view again. Touches reach the children first and then a gesture
 * detector, which turns taps and long presses into item events.
 */
package com.evralix.views.HorizontalListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its items out in one row and scrolls sideways (drag and fling). Taps and long
 * presses go to the AdapterView item listeners. The lists it shows are short, so a view is kept
 * for every item.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Pixels scrolled from the left. Gestures may push it out of range; onLayout pulls it back.
     */
    private int mScrollX;
    /**
     * The largest offset: total child width minus the inner width, never below 0. It is recomputed
     * on every layout and bounds flings.
     */
    private int mMaxX;
    /**
     * Set by setAdapter and by the data observer; read and cleared by onLayout.
     */
    private boolean mDataChanged;
    private final Scroller mScroller;
    private final GestureDetector mGesture;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // Invalidated data sends the list back to its start; onChanged then schedules the
            // rebuild.
            mScrollX = 0;
            onChanged();
        }
    };

    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            // Each run triggers onLayout, which reads the Scroller's next position and posts this
            // runnable again until the fling ends.
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling so that the finger takes over.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x. A 30 px drag to the left adds
                // 30 and shows items further right; onLayout clamps the result.
                mScrollX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward fling has a negative velocity but
                // must raise the offset. The fling is bounded to 0..mMaxX.
                mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A child index equals the adapter position, because rebuildChildren adds one view
                // per item in order.
                int index = childIndexAt(e);
                if (index >= 0 && getOnItemClickListener() != null) {
                    performItemClick(getChildAt(index), index, mAdapter.getItemId(index));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int index = childIndexAt(e);
                if (index >= 0 && getOnItemLongClickListener() != null) {
                    View child = getChildAt(index);
                    // 0 is HapticFeedbackConstants.LONG_PRESS.
                    child.performHapticFeedback(0);
                    getOnItemLongClickListener().onItemLongClick(HorizontalListView.this, child, index,
                            mAdapter.getItemId(index));
                }
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Stops listening to the old adapter so its changes no longer cause layouts here.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mScrollX = 0;
        mScroller.forceFinished(true);
        // Removing the old children keeps rebuildChildren from handing them as recycled views to
        // the new adapter.
        removeAllViewsInLayout();
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // No selection is tracked, so there is no selected view.
        return null;
    }

    /** Scrolls so that the item at position starts at the left edge. */
    @Override
    public void setSelection(int position) {
        int x = 0;
        // Sums the widths of the children before position. For example, items 100 px wide and
        // position 3 give 300. Before the first layout there are no children, so x stays 0. Too
        // large a result is clamped to mMaxX in onLayout.
        for (int i = 0; i < position && i < getChildCount(); i++) {
            x += getChildAt(i).getMeasuredWidth();
        }
        mScroller.forceFinished(true);
        mScrollX = x;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With a wrap_content height the row is as high as its first item.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            // Before the first layout there are no children, so the adapter makes a view that is
            // only measured and never added.
            View first = getChildCount() > 0 ? getChildAt(0) : mAdapter.getView(0, null, this);
            if (first.getLayoutParams() == null) {
                first.setLayoutParams(generateDefaultLayoutParams());
            }
            int firstWidth = first.getLayoutParams().width;
            // A fixed width is measured exactly, anything else unconstrained. The height is always
            // unconstrained, so the item's natural height is found.
            first.measure(firstWidth > 0
                            ? MeasureSpec.makeMeasureSpec(firstWidth, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                // Keeps within the parent's limit: an 80 px item plus 10 px of padding under an
                // AT_MOST of 60 gives 60.
                h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), h);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // By default, items wrap their width and fill the row's height.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        // The inner height that rebuildChildren measures children against.
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        // A size change also forces a rebuild, since the children were measured against the old
        // height.
        if (mDataChanged || changed) {
            rebuildChildren(height);
            mDataChanged = false;
        }
        // During a fling, takes the Scroller's current position as the offset.
        if (mScroller.computeScrollOffset()) {
            mScrollX = mScroller.getCurrX();
        }
        int contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            contentWidth += getChildAt(i).getMeasuredWidth();
        }
        int visibleWidth = right - left - getPaddingLeft() - getPaddingRight();
        // For example, three 120 px children in a 300 px inner width give a content width of 360
        // and a mMaxX of 60.
        mMaxX = Math.max(0, contentWidth - visibleWidth);
        // Clamping at either edge also ends a running fling.
        if (mScrollX < 0) {
            mScrollX = 0;
            mScroller.forceFinished(true);
        } else if (mScrollX > mMaxX) {
            mScrollX = mMaxX;
            mScroller.forceFinished(true);
        }
        // The children run left to right from the left padding minus the offset; an offset of 60
        // starts the first child 60 px off the left side.
        int x = getPaddingLeft() - mScrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
            x += w;
        }
        if (!mScroller.isFinished()) {
            // Posting asks for the next step's layout after this pass; it stops once the Scroller
            // has finished.
            post(mScrollStep);
        }
    }

    /** Asks the adapter for every item again, handing back the old view of the same position. */
    private void rebuildChildren(int height) {
        // Old children are kept so that the view for position i can be handed back as the recycled
        // view for position i.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            }
            // Passing true adds the child without requesting another layout while this one is
            // running.
            addViewInLayout(child, -1, params, true);
            // A width above 0 is measured exactly; anything else is left unconstrained.
            int widthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // A fixed height is exact. MATCH_PARENT gets exactly the row height, and WRAP_CONTENT
            // gets at most the row height; for example, a 100 px row lets a wrapping child be up
            // to 100 px.
            int heightSpec = params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(height, params.height == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
            child.measure(widthSpec, heightSpec);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children keep their pressed states; the list itself handles scrolling and item clicks.
        super.dispatchTouchEvent(ev);
        // The detector runs after the children, so both see every event. Returning true keeps the
        // whole touch stream coming here.
        mGesture.onTouchEvent(ev);
        return true;
    }

    private int childIndexAt(MotionEvent e) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getHitRect(rect);
            // Hit rects and event coordinates are both relative to this view, so they compare
            // directly.
            if (rect.contains((int) e.getX(), (int) e.getY())) {
                return i;
            }
        }
        // -1 means the touch fell past the last item.
        return -1;
    }
}
