/*
 * Overlay of three stacked text rows built in code: public, private and cancel. Each tap reports
 * to the listener, if one is set, and then hides the view with GONE. The host has to make the view
 * visible again to offer the choice a second time.
 */
package com.evralix.gdulive.live.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.gdulive.R;

/** Picks who may watch a live: everyone (published) or only the account itself. */
public class ShareObjectView extends LinearLayout {

    public interface OnShareObjectListener {
        void onFinished(boolean isPublished);

        void onCancel();
    }

    private OnShareObjectListener mListener;

    public ShareObjectView(Context context) {
        this(context, null);
    }

    public ShareObjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 0xCC000000 is black with alpha 0xCC, which is 204 of 255, or about 80% opacity.
        setBackgroundColor(0xCC000000);
        addRow(R.string.Label_Live_Public, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The public row reports true and the private row reports false.
                if (mListener != null) {
                    mListener.onFinished(true);
                }
                // The view is hidden even when no listener is set, so the overlay closes on every
                // tap.
                setVisibility(GONE);
            }
        });
        addRow(R.string.Label_Live_Private, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFinished(false);
                }
                setVisibility(GONE);
            }
        });
        addRow(R.string.Label_cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancel();
                }
                setVisibility(GONE);
            }
        });
    }

    private void addRow(int textId, OnClickListener click) {
        TextView row = new TextView(getContext());
        row.setText(textId);
        row.setTextColor(Color.WHITE);
        row.setGravity(Gravity.CENTER);
        // 12 dp converted to pixels for the current density, for example 24 px at density 2.0, and
        // used on all four sides.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        row.setPadding(pad, pad, pad, pad);
        row.setOnClickListener(click);
        // Full width, so the whole row takes taps and not only its text.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnShareObjectListener(OnShareObjectListener listener) {
        mListener = listener;
    }
}
