/*
 * Dark variant of GeneralDialog that overrides the colour hooks and adds a hidden row with a seek
 * bar and a label for choosing the route height. Each move of the bar writes straight into
 * UavStaticVar.Pf_FlightHei. The row is built in addExtraViews, which the parent constructor
 * calls, so it already exists by the time setShowSeekBar can be called.
 */
package com.evralix.util.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evralix.config.UavStaticVar;

/**
 * The dark message dialog of the flight screen. It can also show a seek bar for the height of
 * the planned route (20 to 120 m), which sets UavStaticVar.Pf_FlightHei.
 */
public abstract class BlackGeneralDialog extends GeneralDialog {

    private static final int MIN_HEIGHT = 20;
    private static final int MAX_HEIGHT = 120;

    /**
     * These fields must have no initialisers: addExtraViews assigns them during the parent
     * constructor, and an initialiser such as = null would run afterwards and erase the views.
     */
    private LinearLayout ll_seekBar;
    private SeekBar seekBar;
    private TextView tv_seekValue;

    public BlackGeneralDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void addExtraViews(LinearLayout root) {
        Context context = root.getContext();
        ll_seekBar = new LinearLayout(context);
        ll_seekBar.setOrientation(LinearLayout.HORIZONTAL);
        ll_seekBar.setGravity(Gravity.CENTER_VERTICAL);
        ll_seekBar.setPadding(dp(16), 0, dp(16), dp(16));
        ll_seekBar.setVisibility(View.GONE);

        seekBar = new SeekBar(context);
        // Progress runs from 0 to 100 and is offset by MIN_HEIGHT, so progress 30 means 50 m.
        seekBar.setMax(MAX_HEIGHT - MIN_HEIGHT);
        tv_seekValue = new TextView(context);
        tv_seekValue.setTextColor(Color.WHITE);
        tv_seekValue.setMinWidth(dp(48));
        tv_seekValue.setGravity(Gravity.END);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                UavStaticVar.Pf_FlightHei = MIN_HEIGHT + progress;
                tv_seekValue.setText(UavStaticVar.Pf_FlightHei + "m");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Zero width with weight 1 lets the bar take whatever width the label leaves.
        ll_seekBar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ll_seekBar.addView(tv_seekValue, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(ll_seekBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected int getBackgroundColor() {
        return Color.parseColor("#E6202020");
    }

    @Override
    protected int getTextColor() {
        return Color.WHITE;
    }

    @Override
    protected int getLineColor() {
        return Color.parseColor("#555555");
    }

    /** Shows the route height seek bar, starting at the current route height. */
    public void setShowSeekBar(boolean show) {
        ll_seekBar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // Clamps the stored height into range; for example, 150 becomes 120, which is progress
            // 100.
            int height = Math.max(MIN_HEIGHT, Math.min(MAX_HEIGHT, UavStaticVar.Pf_FlightHei));
            seekBar.setProgress(height - MIN_HEIGHT);
            // Written here as well because setProgress calls the listener only when the progress
            // changes, so an unchanged value would otherwise leave the label empty and an
            // out-of-range height in place.
            UavStaticVar.Pf_FlightHei = height;
            tv_seekValue.setText(height + "m");
        }
    }
}
