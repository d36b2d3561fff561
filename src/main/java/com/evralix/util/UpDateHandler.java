package com.evralix.util;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main thread, shared by the flight screen's listeners.
 */
public class UpDateHandler extends Handler {

    private static UpDateHandler instance;

    private UpDateHandler() {
        super(Looper.getMainLooper());
    }

    public static synchronized UpDateHandler getInstance() {
        if (instance == null) {
            instance = new UpDateHandler();
        }
        return instance;
    }
}
