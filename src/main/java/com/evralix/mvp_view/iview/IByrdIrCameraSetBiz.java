/*
 * Declares callbacks that report whether clearing, and each camera setting change, succeeded or
 * failed. The settings are main switch, overlay info, record frequency, measure area, point info,
 * photo storage and video storage, with one no-argument method per outcome.
 */
package com.evralix.mvp_view.iview;

public interface IByrdIrCameraSetBiz {
    public void clearFaile();
    public void clearSuccess();
    public void setMainSwitchSuccess();
    public void setMainSwitchFailed();
    public void setOverlayInfoSuccess();
    public void setOverlayInfoFailed();
    public void setRecordFrequencySuccess();
    public void setRecordFrequencyFailed();
    public void setMeasureAreaSuccess();
    public void setMeasureAreaFailed();
    public void setPointInfoSuccess();
    public void setPointInfoFailed();
    public void setPhotoStoreSuccess();
    public void setPhotoStoreFailed();
    public void setVideoStoreSuccess();
    public void setVideoStoreFailed();
}
