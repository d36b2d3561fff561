/*
 * Callbacks through which FlyVersionUpdateBiz reports upload and command results.
 */
package com.evralix.firmware.presenter;

public interface IFlyVersionUpdateBiz {
    void uploadFaile();
    void uploadSuccess() ;
    void sendCommondFaile();
    void sendCommonfSuccess();
    void sendProgress(int progress,long total);
}
