package com.evralix.views.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evralix.drone.GimbalType;

/**
 * One camera parameter (EV, ISO, WB) as a gallery of its values. init() runs from the
 * constructor, once the gallery exists, so subclasses set their name and values there.
 */
public abstract class ACameraParamSettingView extends FrameLayout {

    protected CameraSettingGallery mCameraSettingGallery;
    protected GimbalType mGimbalType;

    public ACameraParamSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ACameraParamSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCameraSettingGallery = new CameraSettingGallery(context);
        addView(mCameraSettingGallery, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    public abstract void init();

    /** Fills the gallery with the values this gimbal's camera takes. */
    public abstract void setCameraParams(GimbalType gimbalType);

    public void setOnSettingListener(CameraSettingGallery.OnCameraSettingListener listener) {
        mCameraSettingGallery.setOnCameraSettingListener(listener);
    }

    public void setSetSelection(int index) {
        mCameraSettingGallery.setSelection(index);
    }
}
