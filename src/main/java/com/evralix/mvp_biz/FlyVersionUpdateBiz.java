/*
 * Moves firmware files and starts firmware updates on the drone, reporting results to an
 * IFlyVersionUpdateBiz presenter. Files are downloaded through a shared NoHttp queue and uploaded
 * either by a streamed HTTP POST with progress or through UpdateUploadUtils for plus devices.
 * startUpdateVersion then sends the update command for the chosen firmware type, using an MD5
 * taken from GlobalVariable, and registers cycle-ACK callbacks for the final answer. All callbacks
 * post codes to handler, which forwards them to the presenter. The retry code re-enters
 * startUpdateVersion with the remembered lastUpdateFWType.
 */
package com.evralix.mvp_biz;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evralix.config.GlobalVariable;
import com.evralix.drone.FirmwareType;
import com.evralix.drone.PlanType;
import com.evralix.firmware.presenter.IFlyVersionUpdateBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.usb_lib.UsbUpdateFile_Plus;
import com.evralix.util.MD5Util;
import com.evralix.util.RonStringUtils;
import com.evralix.util.UpdateUploadUtils;
import com.evralix.util.logs.YhLog;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FlyVersionUpdateBiz {

    private IFlyVersionUpdateBiz iFFlyHeightSetPresenter;

    public FlyVersionUpdateBiz(IFlyVersionUpdateBiz iFFlyHeightSetPresenter){
        this.iFFlyHeightSetPresenter = iFFlyHeightSetPresenter;
    }

    /**
     * downloadRequest holds only the most recent request, which is what downLoadPause cancels.
     * downloadQueue is static, so every instance shares it; it is created the first time it is
     * needed.
     */
    private DownloadRequest downloadRequest;
    private static DownloadQueue downloadQueue;
    /**
     * 下载文件
     * @param FILE_DIR 保存文件夹路径
     * @param FILE_NAME  文件名
     * @param url      下载url
     */
    public void downloadVersionFly(String FILE_DIR, String FILE_NAME, String url, DownloadListener downloadListener){

        url = RonStringUtils.append2URl(url);
        downloadRequest = NoHttp.createDownloadRequest(url,FILE_DIR,FILE_NAME,true,true);
        if (downloadQueue == null) {
            downloadQueue = NoHttp.newDownloadQueue();
        }
        // The what value 0 identifies this request to the listener.
        downloadQueue.add(0,downloadRequest,downloadListener);
    }

    /**
     * 暂停下载
     */
    public void downLoadPause(){
        if (null!=downloadRequest) {
            downloadRequest.cancel();
        }
    }

    /**
     * APP上传模式
     * @param urlStr 上传网路的url
     * @param filePath      本地文件路径
     */
    public void upLoadByCommonPost(String urlStr, String filePath){

        // Blocks on network I/O and sleeps, so it must be called off the Android main thread;
        // calling it on the main thread throws NetworkOnMainThreadException, which the catch below
        // turns into a failed upload.
        FileInputStream fis = null;
        OutputStream os = null;
        HttpURLConnection httpURLConnection = null;
        try {

            // Sleeps this many milliseconds after each 1 KB chunk. A 1 MB file is 1024 chunks,
            // which adds about 2 s, or about 5 s on O2Plan_Plus.
            int sleepTime = 2;
            if(GlobalVariable.planType == PlanType.O2Plan_Plus){
                sleepTime = 5;
            }

            File file = new File(filePath);
            URL url = null;

            // A missing path or a directory fails before any connection is opened.
            if(file.exists() && file.isFile()){
            }else{
                handler.sendEmptyMessage(UPFAILE);
                setUploadWidth();
                return ;
            }

            long contentLength = file.length();

            url = new URL(urlStr);
            YhLog.LogE("uplaodUrl="+urlStr);

            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");//注意是大写
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setConnectTimeout(5000);//设置超时单位是毫秒
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setUseCaches(false);
            // The body is streamed, not buffered, with a Content-Length equal to the file size. If
            // the bytes written differ from that length, the connection throws.
            httpURLConnection.setFixedLengthStreamingMode(contentLength);


            byte[] bytes = new byte[1024];
            int num = 0;
            long finish = 0;

            fis = new FileInputStream(file);
            os = httpURLConnection.getOutputStream();

            while((num = fis.read(bytes)) != -1) {

                os.write(bytes, 0, num);
                os.flush();

                finish+=num;
                // Progress is reported as a whole percent and as KB sent: 512000 of 1024000 bytes
                // gives 50 and 500.
                double per = finish*1.0/contentLength;
                iFFlyHeightSetPresenter.sendProgress((int) (per*100),(int)finish/1024);

              // An interrupt here throws InterruptedException, which the catch below reports as a
              // failed upload.
              Thread.sleep(sleepTime);
            }

            fis.close();
            os.close();

            // Reading the response code completes the request. Only 200 counts as success; any
            // other code, including other 2xx codes, posts UPFAILE.
            if (httpURLConnection.getResponseCode() == 200) {
                handler.sendEmptyMessage(UPSUCCESS);
            } else {
                handler.sendEmptyMessage(UPFAILE);
            }
            // setUploadWidth runs on every exit path, whether the file was missing, the upload
            // finished or an exception was thrown.
            setUploadWidth();
            httpURLConnection.disconnect();

        } catch (Exception e) {
            YhLog.LogE("e="+e.getMessage());
            e.printStackTrace();
            closeQuietly(fis);
            closeQuietly(os);
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            handler.sendEmptyMessage(UPFAILE);
            setUploadWidth();
        }
    }

    /**
     * Closes a stream while ignoring null and close errors, so cleanup in the catch block cannot
     * throw again.
     */
    private void closeQuietly(Closeable closeable){
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void setUploadWidth(){
        // Only O2Plan_Plus sends this command; every other plan type does nothing here.
        if(GlobalVariable.planType == PlanType.O2Plan_Plus){
            GduApplication.getSingleApp().gduCommunication.setImgSet((byte)6,(byte)1,null);//关闭无线升级
        }
    }

    /**
     * plus设备上传升级文件的函数
     * @param filePath 本地文件的路径
     * @param currentDir  平板上存储上传升级文件的路径
     * @param type  固件类型，升级md5值不同，用来区分固件类型
     */
    public void plusUpload(String filePath, String currentDir, FirmwareType type){

        // Unlike upLoadByCommonPost, a missing file here posts UPFAILE without calling
        // setUploadWidth.
        File file = new File(filePath);
        if(file.exists() && file.isFile()){

        }else{
            handler.sendEmptyMessage(UPFAILE);
            return;
        }
        UpdateUploadUtils updateUploadUtils = new UpdateUploadUtils();
        // The file length is cast to int. O2Plan_ByrdT sends the stored MD5 string for the type,
        // which may be null. Every other plan computes the file's MD5.
        int count = (int) file.length();
        String md5 = null;
        if (GlobalVariable.planType == PlanType.O2Plan_ByrdT) {
            updateUploadUtils.plus_upload_uodate(filePath, currentDir,getStringMD5(type),count, upDateFileCB);
        }else{
            md5 = MD5Util.getFileMD5(file);
            updateUploadUtils.plus_upload_uodate(filePath, currentDir,md5 ,count, upDateFileCB);
        }
    }

    /**
     * Only onEndUpdate acts: UploadOver posts UPSUCCESS and any other result type posts UPFAILE.
     */
    private UsbUpdateFile_Plus.UpDateFileCB upDateFileCB = new UsbUpdateFile_Plus.UpDateFileCB() {
        @Override
        public void onStartUpdate() {

        }

        @Override
        public void onEndUpdate(UsbUpdateFile_Plus.UpdateResultType updateResultType) {
            YhLog.LogE("plus上传成功");
            if (updateResultType==UsbUpdateFile_Plus.UpdateResultType.UploadOver) {
                handler.sendEmptyMessage(UPSUCCESS);
            }else{
                handler.sendEmptyMessage(UPFAILE);
            }
        }

        @Override
        public void onProgressUpdate(int progress) {

        }
    };

    private final int OK = 1;
    private final int FAILE = 2;
    private final int UPFAILE = 3;
    private final int UPSUCCESS = 4;
    private final int RETRYSENDCMD2DRONE = 5;
    /**
     * Incremented on every startUpdateVersion call, retries included, and never reset in this
     * class, so it counts over the object's whole life.
     */
    private byte reTryTime;
    private byte lastUpdateFWType;
    /**
     * Answers the update command itself. A reply of 1 retries only while reTryTime is below 2;
     * since the counter is incremented before sending, the first call gets one retry and the
     * second gets none. A nonzero reply, or a nonzero first content byte, posts FAILE. A clean
     * acknowledgement posts nothing, because success comes from the cycle-ACK callback.
     */
    private SocketCallBack sholdFWUpdateCallback = new SocketCallBack() {
        @Override
        public void callBack(byte b, GduFrame gduFrame) {

            if(reTryTime<2&&b==1){
                handler.sendEmptyMessage(RETRYSENDCMD2DRONE);
            }else if(b!=0|| gduFrame.frame_content[0]!=0){
                handler.sendEmptyMessage(FAILE);
            }
        }
    };

    public void startUpdateVersion(byte lastUpdateFWType){

        YhLog.LogE("startUpdateVersion = "+lastUpdateFWType);

        reTryTime++;
        this.lastUpdateFWType = lastUpdateFWType;

        // A firmware type outside these four cases still increments reTryTime but sends nothing.
        switch (FirmwareType.get(lastUpdateFWType)){
            case FLY_FIRMWARE:
                byte[] md5 = getMD5(FirmwareType.FLY_FIRMWARE);
                // The MD5 may be null here. The cycle ACK registered for 0x63 is answered by
                // sdroneFWUpdateCallback, which reports the final result.
                GduApplication.getSingleApp().gduCommunication.sendUpdateFM(GlobalVariable.bigVersion, GlobalVariable.smallVersion,md5,sholdFWUpdateCallback);
                GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 0x63,sdroneFWUpdateCallback);
                break;

            case CLOUD_FIRMWARE:


                byte[] cloundMD5 = getMD5(FirmwareType.CLOUD_FIRMWARE); //获取哈希值用来升级

                // With no stored gimbal MD5, the overload without a hash is used. The final result
                // comes through the 0x65 cycle ACK.
                if(cloundMD5 == null){
                    GduApplication.getSingleApp().gduCommunication.updateHolder(cloundCallback);
                }else{
                    GduApplication.getSingleApp().gduCommunication.updateHolder(cloundCallback,cloundMD5);
                }

                GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 0x65,sCloundFWUpdateCallback);
                break;
            case BATTER_FIRMWARE:


                byte[] batterMD5 = getMD5(FirmwareType.BATTER_FIRMWARE);

                if(batterMD5 == null){
                    // The battery path registers no cycle ACK, and batteryCallback posts OK
                    // only when the drone answers 0 (done).
                    GduApplication.getSingleApp().gduCommunication.updateBattery(batteryCallback);
                }else{
                    GduApplication.getSingleApp().gduCommunication.updateBattery(batteryCallback,batterMD5);
                }

                break;
            case OTA_FIRMWARE:


                byte[] OTAMD5 = getMD5(FirmwareType.OTA_FIRMWARE);

                if(OTAMD5 != null){
                    GduApplication.getSingleApp().gduCommunication.sendUpdateOTA(GlobalVariable.OTAVersion,OTAMD5,sholdFWUpdateCallback);
                }else{
                    GduApplication.getSingleApp().gduCommunication.sendUpdateOTA(GlobalVariable.OTAVersion,sholdFWUpdateCallback);
                }

                GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 0x6B,sdroneFWUpdateCallback);
                break;
        }

    }

    /**
     * Reports OK only when both the reply byte and the first content byte are 0; anything else
     * reports FAILE.
     */
    private SocketCallBack batteryCallback = new SocketCallBack() {
        @Override
        public void callBack(byte b, GduFrame gduFrame) {
            if(b == 0 && gduFrame.frame_content[0] == 0){
                handler.sendEmptyMessage(OK);
            }else {
                handler.sendEmptyMessage(FAILE);
            }
        }
    };

    /**
     * Shared by the flight and OTA paths through their cycle-ACK registrations; both the reply
     * byte and the first content byte must be 0 for OK.
     */
    private SocketCallBack sdroneFWUpdateCallback = new SocketCallBack() {
        @Override
        public void callBack(byte b, GduFrame gduFrame) {

            YhLog.LogE("升级结果="+b);

            if(b==0 && gduFrame.frame_content[0]==0){
                handler.sendEmptyMessage(OK);
            }else {
                handler.sendEmptyMessage(FAILE);
            }
        }
    };

    /**
     * Posts only failures of the gimbal command. Success is left to sCloundFWUpdateCallback
     * through the cycle ACK.
     */
    private SocketCallBack cloundCallback = new SocketCallBack() {
        @Override
        public void callBack(byte b, GduFrame gduFrame) {
            YhLog.LogE("云台升级指令发送="+b);
            if(b!=0 || gduFrame.frame_content[0]!=0){
                handler.sendEmptyMessage(FAILE);
            }
        }
    };

    /**
     * Takes the first 16 bytes of the stored string's default-charset bytes, without hex-decoding.
     * A null or empty string returns null. A string shorter than 16 bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    private byte[] getMD5(FirmwareType firmwareType){

        String hsaStr = null;

        switch (firmwareType){
            case FLY_FIRMWARE:
                hsaStr = GlobalVariable.flyFirmwareMd5;
                break;
            case CLOUD_FIRMWARE:
                hsaStr = GlobalVariable.gimbalFirmwareMd5;
                break;
            case BATTER_FIRMWARE:
                hsaStr = GlobalVariable.batterFirmwareMd5;
                break;
            case OTA_FIRMWARE:
                hsaStr = GlobalVariable.OTAFirmwareMd5;
                break;
            case AP12_FIRMWARE:
                hsaStr = GlobalVariable.AP12FirmwareMd5;
                break;
        }

        if(TextUtils.isEmpty(hsaStr))
            return null;

        byte[] data = hsaStr.getBytes();
        byte[] md5 = new byte[16];
        for(int i=0; i<16; i++)
            md5[i] = data[i];

        return md5;
    }

    /**
     * Uses the same lookup as getMD5 but returns the whole string, or null when it is null or
     * empty.
     */
    private String getStringMD5(FirmwareType firmwareType){

        String hsaStr = null;

        switch (firmwareType){
            case FLY_FIRMWARE:
                hsaStr = GlobalVariable.flyFirmwareMd5;
                break;
            case CLOUD_FIRMWARE:
                hsaStr = GlobalVariable.gimbalFirmwareMd5;
                break;
            case BATTER_FIRMWARE:
                hsaStr = GlobalVariable.batterFirmwareMd5;
                break;
            case OTA_FIRMWARE:
                hsaStr = GlobalVariable.OTAFirmwareMd5;
                break;
            case AP12_FIRMWARE:
                hsaStr = GlobalVariable.AP12FirmwareMd5;
                break;
        }

        if(TextUtils.isEmpty(hsaStr))
            return null;


        return hsaStr;
    }

    private SocketCallBack sBatterUpdateCallback = new SocketCallBack() {
        @Override
        public void callBack(byte b, GduFrame gduFrame) {
            if(b == 0){
                handler.sendEmptyMessage(OK);
            }else {
                handler.sendEmptyMessage(FAILE);
            }
        }
    };

    /**
     * Receives the 0x65 cycle ACK for gimbal updates; only the reply byte is checked.
     */
    private SocketCallBack sCloundFWUpdateCallback = new SocketCallBack() {
        @Override
        public void callBack(byte b, GduFrame gduFrame) {
            if(b == 0){
                handler.sendEmptyMessage(OK);
            }else {
                handler.sendEmptyMessage(FAILE);
            }
        }
    };


    /**
     * RETRYSENDCMD2DRONE calls startUpdateVersion again, which resends the command, calls
     * addCycleACKCB again and increments reTryTime.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            switch (message.what){

                case OK:
                    iFFlyHeightSetPresenter.sendCommonfSuccess();
                    break;

                case FAILE:
                    iFFlyHeightSetPresenter.sendCommondFaile();
                    break;

                case UPFAILE:
                    iFFlyHeightSetPresenter.uploadFaile();
                    break;

                case UPSUCCESS:
                    iFFlyHeightSetPresenter.uploadSuccess();
                    break;

                case RETRYSENDCMD2DRONE:
                   startUpdateVersion(lastUpdateFWType);
                    break;
            }

            return false;
        }
    });
}
