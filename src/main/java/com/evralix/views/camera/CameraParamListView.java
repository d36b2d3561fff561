/*
 * Builds one centred white TextView per string, stacked vertically, and wires each to highlight
 * its own row and pass its index and text to the listener; mSelected remembers the last
 * highlighted index for getSelectedPosition.
 */
package com.evralix.views.camera;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A short list of choices for one camera parameter; the chosen one is highlighted. */
public class CameraParamListView extends LinearLayout {

    public interface OnCameraParamSelectListener {
        void onCameraParamSelect(int position, String text);
    }

    private static final int SELECTED_COLOR = 0xFFFFA030;

    private OnCameraParamSelectListener mListener;
    /**
     * -1 means no row is highlighted; setData resets to it.
     */
    private int mSelected = -1;

    public CameraParamListView(Context context) {
        this(context, null);
    }

    public CameraParamListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setData(String[] data) {
        // Old rows are dropped so a second call replaces the list rather than appending to it.
        removeAllViews();
        // Ten dp in pixels for this screen, for example 20 pixels at density 2.0.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        for (int i = 0; i < data.length; i++) {
            // A per-row copy of i for the click listener, which needs an effectively final value.
            final int position = i;
            final TextView item = new TextView(getContext());
            item.setText(data[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            item.setTextColor(Color.WHITE);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(position);
                    if (mListener != null) {
                        // The text is read from the row at tap time.
                        mListener.onCameraParamSelect(position, item.getText().toString());
                    }
                }
            });
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // New data starts with nothing highlighted, even if an index was highlighted before.
        mSelected = -1;
    }

    public void setOnCameraParamSelectListener(OnCameraParamSelectListener listener) {
        mListener = listener;
    }

    /** Highlights the item at position without telling the listener. */
    public void selectItem(int position) {
        // An index outside the rows, such as -1, is still stored but leaves every row white.
        mSelected = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : Color.WHITE);
        }
    }

    public int getSelectedPosition() {
        return mSelected;
    }
}
