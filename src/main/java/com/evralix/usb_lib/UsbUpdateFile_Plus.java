package com.evralix.usb_lib;

import com.evralix.gduclient.helper.HttpHelper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Uploads an update file to the O2 Plus drone (its uav.cgi, through the USB link or on Wi-Fi) on
 * its own thread and reports start, progress in percent and the result.
 */
public class UsbUpdateFile_Plus {

    public enum UpdateResultType {
        /** The whole file arrived. */
        UploadOver,
        /** The file is missing or empty. */
        FileErr,
        /** The drone did not take it. */
        UploadFail
    }

    public interface UpDateFileCB {
        void onStartUpdate();

        void onEndUpdate(UpdateResultType updateResultType);

        void onProgressUpdate(int progress);
    }

    private final String filePath;
    private final String remoteDir;
    private final String md5;
    private final UpDateFileCB cb;

    /**
     * @param filePath  the file on the phone
     * @param remoteDir the folder on the drone it goes to
     * @param md5       its hash, checked by the drone (may be null)
     */
    public UsbUpdateFile_Plus(String filePath, String remoteDir, String md5, UpDateFileCB cb) {
        this.filePath = filePath;
        this.remoteDir = remoteDir;
        this.md5 = md5;
        this.cb = cb;
    }

    public void startUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                cb.onStartUpdate();
                cb.onEndUpdate(upload());
            }
        }, "UsbUpdateFile_Plus").start();
    }

    private UpdateResultType upload() {
        File file = new File(filePath);
        if (!file.isFile() || file.length() == 0) {
            return UpdateResultType.FileErr;
        }
        String name = remoteDir == null || remoteDir.length() == 0 ? file.getName() : remoteDir + "/" + file.getName();
        try {
            String url = HttpHelper.droneHttpBase() + "/uav.cgi?fileName=" + URLEncoder.encode(name, "UTF-8").replace("+", "%20") + (md5 == null ? "" : "&md5=" + md5);
            int status = new HttpHelper().postFile(url, file, new HttpHelper.OnProgressListener() {
                private int last = -1;

                @Override
                public void onProgress(long sent, long total) {
                    int percent = (int) (sent * 100 / total);
                    if (percent != last) {
                        last = percent;
                        cb.onProgressUpdate(percent);
                    }
                }
            });
            return status == HttpURLConnection.HTTP_OK ? UpdateResultType.UploadOver : UpdateResultType.UploadFail;
        } catch (IOException e) {
            e.printStackTrace();
            return UpdateResultType.UploadFail;
        }
    }
}
