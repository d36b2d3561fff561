package com.evralix.views.camera;

import android.content.Context;
import android.util.AttributeSet;

/** Settings panel of the zoom camera (ByrdT_Zoom): EV, ISO and white balance. */
public class ZoomCameraSettingView extends AbCommonCameraSetting {

    public ZoomCameraSettingView(Context context) {
        super(context);
    }

    public ZoomCameraSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findView();
        initListener();
    }

    /** The galleries keep the last choice; the zoom camera does not report its settings back. */
    @Override
    public void init() {
    }
}
