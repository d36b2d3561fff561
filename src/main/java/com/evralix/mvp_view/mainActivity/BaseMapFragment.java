package com.evralix.mvp_view.mainActivity;

import android.app.Fragment;

/**
 * Base of the flight screen's map fragments (AMap and Google). The flight screen keeps the map
 * fragment while it hides and shows it, and tells it through IsHadOnResume whether it is on screen.
 */
public abstract class BaseMapFragment extends Fragment {

    /** True while the map is on screen. */
    protected boolean isHadOnResume;

    public void IsHadOnResume(boolean isHadOnResume) {
        this.isHadOnResume = isHadOnResume;
    }

    /** Starts turning the map with the phone's heading (in compass mode). */
    public abstract void rotateMap();
}
