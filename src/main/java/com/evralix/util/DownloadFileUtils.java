/*
 * Downloads the file at a server key or full URL into the folder given by
 * UpgradeUtils.setPlayTypeFilePath(), on a background thread, and posts the result code to a
 * Handler. initDownload must run before StartDownload, because download reads the url, fileName
 * and handler that it stores. The bytes go to fileName plus ".part" first. They are renamed to
 * fileName only after the whole body is written, so the final name never holds a partial file from
 * this download.
 */
package com.evralix.util;

import android.app.Activity;
import android.os.Handler;

import com.evralix.firmware.UpgradeUtils;
import com.evralix.mvp_view.helper.CommonSetHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one firmware file (the AP12 package) into the current aircraft type's upgrade folder
 * and reports to a handler: CommonSetHelper.DOWN_SUCCESS or DOWN_FAILE.
 */
public class DownloadFileUtils {

    private String url;
    private String fileName;
    private Handler handler;

    public DownloadFileUtils(Activity activity) {
    }

    public void initDownload(String url, String fileName, Handler handler) {
        this.url = url;
        this.fileName = fileName;
        this.handler = handler;
    }

    /** Starts the download on its own thread. */
    public void StartDownload() {
        // The network work runs off the calling thread. The handler gets
        // CommonSetHelper.DOWN_SUCCESS or DOWN_FAILE as the message's what; with a null handler
        // the result is dropped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = download();
                if (handler != null) {
                    handler.sendEmptyMessage(result);
                }
            }
        }).start();
    }

    private int download() {
        File dir = new File(UpgradeUtils.setPlayTypeFilePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File target = new File(dir, fileName);
        File part = new File(dir, fileName + ".part");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // append2URl keeps full http, https or file URLs unchanged and prefixes a bare key
            // with the image host for the current country.
            conn = (HttpURLConnection) new URL(RonStringUtils.append2URl(url)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return CommonSetHelper.DOWN_FAILE;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Closed before the rename so the data is flushed to the part file, and set to null so
            // the finally block does not close it a second time.
            out.close();
            out = null;
            // Any older copy is removed first, so the rename can put the new file in its place.
            if (target.exists()) {
                target.delete();
            }
            return part.renameTo(target) ? CommonSetHelper.DOWN_SUCCESS : CommonSetHelper.DOWN_FAILE;
        } catch (IOException e) {
            e.printStackTrace();
            return CommonSetHelper.DOWN_FAILE;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
            // Removes a leftover part file when no target is left, as after a read error or a
            // failed rename. After a successful rename the part file no longer exists, so nothing
            // is deleted.
            if (part.exists() && !target.exists()) {
                part.delete();
            }
        }
    }
}
