package com.evralix.views.IRecycleView;

import android.view.View;

/**
 * Called when an IRecyclerView is scrolled to its end, with its load-more footer view.
 */
public interface OnLoadMoreListener {
    void onLoadMore(View loadMoreView);
}
