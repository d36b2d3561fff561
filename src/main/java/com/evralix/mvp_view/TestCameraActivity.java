/*
 * Test screen for the EV setting picker: configures it for one gimbal type, preselects index 0 and
 * writes every selected position into a text view. test(View) jumps the selection to index 3.
 */
package com.evralix.mvp_view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.evralix.drone.GimbalType;
import com.evralix.phonedrone.R;
import com.evralix.views.camera.CameraSettingGallery;
import com.evralix.views.camera.EVSettingView;

public class TestCameraActivity extends Activity {

    private TextView mPositionTextView;
    private EVSettingView mEVSettingView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_test);
        mPositionTextView = (TextView) findViewById(R.id.position_textview);
        mEVSettingView = (EVSettingView) findViewById(R.id.ev_setting_view);
        // Camera parameters are set before the selection, so index 0 refers to that gimbal's list
        // of values.
        mEVSettingView.setCameraParams(GimbalType.O2Plan);
        mEVSettingView.setSetSelection(0);
        mEVSettingView.setOnSettingListener(new CameraSettingGallery.OnCameraSettingListener() {
            @Override
            public void onItemSelected(int position) {
                // The trailing space makes the text a String, so setText(CharSequence) is used
                // rather than the overload taking a resource id.
                mPositionTextView.setText(position+" ");
            }
        });
    }

    public void test(View view) {
        mEVSettingView.setSetSelection(3);
    }
}
