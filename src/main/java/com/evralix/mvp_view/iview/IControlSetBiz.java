package com.evralix.mvp_view.iview;

/**
 * Results of ControlSetBiz, called on the main thread: control hand, fly mode and gimbal mode.
 */
public interface IControlSetBiz {

    void setSuccess();

    void setFaile();

    void setFlySuccess();

    void setFlyFaile();

    void setCloudCenterSuccess();

    void setCloudFaile(boolean modeCenter);
}
