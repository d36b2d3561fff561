package com.evralix.mvp_view.helper.RealControlHelper;

import com.evralix.views.ControlViewSmart;

/** Passes one on-screen stick (left or right) to the O2ControlHelper while smart mode is on. */
public class O2SmartViewListener implements ControlViewSmart.OnSmartControlListener {

    private final O2ControlHelper o2ControlHelper;
    private final boolean isLeft;
    private boolean isSmartMode;

    public O2SmartViewListener(O2ControlHelper o2ControlHelper, boolean isLeft) {
        this.o2ControlHelper = o2ControlHelper;
        this.isLeft = isLeft;
    }

    /** The sticks only fly the drone in smart mode; leaving it centres this stick. */
    public void setIsSmartMode(boolean isSmartMode) {
        this.isSmartMode = isSmartMode;
        if (!isSmartMode) {
            onSmartControl(0, 0);
        }
    }

    @Override
    public void onSmartControl(int x, int y) {
        if (!isSmartMode && (x != 0 || y != 0)) {
            return;
        }
        if (isLeft) {
            o2ControlHelper.setLeftStick(x, y);
        } else {
            o2ControlHelper.setRightStick(x, y);
        }
    }

    /** Centres this stick so the drone stops following it. */
    public void onDestory() {
        if (isLeft) {
            o2ControlHelper.setLeftStick(0, 0);
        } else {
            o2ControlHelper.setRightStick(0, 0);
        }
    }
}
