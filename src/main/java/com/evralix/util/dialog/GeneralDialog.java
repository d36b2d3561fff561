/*
 * Builds a message dialog entirely in code inside the constructor: a rounded vertical panel
 * holding a hidden picture, a hidden title, a scrolling text, a subclass hook, a divider and a row
 * of two buttons. The colour hooks and addExtraViews are called from this constructor, before any
 * subclass constructor body or field initialiser runs, so overrides must not depend on subclass
 * state. The setters change these views afterwards, and show applies the width once the dialog is
 * on screen. Each button dismisses the dialog before calling its abstract callback.
 */
package com.evralix.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evralix.phonedrone.R;

/**
 * The app's message dialog: an optional picture, a title, a scrolling text and a cancel and a
 * confirm button. Either button closes the dialog and then calls negativeOnClick or
 * positiveOnClick.
 */
public abstract class GeneralDialog extends Dialog {

    protected final LinearLayout root;
    protected final ImageView iv_pic;
    protected final TextView tv_title;
    protected final ScrollView scrollView;
    protected final TextView tv_content;
    protected final Button btn_negative;
    protected final Button btn_positive;
    private final View buttonDivider;
    private boolean noTitle;
    private int dialogWidth;

    public GeneralDialog(Context context, int theme) {
        super(context, theme);
        // Must come before setContentView below, since Android rejects window features that are
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, dp(16), 0, 0);
        GradientDrawable bg = new GradientDrawable();
        // This is a virtual call during construction, so an override sees its own class's fields
        // still unset.
        bg.setColor(getBackgroundColor());
        bg.setCornerRadius(dp(8));
        root.setBackground(bg);

        iv_pic = new ImageView(context);
        // Stays hidden until setDialogPic sets an image.
        iv_pic.setVisibility(View.GONE);
        LinearLayout.LayoutParams picLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        picLp.gravity = Gravity.CENTER_HORIZONTAL;
        picLp.bottomMargin = dp(8);
        root.addView(iv_pic, picLp);

        tv_title = new TextView(context);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tv_title.setTypeface(Typeface.DEFAULT_BOLD);
        tv_title.setTextColor(getTextColor());
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setPadding(dp(16), 0, dp(16), dp(8));
        // Hidden until setTitleText gives it text, and kept hidden after setNoTitle.
        tv_title.setVisibility(View.GONE);
        root.addView(tv_title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        scrollView = new ScrollView(context);
        tv_content = new TextView(context);
        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv_content.setTextColor(getTextColor());
        tv_content.setGravity(Gravity.CENTER);
        tv_content.setPadding(dp(20), dp(4), dp(20), dp(16));
        scrollView.addView(tv_content, new ScrollView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Placed after the text and before the divider, so any views a subclass adds here appear
        // just above the buttons.
        addExtraViews(root);

        View line = new View(context);
        line.setBackgroundColor(getLineColor());
        // The divider is 1 pixel rather than 1 dp, so it stays one pixel thick on any density.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        btn_negative = makeButton(context, R.string.Label_cancel);
        buttonDivider = new View(context);
        buttonDivider.setBackgroundColor(getLineColor());
        btn_positive = makeButton(context, R.string.Label_Sure);
        // Both buttons have zero width and weight 1, so they split the row equally; when
        // setOnlyButton hides the cancel button and the divider, the confirm button takes the
        // whole row.
        buttons.addView(btn_negative, new LinearLayout.LayoutParams(0, dp(48), 1));
        buttons.addView(buttonDivider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(btn_positive, new LinearLayout.LayoutParams(0, dp(48), 1));
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so the callback runs with it already closed.
                dismiss();
                negativeOnClick();
            }
        });
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                positiveOnClick();
            }
        });
        setContentView(root);
    }

    public abstract void positiveOnClick();

    public abstract void negativeOnClick();

    /** Room for subclasses to add views between the text and the buttons. */
    protected void addExtraViews(LinearLayout root) {
    }

    protected int getBackgroundColor() {
        return Color.WHITE;
    }

    protected int getTextColor() {
        return Color.parseColor("#262627");
    }

    protected int getLineColor() {
        return Color.parseColor("#E0E0E0");
    }

    private Button makeButton(Context context, int textRes) {
        Button button = new Button(context);
        // A transparent background drops the platform's default button frame, leaving only the
        // coloured text.
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setAllCaps(false);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(Color.parseColor("#EF4E22"));
        button.setText(textRes);
        return button;
    }

    /**
     * Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5 px.
     */
    protected int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitleText(String title) {
        tv_title.setText(title);
        // Because visibility follows noTitle, calling setNoTitle before or after this keeps the
        // title hidden.
        tv_title.setVisibility(noTitle ? View.GONE : View.VISIBLE);
    }

    public void setTitleText(int titleRes) {
        setTitleText(getContext().getString(titleRes));
    }

    public void setContentText(String content) {
        tv_content.setText(content);
    }

    public void setContentText(int contentRes) {
        tv_content.setText(contentRes);
    }

    public void setPositiveButtonText(String text) {
        btn_positive.setText(text);
    }

    public void setPositiveButtonText(int textRes) {
        btn_positive.setText(textRes);
    }

    public void setNegativeButtonText(String text) {
        btn_negative.setText(text);
    }

    public void setNegativeButtonText(int textRes) {
        btn_negative.setText(textRes);
    }

    /** Shows the confirm button only. */
    public void setOnlyButton() {
        btn_negative.setVisibility(View.GONE);
        buttonDivider.setVisibility(View.GONE);
    }

    public void setNoTitle() {
        // Nothing clears this flag, so the title stays hidden for the rest of this dialog's life.
        noTitle = true;
        tv_title.setVisibility(View.GONE);
    }

    /** No title: the text alone, a little larger. */
    public void setOnlycontent() {
        setNoTitle();
        // Replaces the content padding set in the constructor, including any side padding set
        // earlier by setScrollViewPadding.
        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tv_content.setPadding(dp(20), dp(12), dp(20), dp(24));
    }

    public void setContentGravity(int gravity) {
        tv_content.setGravity(gravity);
    }

    public void setDialogPic(int drawableRes) {
        iv_pic.setImageResource(drawableRes);
        iv_pic.setVisibility(View.VISIBLE);
    }

    /** Width of the dialog in px; 300 dp when not set. */
    public void setGeneralDialogWidth(int width) {
        // Read only in show, so a width set while the dialog is showing takes effect the next time
        // show is called.
        dialogWidth = width;
    }

    public void setScrollViewHeight(int height) {
        // The height is in pixels and goes on the LinearLayout params the constructor gave the
        // scroll view; requestLayout makes the change apply to a view that is already laid out.
        scrollView.getLayoutParams().height = height;
        scrollView.requestLayout();
    }

    /** Left and right padding of the text in px. */
    public void setScrollViewPadding(int padding) {
        // Keeps the current top and bottom padding and changes only the sides.
        tv_content.setPadding(padding, tv_content.getPaddingTop(), padding, tv_content.getPaddingBottom());
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            // Applied after super.show on each call: the set width if it is positive, otherwise
            // 300 dp, with the height wrapping the content.
            window.setLayout(dialogWidth > 0 ? dialogWidth : dp(300), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
