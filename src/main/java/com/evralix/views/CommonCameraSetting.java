package com.evralix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Base of the camera settings panels (one per camera kind) that CameraSettingView shows. */
public abstract class CommonCameraSetting extends LinearLayout {

    /** Told which shooting mode was confirmed, as a short label for the mode button. */
    public interface CameraSetListener {
        void buttonShow(String state);
    }

    protected CameraSetListener cameraSetListener;

    public CommonCameraSetting(Context context) {
        super(context);
    }

    public CommonCameraSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonCameraSetting(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCameraSetListener(CameraSetListener cameraSetListener) {
        this.cameraSetListener = cameraSetListener;
    }

    /** Brings the panel up to date each time it is shown. */
    public abstract void init();
}
