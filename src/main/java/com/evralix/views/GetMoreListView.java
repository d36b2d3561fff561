package com.evralix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evralix.phonedrone.R;

/**
 * A ListView that asks for the next page when it is scrolled to its end. Its footer shows
 * "loading more" while a page is on its way and "no more data" after setNoMore.
 */
public class GetMoreListView extends ListView {

    public interface OnGetMoreListener {
        void onGetMore();
    }

    private OnGetMoreListener onGetMoreListener;
    private OnScrollListener outerScrollListener;
    private boolean hasMore = true;
    private boolean loading;

    /** The footer's content; the footer itself (a container) stays, so hiding this leaves no gap. */
    private LinearLayout footer;
    private ProgressBar footerProgress;
    private TextView footerText;

    public GetMoreListView(Context context) {
        super(context);
        init(context);
    }

    public GetMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GetMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(pad, pad, pad, pad);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerText = new TextView(context);
        footerText.setPadding(pad, 0, 0, 0);
        footer.addView(footerProgress);
        footer.addView(footerText);
        footer.setVisibility(View.GONE);
        LinearLayout container = new LinearLayout(context);
        container.addView(footer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(container, null, false);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (outerScrollListener != null) {
                    outerScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (outerScrollListener != null) {
                    outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Only lists that hold more than the footer and reach their end ask for more.
                if (totalItemCount > getFooterViewsCount() && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    getMore();
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        outerScrollListener = l;
    }

    public void setOnGetMoreListener(OnGetMoreListener listener) {
        this.onGetMoreListener = listener;
    }

    private void getMore() {
        if (!hasMore || loading || onGetMoreListener == null) {
            return;
        }
        loading = true;
        footer.setVisibility(View.VISIBLE);
        footerProgress.setVisibility(View.VISIBLE);
        footerText.setText(R.string.laoding_more);
        onGetMoreListener.onGetMore();
    }

    /** The page asked for has arrived (or failed); the next end of the list asks again. */
    public void getMoreComplete() {
        loading = false;
        if (hasMore) {
            footer.setVisibility(View.GONE);
        }
    }

    /** There are more pages to fetch. */
    public void setHasMore() {
        hasMore = true;
        footer.setVisibility(View.GONE);
    }

    /** Every page has been fetched; the footer says so. */
    public void setNoMore() {
        hasMore = false;
        loading = false;
        footer.setVisibility(View.VISIBLE);
        footerProgress.setVisibility(View.GONE);
        footerText.setText(R.string.No_More_Data);
    }
}
