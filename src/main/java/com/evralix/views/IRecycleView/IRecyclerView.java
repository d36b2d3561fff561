/*
 * Adds a refresh header and a load-more footer around a caller's adapter by wrapping it in
 * WrapperAdapter, which shifts every inner position up by one. The inner adapter's change notices
 * pass through with the same shift while the wrapper is attached to a RecyclerView. Each time
 * scrolling stops, a scroll listener checks whether the last position, the footer, is visible. It
 * calls the OnLoadMoreListener with the footer view when load more is enabled, a listener is set
 * and the footer is not LOADING; the listener can then set the footer's status.
 */
package com.evralix.views.IRecycleView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evralix.views.IRecycleView.widget.footer.LoadMoreFooterView;
import com.evralix.views.IRecycleView.widget.header.ClassicRefreshHeaderView;

/**
 * A RecyclerView whose adapter (setIAdapter) is wrapped between a refresh header (adapter
 * position 0, folded to no height while not refreshing) and a load-more footer (last position).
 * When the list comes to rest with its end in view, the OnLoadMoreListener is asked for more,
 * unless the footer already shows LOADING.
 */
public class IRecyclerView extends RecyclerView {

    /**
     * These view types sit at the bottom of the int range and clash only with an inner adapter
     * that uses the same values.
     */
    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_LOAD_MORE_FOOTER = Integer.MIN_VALUE + 1;

    private final ClassicRefreshHeaderView refreshHeaderView;
    private final LoadMoreFooterView loadMoreFooterView;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * False until setLoadMoreEnabled(true); until then scrolling never asks for more.
     */
    private boolean loadMoreEnabled;

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeaderView = new ClassicRefreshHeaderView(context);
        loadMoreFooterView = new LoadMoreFooterView(context);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    checkLoadMore();
                }
            }
        });
    }

    public View getRefreshHeaderView() {
        return refreshHeaderView;
    }

    public View getLoadMoreFooterView() {
        return loadMoreFooterView;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
        if (!enabled) {
            // Disabling hides the footer. Enabling leaves the footer's status for the caller to
            // set.
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        }
    }

    /** Shows adapter's items between the refresh header and the load-more footer. */
    public void setIAdapter(Adapter adapter) {
        setAdapter(new WrapperAdapter(adapter));
    }

    private void checkLoadMore() {
        if (!loadMoreEnabled || onLoadMoreListener == null
                || loadMoreFooterView.getStatus() == LoadMoreFooterView.Status.LOADING) {
            return;
        }
        LayoutManager lm = getLayoutManager();
        Adapter adapter = getAdapter();
        // Needs a LinearLayoutManager. A count of 2 or less means the inner adapter is empty,
        // holding only the header and the footer, so an empty list never asks for more.
        if (!(lm instanceof LinearLayoutManager) || adapter == null || adapter.getItemCount() <= 2) {
            return;
        }
        // For example, 10 inner items give a count of 12 with the footer at 11; more is asked for
        // once position 11 is visible.
        if (((LinearLayoutManager) lm).findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
            onLoadMoreListener.onLoadMore(loadMoreFooterView);
        }
    }

    /** Moves a fixed view into a fresh container for a new holder. */
    private static View container(View content, int height) {
        // The header and the footer are single instances, and a view can have only one parent, so
        // a new holder first takes them out of the frame that held them before.
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        FrameLayout frame = new FrameLayout(content.getContext());
        // A height of 0 keeps the header folded; the footer is passed WRAP_CONTENT.
        frame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        frame.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return frame;
    }

    private static class FixedHolder extends ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
        }
    }

    private class WrapperAdapter extends Adapter<ViewHolder> {

        /**
         * A raw Adapter, so binding to it is an unchecked call.
         */
        private final Adapter inner;
        private final AdapterDataObserver observer;

        @SuppressWarnings("unchecked")
        WrapperAdapter(Adapter adapter) {
            this.inner = adapter;
            this.observer = new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // A full change is passed on as a full change.
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    // +1 skips the header at position 0; the other range notices shift the same
                    // way.
                    notifyItemRangeChanged(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart + 1, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // Moves are not shifted but become a full change.
                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // Observing only while attached means notices flow only while the wrapper is in a
            // list.
            inner.registerAdapterDataObserver(observer);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            inner.unregisterAdapterDataObserver(observer);
        }

        @Override
        public int getItemCount() {
            // Adds 2 for the header and the footer.
            return inner.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            // The last position is the footer: with 5 inner items it is 6.
            if (position == getItemCount() - 1) {
                return TYPE_LOAD_MORE_FOOTER;
            }
            // Inner position = wrapped position - 1.
            return inner.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new FixedHolder(container(refreshHeaderView, 0));
            }
            if (viewType == TYPE_LOAD_MORE_FOOTER) {
                return new FixedHolder(container(loadMoreFooterView, LayoutParams.WRAP_CONTENT));
            }
            // Inner holders are created with this RecyclerView as their parent.
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder instanceof FixedHolder) {
                // The header and the footer show whatever their own views hold, so there is
                // nothing to bind.
                return;
            }
            inner.onBindViewHolder(holder, position - 1);
        }
    }
}
