/*
 * Each showMsg call is posted to the main looper, so the repeat check, the pause flag and the
 * toast fields are used there. Before showing a new toast it cancels the previous one. onPause and
 * onDestroy set the pause flag and cancel the toast; onDestroy also drops queued messages.
 * onResume clears the flag.
 */
package com.evralix.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * The flight screen's message toast. Messages may come from any thread; one repeated within
 * 2.5 s is not shown again, and nothing is shown while the screen is paused.
 */
public class RonToast {

    private static final long REPEAT_GAP = 2500;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Toast toast;
    private boolean paused;
    private String lastMsg;
    private long lastTime;

    public RonToast(Context context) {
        // Holds the application context, so the toast keeps no reference to a screen.
        this.context = context.getApplicationContext();
    }

    public void showMsg(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                // lastTime changes only when a toast is shown. The same text shown at 1000 ms and
                // sent again at 3000 ms is skipped (gap 2000), but sent at 3600 ms it is shown.
                if (paused || msg == null || (msg.equals(lastMsg) && now - lastTime < REPEAT_GAP)) {
                    return;
                }
                lastMsg = msg;
                lastTime = now;
                if (toast != null) {
                    // Cancels the previous toast so the new text replaces it at once rather than
                    // waiting behind it.
                    toast.cancel();
                }
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
        cancel();
    }

    public void onDestroy() {
        paused = true;
        // Drops messages posted but not yet run.
        handler.removeCallbacksAndMessages(null);
        cancel();
    }

    private void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
