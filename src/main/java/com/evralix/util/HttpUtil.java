/*
 * Sends GET and form POST requests over HttpURLConnection with a 10 s connect timeout and a 15 s
 * read timeout. A 200 reply is read fully into a UTF-8 string by readBody. The class also reads
 * the server's JSON "error" field and maps the phone's network type to 0, 1 or 2. The two senders
 * fail differently: sendGet swallows I/O errors and returns null, while sendPost passes
 * IOException to the caller and returns "" for a non-200 status. Each request's connection is
 * disconnected in a finally block.
 */
package com.evralix.util;

import android.net.ConnectivityManager;

import com.evralix.mvp_view.application.GduApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP requests with HttpURLConnection. Replies are read as UTF-8 text.
 */
public class HttpUtil {

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    /** GET url; the reply body, or null when the request fails. */
    public static String sendGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readBody(conn.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** POST the params as an url-encoded form; the reply body ("" for a non-200 status). */
    public static String sendPost(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        // A null map sends an empty body. Keys and values are URL-encoded in UTF-8 and joined with
        // '&', and a null value is sent as empty, so a="x y", b=null becomes a=x+y&b=.
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        byte[] body = form.toString().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The fixed length is the encoded byte count, so exactly body.length bytes must be
            // written. All request settings must be made before getOutputStream opens the
            // connection.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            return readBody(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    /** The "error" code of a server reply (0 = success), -1 for an empty reply. */
    public static int httpResultIsOk(String result) throws JSONException {
        if (result == null || result.length() == 0) {
            return -1;
        }
        // Throws JSONException when the reply is not a JSON object or has no integer "error"
        // field.
        return new JSONObject(result).getInt("error");
    }

    /** 1 = Wi-Fi, 2 = mobile data, 0 = no network. */
    public static int getNetworkType() {
        int type = NetWorkUtils.getNetworkType(GduApplication.context);
        if (type == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Any connected type other than Wi-Fi, such as mobile or ethernet, counts as 2.
        if (type == -1) {
            return 0;
        }
        return 2;
    }

    private static String readBody(InputStream in) throws IOException {
        try {
            // The whole body is buffered before decoding, so a multi-byte character split across
            // two reads is not broken. The stream is closed even when a read fails.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
