/*
 * Draws a rounded, coloured button in code: a centred label and a hidden spinner stacked in one
 * FrameLayout. Two states combine here. gduEnable holds the caller's wish, and the spinner's
 * visibility tells whether a load is running. The view is enabled only when the wish is on and no
 * load is running. The background colour follows the wish alone, so a loading button keeps its
 * enabled colour.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The account screens' wide button: a label, greyed out while not enabled, and a spinner in
 * place of the label while a request runs (startLoadAnimation / cancleLoadAnimation).
 */
public class GduButton extends FrameLayout {

    private static final int ENABLED_COLOR = Color.rgb(0xEF, 0x4E, 0x22);
    private static final int DISABLED_COLOR = Color.rgb(0xBB, 0xBB, 0xBB);

    private TextView label;
    private ProgressBar progress;
    private GradientDrawable background;
    /**
     * The last value given to setGduEnable. cancleLoadAnimation restores it.
     */
    private boolean gduEnable = true;

    public GduButton(Context context) {
        super(context);
        init(context);
    }

    public GduButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        background = new GradientDrawable();
        // Sizes scale with screen density: a 6 dp corner and 12 dp padding become 12 px and 24 px
        // at density 2.
        background.setCornerRadius(6 * density);
        background.setColor(ENABLED_COLOR);
        setBackground(background);
        setClickable(true);
        int pad = (int) (12 * density);
        setPadding(pad, pad, pad, pad);

        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        int size = (int) (24 * density);
        progress = new ProgressBar(context);
        progress.setVisibility(View.GONE);
        // A 24 dp square spinner centred over the label. While GONE it takes no space.
        addView(progress, new LayoutParams(size, size, Gravity.CENTER));
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    /** Enables or disables the button and shows it coloured or grey. */
    public void setGduEnable(boolean enable) {
        gduEnable = enable;
        // While the spinner shows, enabling only records the wish; cancleLoadAnimation applies it
        // later.
        setEnabled(enable && progress.getVisibility() != View.VISIBLE);
        background.setColor(enable ? ENABLED_COLOR : DISABLED_COLOR);
    }

    /** Shows the spinner and ignores taps until cancleLoadAnimation. */
    public void startLoadAnimation() {
        // INVISIBLE rather than GONE keeps the label's size, so the button does not shrink while
        // loading.
        label.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.VISIBLE);
        setEnabled(false);
    }

    public void cancleLoadAnimation() {
        progress.setVisibility(View.GONE);
        label.setVisibility(View.VISIBLE);
        // Restores the recorded wish rather than true, so a button disabled during loading stays
        // disabled.
        setEnabled(gduEnable);
    }
}
