/*
 * Builds, in code, a centred horizontal row holding a small spinner and a text label, and changes
 * what it shows only through setStatus. The constructor calls setStatus with GONE, so the footer
 * starts hidden. The status field is the only state, and getStatus returns whatever the last
 * setStatus call stored.
 */
package com.evralix.views.IRecycleView.widget.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evralix.phonedrone.R;

/**
 * The footer at the end of an IRecyclerView: a spinner while the next page loads, a message when
 * loading failed or when there is nothing more, and nothing in the GONE state.
 */
public class LoadMoreFooterView extends LinearLayout {

    public enum Status {
        GONE, LOADING, ERROR, THE_END
    }

    /**
     * Kept in step with the child views only by setStatus, which stores the new value before
     * changing any view.
     */
    private Status status = Status.GONE;
    private final ProgressBar progress;
    private final TextView text;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 12 dp in pixels. At density 2.0 this is 24 px; at 1.5 it is 18 px. The int cast
        // truncates any fraction.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        text = new TextView(context);
        // Left padding only, to put space between the spinner and the label.
        text.setPadding(pad, 0, 0, 0);
        addView(progress);
        addView(text);
        // Applies the hidden state right away, so the footer takes no space until a caller picks
        // another status.
        setStatus(Status.GONE);
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
        // LOADING is the only state that shows the spinner, and ERROR and THE_END hide it. The
        // default branch (GONE) hides the whole footer but leaves the children as they were, so
        // each visible state must set both children again.
        switch (status) {
            case LOADING:
                setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                text.setText(R.string.laoding_more);
                break;
            case ERROR:
                setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                text.setText(R.string.irv_load_error);
                break;
            case THE_END:
                setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                text.setText(R.string.No_More_Data);
                break;
            default:
                setVisibility(View.GONE);
                break;
        }
    }
}
