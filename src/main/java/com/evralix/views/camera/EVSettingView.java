/*
 * Configures the shared camera-parameter gallery for exposure value, labelling it EV and filling
 * it with steps that depend on the gimbal type. init builds both label arrays, so it must have run
 * before setCameraParams. setCameraParams stores the type and pushes the matching array to the
 * gallery.
 */
package com.evralix.views.camera;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.evralix.drone.GimbalType;

/**
 * 描述: 相机EV设置
 */

public class EVSettingView extends ACameraParamSettingView {

    public EVSettingView(Context context) {
        this(context,null);
    }

    public EVSettingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public EVSettingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private String[] mNormalEVStrArray;

    private String[] mBytdTZoomEVStrArray;

    @Override
    public void init() {
        mCameraSettingGallery.setCameraParaName("EV");
        mNormalEVStrArray = new String[]{"-3","-2","-1","0","1","2","3"};
        mBytdTZoomEVStrArray = new String[]{"-2","-1","0","1","2"};
    }

    @Override
    public void setCameraParams(GimbalType gimbalType) {
        mGimbalType = gimbalType;
        initGallery();
    }

    private void initGallery(){
        // ByrdT_Zoom gets the five steps -2 to 2; O2Plan and every other type keep the seven steps
        // -3 to 3.
        String[] strings = mNormalEVStrArray;
        switch (mGimbalType){
            case ByrdT_Zoom:
                strings = mBytdTZoomEVStrArray;
                break;
            case O2Plan:
                strings = mNormalEVStrArray;
                break;
        }
        // Text labels only: no image array is passed, and the third argument is false.
        mCameraSettingGallery.setParams(strings,null,false);
    }
}
