/*
 * Shows the agreement layout; back_tv closes the screen when the view it is wired to is tapped.
 */
package com.evralix.mvp_view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.evralix.phonedrone.R;

/**
 * 协议
 */
public class AreementActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_areement);
    }

    public void back_tv(View v) {
        finish();
    }
}
