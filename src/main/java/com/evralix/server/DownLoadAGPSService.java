/*
 * Runs one of three file jobs chosen by the type string given to the constructor; an unknown type
 * does nothing. A download goes through an HttpURLConnection into a ".part" file that is renamed
 * into place only when the copy completes. An upload posts a temp-folder file to the drone's HTTP
 * endpoint and then sends CMD_AGPS_FILE with the file kind over the drone socket. The socket
 * callback, not run(), records the final AGPS state or posts the no-fly-zone result, so that
 * outcome arrives after run() has returned.
 */
package com.evralix.server;

import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.WebUrlConfig;
import com.evralix.event.EventNoFlyZoneUpload;
import com.evralix.gduclient.helper.HttpHelper;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.socket.GduCommunication;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One AGPS job on its own thread. "download": fetches the AGPS data from the app server into the
 * temp folder. "upload": sends that file to the drone and tells it. "uploadArea": sends the
 * no-fly-zone file (temp folder, "nfz") to the drone, tells it and posts the result (EventNoFlyZoneUpload).
 * GlobalVariable.testAgps keeps the AGPS result: 0 command not sent, 1 valid, 2 download failed,
 * 3 upload failed, 5 the drone refused or did not answer.
 */
public class DownLoadAGPSService extends Thread {
    public static final String DOWNLOAD = "download";
    public static final String UPLOAD = "upload";
    public static final String UPLOAD_AREA = "uploadArea";
    /** App server path of the AGPS data. */
    public static final String AGPS_PATH = "/api/other/agps";
    public static final String AGPS_FILE = "agps.dat";
    public static final String NFZ_FILE = "nfz";
    /**
     * Kind byte sent with CMD_AGPS_FILE so the drone can tell which file it received.
     */
    private static final byte FILE_AGPS = 1;
    private static final byte FILE_NFZ = 2;

    private final String type;

    public DownLoadAGPSService(String type) {
        super("DownLoadAGPSService-" + type);
        this.type = type;
    }

    private static File tempFile(String name) {
        return new File(GduConfig.BaseDirectory + File.separator + GduConfig.TempFileName, name);
    }

    @Override
    public void run() {
        if (DOWNLOAD.equals(type)) {
            // A successful download leaves testAgps untouched; only a failure writes 2.
            if (!download(WebUrlConfig.BASEURL + AGPS_PATH, tempFile(AGPS_FILE))) {
                GlobalVariable.testAgps = 2;
            }
        } else if (UPLOAD.equals(type)) {
            if (!uploadToDrone(tempFile(AGPS_FILE))) {
                // No command is sent after a failed upload, so testAgps stays at 3.
                GlobalVariable.testAgps = 3;
                return;
            }
            tellDrone(FILE_AGPS, true);
        } else if (UPLOAD_AREA.equals(type)) {
            if (uploadToDrone(tempFile(NFZ_FILE))) {
                tellDrone(FILE_NFZ, false);
            } else {
                // 0 in EventNoFlyZoneUpload is the failure value, the same one the socket callback
                // posts for a non-zero code.
                EventBus.getDefault().post(new EventNoFlyZoneUpload(0));
            }
        }
    }

    private boolean download(String url, File target) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Each connect and each read waits at most 10 s, so an unresponsive server cannot
            // stall the thread indefinitely.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                target.getParentFile().mkdirs();
                // Data is written to a sibling ".part" file so the target is replaced only by a
                // finished copy.
                File part = new File(target.getPath() + ".part");
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(part);
                byte[] buf = new byte[4096];
                int n;
                try {
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                    out.close();
                }
                // A false from renameTo counts as a failed download, just like an HTTP error.
                return part.renameTo(target);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean uploadToDrone(File file) {
        // A missing file counts as a failed upload, and no request is made.
        if (!file.isFile()) {
            return false;
        }
        try {
            String url = HttpHelper.droneHttpBase() + "/uav.cgi?fileName=" + file.getName();
            // Only HTTP 200 from the drone counts as success; any other status returns false.
            return new HttpHelper().postFile(url, file, null) == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void tellDrone(byte fileType, final boolean isAgps) {
        GduApplication.getSingleApp().gduCommunication.getGduSocket().sendMsg(new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame frame) {
                if (!isAgps) {
                    // NoFlyZoneHelper takes the zones as current once the drone has them
                    EventBus.getDefault().post(new EventNoFlyZoneUpload(code == 0 ? 1 : 0));
                    return;
                }
                // Codes -4 and -2 are recorded as 0, the command-not-sent state.
                if (code == -4 || code == -2) {
                    GlobalVariable.testAgps = 0;
                } else if (code == 0 && (frame.frame_content.length == 0 || frame.frame_content[0] == 0)) {
                    GlobalVariable.testAgps = 1;
                } else {
                    GlobalVariable.testAgps = 5;
                }
            }
        }, GduCommunication.CMD_AGPS_FILE, GduCommunication.TO_SYSTEM, fileType);
    }
}
