/*
 * Shows a dialog listing the drone state read from GlobalVariable and the GduUDPSocket counters,
 * and rewrites that text once a second on the main thread. showDialog builds a scrolling TextView
 * inside an AlertDialog, shows it, and then runs the refresh Runnable at once. That Runnable
 * queues itself again through the Handler only while the dialog is showing, so the loop ends on
 * the first tick after the dialog is dismissed.
 */
package com.evralix.test;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evralix.config.GlobalVariable;
import com.evralix.socket.GduUDPSocket;

/**
 * Test dialog listing what the app currently knows about the drone, refreshed every second while
 * it is shown.
 */
public class DialogShowDroneInfo {
    private static final long REFRESH_MS = 1000;

    private AlertDialog dialog;
    private TextView textView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // The check comes before textView is touched, so a tick that arrives after dismissal
            // keeps the old text and queues nothing more.
            if (dialog != null && dialog.isShowing()) {
                textView.setText(droneInfo());
                handler.postDelayed(this, REFRESH_MS);
            }
        }
    };

    public void showDialog(Context context) {
        // A second call while the dialog is open returns here, so there is only one dialog and one
        // refresh loop at a time.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        textView = new TextView(context);
        // Turns 16 density-independent pixels into physical pixels: at density 2.0 the padding is
        // 32 px on each side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(textView);
        dialog = new AlertDialog.Builder(context)
                .setTitle("Drone info")
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
        // Drops any tick still queued from an earlier dialog before the new loop starts, so two
        // loops never run side by side and refresh twice a second.
        handler.removeCallbacks(refresh);
        refresh.run();
    }

    /**
     * Reads the shared static fields each time it is called. Java string concatenation prints a
     * null field as "null".
     */
    static String droneInfo() {
        return "connection: " + GlobalVariable.connStateEnum
                + "\nplan type: " + GlobalVariable.planType
                + "\nSN: " + GlobalVariable.SN
                + "\nprotocol version: " + GlobalVariable.protocalVersion
                + "\nheartbeat pps/sps: " + GlobalVariable.heartPpsSps
                + "\nself check: " + GlobalVariable.CheckSelfResult_C
                + "\nalgorithms open: " + GlobalVariable.AlgOpenType
                + "\nlocked: " + GlobalVariable.planeHadLock
                + "\nfly state: " + GlobalVariable.droneFlyState
                + "\nback state: " + GlobalVariable.backState
                + "\ndrone battery: " + GlobalVariable.power_drone
                + "\nremote battery: " + GlobalVariable.power_rc
                + "\ntemperature: " + GlobalVariable.DroneTemp
                + "\nGPS: " + GlobalVariable.GPS_Lat + ", " + GlobalVariable.GPS_Lon
                + "\nheight: " + GlobalVariable.height_drone
                + "\ndistance: " + GlobalVariable.flyDistance
                + "\ngimbal: " + GlobalVariable.gimbalType + " v" + GlobalVariable.gimbelVersion
                + "\ngimbal yaw/roll/pitch: " + GlobalVariable.HolderYAW + " / " + GlobalVariable.HolderRoll
                + " / " + GlobalVariable.HolderPitch
                + "\nframes received / heartbeats sent: " + GduUDPSocket.receiverNum + " / " + GduUDPSocket.sendNUM;
    }
}
