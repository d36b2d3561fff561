/* Stand-in for the TuSDK video SDK (not served by any registry): posts work to the main thread or a new thread. */
package org.lasque.tusdk.core.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadHelper {
    private static Handler mainHandler;

    public static synchronized void post(Runnable runnable) {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }

    public static void runThread(Runnable runnable) {
        new Thread(runnable).start();
    }

    public static boolean isInterrupted() {
        return Thread.currentThread().isInterrupted();
    }
}
