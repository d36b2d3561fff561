package com.evralix.util.logs;

import android.util.Log;

/**
 * Log output of the drone link and flight screen, under the tag "RonLog".
 */
public class RonLog {

    private static final String TAG = "RonLog";

    public static void LogD(String msg) {
        Log.d(TAG, msg);
    }

    public static void LogI(String msg) {
        Log.i(TAG, msg);
    }

    public static void LogW(String msg) {
        Log.w(TAG, msg);
    }

    public static void LogE(String msg) {
        Log.e(TAG, msg);
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** Logs the first length bytes of data as hex. */
    public static void LogData(byte[] data, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length && i < data.length; i++) {
            sb.append(String.format("%02X ", data[i]));
        }
        Log.d(TAG, sb.toString());
    }
}
