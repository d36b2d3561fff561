/*
 * Connects an infrared camera settings view to ByrdIrCameraSetBiz. Each setter forwards its
 * argument unchanged to the biz method of the same purpose. The class also implements
 * IByrdIrCameraSetBiz, and each success or failure callback on that interface calls the view
 * method of the same name. The only state is the view and the biz, both fixed at construction.
 */
package com.evralix.mvp_presenter;

import com.evralix.mvp_biz.ByrdIrCameraSetBiz;
import com.evralix.mvp_view.iview.IByrdIrCameraSetBiz;
import com.evralix.mvp_view.iview.IByrdIrCameraSetView;

public class ByrdIrCameraSetPresenter implements IByrdIrCameraSetBiz{

    private IByrdIrCameraSetView iCamreaSetView;
    private final ByrdIrCameraSetBiz cameraSetBiz;

    public ByrdIrCameraSetPresenter(IByrdIrCameraSetView view){
        this.iCamreaSetView = view;
        // The view is stored first and the biz is built second, with this presenter as its
        // callback target. The order matters because the biz receives the presenter before the
        // constructor finishes. If the biz reported a result that early, the view field would
        // already be set.
        cameraSetBiz = new ByrdIrCameraSetBiz(this);
    }

    public void clearData(){
        cameraSetBiz.clearMediaData();
    }

    public void setRecordFrequency(int format) {
        cameraSetBiz.setRecordFrequency(format);
    }

    public void setPhotoStore(int param) {
        cameraSetBiz.setPhotoStore(param);
    }

    public void setVideoStore(int size){
        cameraSetBiz.setVideoStore(size);
    }

    public void setMeasureArea(int r){
        cameraSetBiz.setMeasureArea(r);
    }

    public void setMainSwitch(boolean isOpen){
        cameraSetBiz.setMainSwitch(isOpen);
    }

    public void setPointInfoSwitch(boolean isOpen){
        cameraSetBiz.setPointInfoSwitch(isOpen);
    }

    public void setOverlayInfoSwitch(boolean isOpen){
        cameraSetBiz.setOverlayInfoSwitch(isOpen);
    }

    /**
     * These callbacks hold no logic and keep no state. Each one passes a single result straight to
     * the view, so the view decides how every outcome is shown.
     */
    @Override
    public void clearSuccess() {
        iCamreaSetView.clearSuccess();
    }

    @Override
    public void clearFaile() {
        iCamreaSetView.clearFaile();
    }

    @Override
    public void setRecordFrequencySuccess() {
        iCamreaSetView.setRecordFrequencySuccess();
    }

    @Override
    public void setRecordFrequencyFailed() {
        iCamreaSetView.setRecordFrequencyFailed();
    }

    @Override
    public void setPhotoStoreSuccess() {
        iCamreaSetView.setPhotoStoreSuccess();
    }

    @Override
    public void setPhotoStoreFailed() {
        iCamreaSetView.setPhotoStoreFailed();
    }

    @Override
    public void setVideoStoreSuccess() {
        iCamreaSetView.setVideoStoreSuccess();
    }

    @Override
    public void setVideoStoreFailed() {
        iCamreaSetView.setVideoStoreFailed();
    }

    @Override
    public void setMeasureAreaSuccess() {
        iCamreaSetView.setMeasureAreaSuccess();
    }

    @Override
    public void setMeasureAreaFailed() {
        iCamreaSetView.setMeasureAreaFailed();
    }

    @Override
    public void setMainSwitchSuccess() {
        iCamreaSetView.setMainSwitchSuccess();
    }

    @Override
    public void setMainSwitchFailed() {
        iCamreaSetView.setMainSwitchFailed();
    }

    @Override
    public void setPointInfoSuccess() {
        iCamreaSetView.setPointInfoSuccess();
    }

    @Override
    public void setPointInfoFailed() {
        iCamreaSetView.setPointInfoFailed();
    }

    @Override
    public void setOverlayInfoSuccess() {
        iCamreaSetView.setOverlayInfoSuccess();
    }

    @Override
    public void setOverlayInfoFailed() {
        iCamreaSetView.setOverlayInfoFailed();
    }
}
