/*
 * Sends one file and its form fields as a hand-built multipart/form-data POST over
 * HttpURLConnection: one part per field, then the file part streamed in 8 KB chunks, then the
 * closing delimiter. Only an HTTP 200 answer is read, and it is parsed as JSON. Any other status,
 * an I/O failure or an answer that is not JSON returns null, which ServerApi.errorOf turns into -1
 * for callers such as PersonDetailBiz.uploadHead. Once opened, the connection is disconnected in
 * the finally block on every path.
 */
package com.evralix.mvp_biz;

import com.evralix.config.WebUrlConfig;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one file with form fields to the back end as multipart/form-data (field
 * WebUrlConfig.uploadfile). The answer follows ServerApi's convention. Runs on the calling thread.
 */
public class FileUploadBiz {

    private static final String BOUNDARY = "----GduFormBoundary7MA4YWxkTrZu0gW";
    /**
     * The same 15000 ms bounds both connecting and each read, so a stalled server ends the call
     * instead of blocking the calling thread indefinitely.
     */
    private static final int TIMEOUT = 15000;

    /** Returns the parsed answer, or null when the upload failed. */
    public static JSONObject upload(String path, Map<String, String> params, File file) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(WebUrlConfig.BASEURL + path).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            // The boundary named in this header must be the one written between the parts, or the
            // server cannot split the body.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // Each form field becomes its own part, with its name and value written as UTF-8.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                out.write(("--" + BOUNDARY + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                        + entry.getValue() + "\r\n").getBytes("UTF-8"));
            }
            // The file part carries the file's own name, and its raw bytes follow the blank line.
            out.write(("--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + WebUrlConfig.uploadfile
                    + "\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // A missing file throws FileNotFoundException, an IOException, which is caught below
            // so the method returns null; the inner finally closes the stream even if a read
            // fails.
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            try {
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            // The CRLF ends the file bytes, and the trailing "--" marks the last part.
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.flush();
            out.close();

            // This call sends the request and waits for the status; for a non-200 status the body
            // is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream answerIn = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // Collects the whole answer before decoding it, so a UTF-8 character split across two
            // reads still decodes correctly.
            while ((len = answerIn.read(buffer)) != -1) {
                answer.write(buffer, 0, len);
            }
            answerIn.close();
            return new JSONObject(answer.toString("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }
}
