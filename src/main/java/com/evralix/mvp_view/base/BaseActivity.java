package com.evralix.mvp_view.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.LoginRegisterActivity.LoginAndRegisterActivity;
import com.evralix.mvp_view.SplashActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.RonStringUtils;

/**
 * Base of the app's screens. onCreate sets the layout from getContentView, then calls findViews,
 * initViews and initLisenter. The title bar of the layout (back arrow iv_back, title
 * tv_layout_head_title) is served by onHeadBack and setTitle.
 * <p>
 * A screen that Android restores after the process was killed, without the splash screen having
 * run (GlobalVariable.isNormalBoot false), is not built: the app starts again from the splash.
 */
public abstract class BaseActivity extends FragmentActivity {

    /** Whether the app was started through the splash screen when this screen was created. */
    protected boolean isThisNormalBoot;
    /** Set once the screen is destroyed; late network answers check it. */
    public boolean ViewHadDestory;
    protected DialogUtils dialogUtils;

    public abstract int getContentView();

    public abstract void findViews();

    public abstract void initViews();

    public abstract void initLisenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isThisNormalBoot = GlobalVariable.isNormalBoot;
        if (!isThisNormalBoot) {
            // Nothing of the app is set up: no fragments are restored and the app restarts.
            super.onCreate(null);
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        ViewHadDestory = false;
        dialogUtils = new DialogUtils(this);
        setContentView(getContentView());
        View back = findViewById(R.id.iv_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHeadBack(v);
                }
            });
        }
        findViews();
        initViews();
        initLisenter();
    }

    /** Back arrow of the title bar: closes the screen. */
    public void onHeadBack(View view) {
        exit();
    }

    /** Closes the screen. */
    public void exit() {
        finish();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView titleView = (TextView) findViewById(R.id.tv_layout_head_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Tells the user why a server request failed. Code 100001 (signed in on another device)
     * clears the token, opens the login screen and closes this one; codes without a message,
     * such as 0, show nothing.
     */
    public void visitHttpResult(int errorCode) {
        int errorCodeStrRes = RonStringUtils.getErrorCodeStrRes(errorCode);
        if (errorCodeStrRes == 0) {
            return;
        }
        if (errorCode == 100001) {
            GduApplication.getSingleApp().setToken("");
            Intent loginIntent = new Intent(this, LoginAndRegisterActivity.class);
            loginIntent.putExtra("LoginAnotherDevice", true);
            startActivity(loginIntent);
            finish();
        } else {
            dialogUtils.Toast(getString(errorCodeStrRes));
        }
    }

    @Override
    protected void onDestroy() {
        ViewHadDestory = true;
        super.onDestroy();
    }
}
