package com.evralix.mvp_biz;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Small helpers of the flight screen.
 */
public class ZoroRealControlBiz {

    /**
     * Degrees the screen is turned from the phone's natural orientation, added to the compass
     * azimuth: 0, 90, 180 or 270.
     */
    public int getScreenRotationOnPhone(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
