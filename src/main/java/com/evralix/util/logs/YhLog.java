package com.evralix.util.logs;

import android.util.Log;

/**
 * Log output of the media and firmware code, under the tag "YhLog".
 */
public class YhLog {

    private static final String TAG = "YhLog";

    public static void LogE(String msg) {
        Log.e(TAG, msg);
    }
}
