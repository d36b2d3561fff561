/*
 * Configures the shared camera-parameter gallery for ISO, with seven text options from Auto to
 * 3200. init builds the list and must run before setCameraParams, which stores the gimbal type but
 * gives every type the same list.
 */
package com.evralix.views.camera;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.evralix.drone.GimbalType;

/**
 * 描述: 相机ISO设置view
 */

public class ISOSettingView extends ACameraParamSettingView {


    public ISOSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCameraParams(GimbalType gimbalType) {
        mGimbalType = gimbalType;
        initGallery();
    }

    private void initGallery(){
        mCameraSettingGallery.setParams(mISOArray,null,false);
    }
    private String[] mISOArray;
    @Override
    public void init() {
        mCameraSettingGallery.setCameraParaName("ISO");
        mISOArray = new String[]{"Auto","100","200","400","800","1600","3200"};
    }
}
