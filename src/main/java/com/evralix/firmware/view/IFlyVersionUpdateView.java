/*
 * Screen callbacks the presenter forwards to: upload progress, upload result, and whether the
 * upgrade command started.
 */
package com.evralix.firmware.view;

public interface IFlyVersionUpdateView {


    /**
     * 发送固件进度
     * @param progress
     * @param fileCount
     */
    void uploadProgress(int progress,long fileCount);

    /**
     * 发送固件成功
     */
    void uploadFirmwareSuccess();

    /**
     * 发送固件失败
     */
    void uploadFirmwareFailed();



    void startUpdate();

    void startUpdateFailed();




}
