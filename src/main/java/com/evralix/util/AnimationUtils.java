package com.evralix.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.phonedrone.R;

/**
 * Animations of the settings rows that fold open to show their options, of the flight screen's
 * side menus and map panel, and of the download spinner.
 */
public class AnimationUtils {

    private static final long DURATION = 250;

    private ImageView downloadView;

    /* ---------------- rows that fold open ---------------- */

    /** Opens the row: the option views appear beside its title. */
    public void scale_StretchSize(LinearLayout layout, TextView title, TextView[] options) {
        CharSequence current = title.getText();
        for (TextView option : options) {
            if (option != null) {
                option.setVisibility(View.VISIBLE);
                option.setSelected(option.getText().toString().equals(current.toString()));
            }
        }
        layout.startAnimation(scaleX(0.6f, 1f));
    }

    /**
     * Folds the row so only its title shows. A chosen option (not null and not the title itself)
     * becomes the title's text.
     */
    public void scale_Size(LinearLayout layout, TextView title, TextView chosen) {
        if (chosen != null && chosen != title) {
            title.setText(chosen.getText());
        }
        if (hideAllBut(layout, title)) {
            layout.startAnimation(scaleX(1.2f, 1f));
        }
    }

    /** Opens the fly-mode row with its two options, the current one selected. */
    public void scaleSpreadAnimation(LinearLayout layout, TextView title, boolean isSport,
                                     TextView sportView, TextView standardView) {
        sportView.setVisibility(View.VISIBLE);
        standardView.setVisibility(View.VISIBLE);
        sportView.setSelected(isSport);
        standardView.setSelected(!isSport);
        layout.startAnimation(scaleX(0.6f, 1f));
    }

    /** Folds the fly-mode row and shows the mode just chosen as its title. */
    public void scaleShrinkAnimation(Context context, LinearLayout layout, TextView title, boolean isSport) {
        title.setText(context.getString(isSport ? R.string.mode_sport : R.string.mode_standard));
        if (hideAllBut(layout, title)) {
            layout.startAnimation(scaleX(1.2f, 1f));
        }
    }

    /** Opens a list that drops down under its title. */
    public void scaleSpreadYAnimation(LinearLayout layout, TextView title) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setVisibility(View.VISIBLE);
        }
        layout.startAnimation(scaleY(0f, 1f));
    }

    /** Folds the C1/C2 list and shows the chosen function (index into PlanSet_C1C2_Parameter). */
    public void scaleShrinkYAnimation(Context context, LinearLayout layout, TextView title, byte value) {
        String[] names = context.getResources().getStringArray(R.array.PlanSet_C1C2_Parameter);
        if (value >= 0 && value < names.length) {
            title.setText(names[value]);
        }
        if (hideAllBut(layout, title)) {
            layout.startAnimation(scaleY(1.2f, 1f));
        }
    }

    /** Hides every child of layout except the one holding title; true when something was hidden. */
    private static boolean hideAllBut(ViewGroup layout, View title) {
        boolean changed = false;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child != title && !contains(child, title) && child.getVisibility() != View.GONE) {
                child.setVisibility(View.GONE);
                changed = true;
            }
        }
        return changed;
    }

    private static boolean contains(View parent, View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == parent) {
                return true;
            }
        }
        return false;
    }

    private static Animation scaleX(float from, float to) {
        Animation a = new ScaleAnimation(from, to, 1f, 1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(DURATION);
        return a;
    }

    private static Animation scaleY(float from, float to) {
        Animation a = new ScaleAnimation(1f, 1f, from, to, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0f);
        a.setDuration(DURATION);
        return a;
    }

    /* ---------------- download spinner ---------------- */

    public void startDownLoadAnimation(Context context, ImageView view) {
        cancleDownLoadAnimation();
        downloadView = view;
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotate);
    }

    public void cancleDownLoadAnimation() {
        if (downloadView != null) {
            downloadView.clearAnimation();
            downloadView = null;
        }
    }

    /* ---------------- flight screen side menus ---------------- */

    /** Slides the left menu out of sight; its "show" button appears. */
    public static void menuDisappearAnima(View menu, View backButton, View outButton) {
        slideOut(menu);
        backButton.setVisibility(View.GONE);
        outButton.setVisibility(View.VISIBLE);
    }

    /** Slides the right menu and its background out of sight; its "show" button appears. */
    public static void menuDisappearAnima(View menu, View backButton, View background, View outButton) {
        slideOut(menu);
        slideOut(background);
        backButton.setVisibility(View.GONE);
        outButton.setVisibility(View.VISIBLE);
    }

    /** Slides the left menu back in with its "hide" button. */
    public static void menuShowAnima(View menu, View backButton, View outButton) {
        slideIn(menu);
        backButton.setVisibility(View.VISIBLE);
        outButton.setVisibility(View.GONE);
    }

    /** Slides the right menu and its background back in with its "hide" button. */
    public static void menuShowAnima(View background, View outButton, View menu, View backButton) {
        slideIn(background);
        slideIn(menu);
        backButton.setVisibility(View.VISIBLE);
        outButton.setVisibility(View.GONE);
    }

    /** Shows the map's control panel (sliding in from the right) or hides it, and swaps the buttons. */
    public static void mapRightDisappearAnima(boolean show, View panel, View hideButton, View showButton) {
        if (show) {
            slideIn(panel);
        } else {
            slideOut(panel);
        }
        hideButton.setVisibility(show ? View.VISIBLE : View.GONE);
        showButton.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /** Distance that moves a view past the nearer side edge of its parent. */
    private static float offEdge(View view) {
        View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
        int parentWidth = parent != null ? parent.getWidth() : view.getRight();
        boolean onLeft = view.getLeft() + view.getWidth() / 2 < parentWidth / 2;
        return onLeft ? -view.getRight() : parentWidth - view.getLeft();
    }

    private static void slideOut(final View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        TranslateAnimation a = new TranslateAnimation(0, offEdge(view), 0, 0);
        a.setDuration(DURATION);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(a);
    }

    private static void slideIn(View view) {
        view.clearAnimation();
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        TranslateAnimation a = new TranslateAnimation(offEdge(view), 0, 0, 0);
        a.setDuration(DURATION);
        view.startAnimation(a);
    }
}
