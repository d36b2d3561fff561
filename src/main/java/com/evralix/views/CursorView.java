package com.evralix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The underline of a row of equal tabs: it holds one cursor view as wide as a tab and slides it
 * under the tab chosen with scrollToPosition.
 */
public class CursorView extends FrameLayout {

    private static final long SLIDE_MS = 200;

    private View cursor;
    private int count = 1;
    private int position;

    public CursorView(Context context) {
        super(context);
    }

    public CursorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Uses view as the cursor for a row of count tabs. */
    public void setCursorView(View view, int count) {
        removeAllViews();
        this.cursor = view;
        this.count = Math.max(1, count);
        addView(view, new LayoutParams(getWidth() > 0 ? tabWidth() : 0, LayoutParams.MATCH_PARENT));
        if (getWidth() > 0) {
            view.setTranslationX(tabWidth() * position);
        }
        requestLayout();
    }

    public void scrollToPosition(int position) {
        this.position = position;
        if (cursor != null && getWidth() > 0) {
            cursor.animate().translationX(tabWidth() * position).setDuration(SLIDE_MS).start();
        }
    }

    private int tabWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / count;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (cursor != null) {
            final LayoutParams lp = (LayoutParams) cursor.getLayoutParams();
            lp.width = tabWidth();
            post(new Runnable() {
                @Override
                public void run() {
                    cursor.setLayoutParams(lp);
                    cursor.setTranslationX(tabWidth() * position);
                }
            });
        }
    }
}
