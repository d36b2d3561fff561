/*
 * Reads screen sizes from a context's display metrics and converts dp to pixels; init caches an
 * activity window's size to use when those metrics report zero.
 */
package com.evralix.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp conversion.
 */
public class ViewUtils {

    private static int windowWidth;
    private static int windowHeight;

    /** Remembers the activity's window size. */
    public static void init(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowWidth = dm.widthPixels;
        windowHeight = dm.heightPixels;
    }

    public static int getWindowWidth(Context context) {
        int w = context.getResources().getDisplayMetrics().widthPixels;
        // Falls back to the size cached by init, which stays 0 until init has run.
        return w > 0 ? w : windowWidth;
    }

    public static int getWindowHeight(Context context) {
        int h = context.getResources().getDisplayMetrics().heightPixels;
        return h > 0 ? h : windowHeight;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
        // 0.5 gives 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
