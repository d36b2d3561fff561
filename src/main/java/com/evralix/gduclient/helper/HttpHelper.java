package com.evralix.gduclient.helper;

import com.evralix.config.GlobalVariable;
import com.evralix.config.WebUrlConfig;
import com.evralix.server.WifiConnConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP requests to the Wi-Fi module and the file hosts.
 */
public class HttpHelper {
    private static final int TIMEOUT = 5000;
    /** Port of the drone's HTTP server behind the remote controller's USB link. */
    public static final int DRONE_USB_HTTP_PORT = 7068;

    public interface OnProgressListener {
        void onProgress(long sent, long total);
    }

    /** The drone's HTTP server (uav.cgi): through the USB link or on the drone's Wi-Fi. */
    public static String droneHttpBase() {
        if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
            return "http://" + WifiConnConfig.ipAddr_MG03_USB + ":" + DRONE_USB_HTTP_PORT;
        }
        return WebUrlConfig.DRONE_URL;
    }

    /** POSTs the file as the request body; returns the HTTP status. */
    public int postFile(String url, File file, OnProgressListener listener) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        long total = file.length();
        conn.setFixedLengthStreamingMode(total);
        try {
            InputStream in = new FileInputStream(file);
            OutputStream out;
            try {
                out = conn.getOutputStream();
            } catch (IOException e) {
                in.close();
                throw e;
            }
            byte[] buf = new byte[4096];
            long sent = 0;
            int n;
            try {
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    sent += n;
                    if (listener != null) {
                        listener.onProgress(sent, total);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            return conn.getResponseCode();
        } finally {
            conn.disconnect();
        }
    }

    /** GET; returns the body of a 200 answer, or null for another status. */
    public String doGet(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /** Size in bytes of the file at url (HEAD request), or 0 when the host does not say. */
    public int getFileSize(String url) throws IOException {
        if (url == null || url.length() == 0) {
            return 0;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod("HEAD");
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return 0;
            }
            return Math.max(0, conn.getContentLength());
        } finally {
            conn.disconnect();
        }
    }
}
