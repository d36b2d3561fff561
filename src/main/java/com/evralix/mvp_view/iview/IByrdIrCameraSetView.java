/*
 * Declares the same success and failure callbacks as the matching business interface, for clearing
 * and for each camera setting. An implementation is told the outcome of each operation without
 * receiving any values.
 */
package com.evralix.mvp_view.iview;

public interface IByrdIrCameraSetView {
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
