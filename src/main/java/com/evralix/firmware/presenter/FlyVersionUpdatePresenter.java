/*
 * Presenter between the firmware upgrade screen and FlyVersionUpdateBiz, driving three steps:
 * download the firmware package, upload it to the drone by HTTP POST, then start the upgrade. The
 * Biz is built with this presenter as its callback, so its results come back through the
 * IFlyVersionUpdateBiz methods and each is forwarded to one IFlyVersionUpdateView method. The
 * upload URL is picked from the firmware type and the connection type. On O2Plan_5_8G the upload
 * starts at once; otherwise a setImgSet command is sent first and the upload runs inside its
 * callback. uploadVersion does this work on a new thread each time it is called.
 */
package com.evralix.firmware.presenter;

import com.evralix.config.GlobalVariable;
import com.evralix.config.WebUrlConfig;
import com.evralix.drone.FirmwareType;
import com.evralix.drone.PlanType;
import com.evralix.firmware.UpgradeUtils;
import com.evralix.firmware.view.IFlyVersionUpdateView;
import com.evralix.mvp_biz.FlyVersionUpdateBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.yolanda.nohttp.download.DownloadListener;

/**
 * 固件下载、上传与升级的控制层
 */

public class FlyVersionUpdatePresenter implements IFlyVersionUpdateBiz {
    /**
     * Receives every forwarded callback; set only in the constructor.
     */
    private IFlyVersionUpdateView iFlyVersionUpdateView;

    private final FlyVersionUpdateBiz flyVersionUpdateBiz;
    /**
     * File name built by the latest startDownload call; each call overwrites it.
     */
    private String name;

    /**
     *  固件上传地址
     */
    private final String uploadUrl = WebUrlConfig.DRONE_URL + "/uav.cgi?fileName=";

    /**
     * Used instead of uploadUrl when connType is MGP03_RC_USB; the file name is appended to it.
     */
    private final String uploadUsb = "http://127.0.0.1:7068/uav.cgi?fileName=";
    /**
     * Cloud and battery URLs carry a fixed file name, so no version is appended to them.
     */
    private final String uploadUrlGmail = WebUrlConfig.DRONE_URL + "/uav.cgi?fileName=GDUSMB.bin";

    private final String uploadUrlGmailUsb = "http://127.0.0.1:7068/uav.cgi?fileName=GDUSMB.bin";
    private final String uploadUrlBatter = WebUrlConfig.DRONE_URL + "/uav.cgi?fileName=battery.hex";
    private final String uploadUrlBatterUsb = "http://127.0.0.1:7068/uav.cgi?fileName=battery.hex";
    /**
     * Same prefix as uploadUrl; OTA uploads append the version plus ".des3".
     */
    private final String uploadURlOTA = WebUrlConfig.DRONE_URL + "/uav.cgi?fileName=";
    private final String uploadURlOTAUsb = "http://127.0.0.1:7068/uav.cgi?fileName=";



    public FlyVersionUpdatePresenter(IFlyVersionUpdateView iFlyVersionUpdateView) {
        this.iFlyVersionUpdateView = iFlyVersionUpdateView;
        flyVersionUpdateBiz=new FlyVersionUpdateBiz(this);
    }



    /**
     * 下载固件包
     */
    public void  startDownload(final byte type, String verisonName, String filePath,
                               DownloadListener listener) {
        // The file name comes from the firmware type and version name, and the target directory
        // from setPlayTypeFilePath.
        name=UpgradeUtils.getFirmwareFileName(type,verisonName);
        flyVersionUpdateBiz.downloadVersionFly(UpgradeUtils.setPlayTypeFilePath(),name,
                filePath,listener);
    }

    /**
     * 暂停下载
     *
     */
    public void  pauseDownlaod() {
        flyVersionUpdateBiz.downLoadPause();
    }

    /**
     * path is the local package file; newversion only shapes the remote name for FLY and OTA, e.g.
     * FLY with version "1.2" over a non-USB link posts to uploadUrl + "GDUUpdate_1.2.tar.gz".
     */
    public void uploadVersion(final String path,final String newversion,final byte firmwareType) {
           new Thread(new Runnable() {
                @Override
                public void run() {
                    // A type that maps to none of the four cases below uploads nothing and
                    // triggers no callback.
                    switch (FirmwareType.get(firmwareType)) {
                        case FLY_FIRMWARE:
                            if (GlobalVariable.planType == PlanType.O2Plan_5_8G){
                                if (GlobalVariable.connType== GlobalVariable.ConnType.MGP03_RC_USB){
                                    flyVersionUpdateBiz.upLoadByCommonPost(uploadUsb+"GDUUpdate_"+newversion+".tar.gz",path);
                                }else {
                                    flyVersionUpdateBiz.upLoadByCommonPost(uploadUrl+"GDUUpdate_"+newversion+".tar.gz",path);
                                }

                            } else {
                                // The version is passed through so plusUpload can rebuild the same
                                // FLY file name after its command.
                                plusUpload(firmwareType,path,newversion);

                            };
                            break;
                        case CLOUD_FIRMWARE:
                            if (GlobalVariable.planType == PlanType.O2Plan_5_8G){
                                if (GlobalVariable.connType== GlobalVariable.ConnType.MGP03_RC_USB){
                                    flyVersionUpdateBiz.upLoadByCommonPost(uploadUrlGmailUsb,path);
                                }else {
                                    flyVersionUpdateBiz.upLoadByCommonPost(uploadUrlGmail,path);
                                }

                            } else {
                                // plusUpload's CLOUD branch uses a fixed URL, so this third
                                // argument has no effect there.
                                plusUpload(firmwareType,path,"GDUSMB.bin");

                            }
                            break;
                        case BATTER_FIRMWARE:
                            if (GlobalVariable.planType == PlanType.O2Plan_5_8G){
                                if (GlobalVariable.connType== GlobalVariable.ConnType.MGP03_RC_USB){
                                    flyVersionUpdateBiz.upLoadByCommonPost(uploadUrlBatterUsb,path);
                                }else {
                                    flyVersionUpdateBiz.upLoadByCommonPost(uploadUrlBatter,path);
                                }
                            } else {
                                plusUpload(firmwareType,path,"battery.hex");
                            }
                            break;
                        case OTA_FIRMWARE:
                            if (GlobalVariable.planType==PlanType.O2Plan_5_8G){
                                if (GlobalVariable.connType== GlobalVariable.ConnType.MGP03_RC_USB){
                                    flyVersionUpdateBiz.upLoadByCommonPost(uploadURlOTAUsb+newversion+".des3",path);
                                }else {
                                    flyVersionUpdateBiz.upLoadByCommonPost(uploadURlOTA+newversion+".des3",path);
                                }
                            }else {
                                plusUpload(firmwareType,path,newversion);
                            }
                            break;
                    }
                }
            }).start();
    }

    /**
     *  先发送设置命令，回调后上传升级包
     */
    private void plusUpload(final byte firmwareType, final String path, final String newversion) {
        // The upload is started only from this callback; returnState and returnObject are not
        // read, so it begins whenever the callback runs.
        GduApplication.getSingleApp().gduCommunication.setImgSet((byte)1, (byte)6,new SocketCallBack() {
            @Override
            public void callBack(byte returnState, GduFrame returnObject) {

                // Same URL choices as the O2Plan_5_8G branches of uploadVersion, with only
                // connType deciding between them.
                switch (FirmwareType.get(firmwareType)) {
                    case FLY_FIRMWARE:
                        if (GlobalVariable.connType== GlobalVariable.ConnType.MGP03_RC_USB){
                            flyVersionUpdateBiz.upLoadByCommonPost(uploadUsb+"GDUUpdate_"+newversion+".tar.gz",path);
                        }else {
                            flyVersionUpdateBiz.upLoadByCommonPost(uploadUrl+"GDUUpdate_"+newversion+".tar.gz",path);
                        }
                        break;
                    case CLOUD_FIRMWARE:
                        if (GlobalVariable.connType== GlobalVariable.ConnType.MGP03_RC_USB){
                            flyVersionUpdateBiz.upLoadByCommonPost(uploadUrlGmailUsb,path);
                        }else {
                            flyVersionUpdateBiz.upLoadByCommonPost(uploadUrlGmail,path);
                        }
                        break;
                    case BATTER_FIRMWARE:
                        if (GlobalVariable.connType== GlobalVariable.ConnType.MGP03_RC_USB){
                            flyVersionUpdateBiz.upLoadByCommonPost(uploadUrlBatterUsb,path);
                        }else {
                            flyVersionUpdateBiz.upLoadByCommonPost(uploadUrlBatter,path);
                        }
                        break;
                    case OTA_FIRMWARE:
                        if (GlobalVariable.connType== GlobalVariable.ConnType.MGP03_RC_USB){
                            flyVersionUpdateBiz.upLoadByCommonPost(uploadURlOTAUsb+newversion+".des3",path);
                        }else {
                            flyVersionUpdateBiz.upLoadByCommonPost(uploadURlOTA+newversion+".des3",path);
                        }
                        break;
                }

            }
        });

       
    }

    // 开始升级固件
    public void startUpdate(byte firmwareType) {
           // Delegates to the Biz; the view learns the outcome only through the forwarded
           // callbacks below.
           flyVersionUpdateBiz.startUpdateVersion(firmwareType);

    }

    /**
     * Biz callbacks: upload failure and success go to uploadFirmwareFailed and
     * uploadFirmwareSuccess, command failure and success to startUpdateFailed and startUpdate, and
     * progress is passed on unchanged.
     */
    @Override
    public void uploadFaile() {
        iFlyVersionUpdateView.uploadFirmwareFailed();

    }

    @Override
    public void uploadSuccess() {
        iFlyVersionUpdateView.uploadFirmwareSuccess();

    }

    @Override
    public void sendCommondFaile() {
        iFlyVersionUpdateView.startUpdateFailed();

    }

    @Override
    public void sendCommonfSuccess() {
        iFlyVersionUpdateView.startUpdate();

    }

    @Override
    public void sendProgress(int progress, long total) {
        iFlyVersionUpdateView.uploadProgress(progress,total);

    }
}
