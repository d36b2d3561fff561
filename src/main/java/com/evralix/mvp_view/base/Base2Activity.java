package com.evralix.mvp_view.base;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evralix.phonedrone.R;

/**
 * Base of the media editing screens. Their title bar (common_title) holds a back arrow
 * (iv_back), a title (tv_title_bar_title) and a text button on the right (tv_title_bar_right);
 * it can reach under a see-through status bar.
 */
public abstract class Base2Activity extends BaseActivity {

    public TextView getTitleTv() {
        return (TextView) findViewById(R.id.tv_title_bar_title);
    }

    public TextView getRightTv() {
        return (TextView) findViewById(R.id.tv_title_bar_right);
    }

    /**
     * Makes the status bar see-through and moves the content of the title bar below it by the
     * status bar's height.
     */
    public void setImmerseLayout(View titleBar) {
        if (titleBar == null || Build.VERSION.SDK_INT < 19) {
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int statusBarHeight = 0;
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resId);
        }
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + statusBarHeight,
                titleBar.getPaddingRight(), titleBar.getPaddingBottom());
    }
}
