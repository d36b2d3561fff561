/*
 * Configures the shared camera-parameter gallery for white balance, labelled WB, using four
 * drawable selectors instead of text. init must run before setCameraParams, because initGallery
 * hands the gallery the image array that init builds.
 */
package com.evralix.views.camera;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.evralix.drone.GimbalType;
import com.evralix.phonedrone.R;

/**
 * 描述: 相机WB设置view
 */

public class WBSettingView extends ACameraParamSettingView {

    public WBSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCameraParams(GimbalType gimbalType) {
        mGimbalType = gimbalType;
        initGallery();
    }

    private void initGallery(){
        // Unlike the EV and ISO views, the text array is null, the images are supplied, and the
        // third argument is true.
        mCameraSettingGallery.setParams(null,mWBArray,true);
    }

    private int[] mWBArray;

    @Override
    public void init() {
        mCameraSettingGallery.setCameraParaName("WB");
        mWBArray = new int[]{R.drawable.selector_camera_daylight, R.drawable.selector_camera_incandescent,
                R.drawable.selector_camera_clound_daylight,R.drawable.selector_camera_fluorescent};
    }

}
