package com.evralix.util.logs;

import android.util.Log;

/**
 * Log output with the caller's own tag.
 */
public class BBLog {

    public static void LogI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, msg);
    }
}
