package com.evralix.event;

/**
 * Posted during a firmware update: whether the settings screen may not be left now, and whether
 * the package is being uploaded to the drone.
 */
public class NotExit {
    private boolean isNotExit;
    private boolean isUpLoad;

    public NotExit(boolean isNotExit, boolean isUpLoad) {
        this.isNotExit = isNotExit;
        this.isUpLoad = isUpLoad;
    }

    public boolean getIsNotExit() {
        return isNotExit;
    }

    public boolean getIsUpLoad() {
        return isUpLoad;
    }
}
