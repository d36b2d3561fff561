package com.evralix.mvp_view.helper.RealControlHelper;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.socket.GduCommunication;

/**
 * Flies the drone from the on-screen sticks. While a stick is off centre, the four stick values
 * (roll, pitch, throttle, yaw, each -100..100) go to the drone every 50 ms; one centred frame
 * follows when both sticks are let go.
 */
public class O2ControlHelper {

    /** Stick frame to the flight controller: content roll, pitch, throttle, yaw. */
    private static final byte CMD_STICKS = 0x0B;
    private static final long PERIOD_MS = 50;

    private volatile byte roll;
    private volatile byte pitch;
    private volatile byte throttle;
    private volatile byte yaw;
    private volatile boolean running;
    private boolean sentCentre = true;
    private Thread thread;

    public synchronized void starRun() {
        if (running) {
            return;
        }
        running = true;
        thread = new Thread("O2ControlHelper") {
            @Override
            public void run() {
                while (running) {
                    boolean centred = roll == 0 && pitch == 0 && throttle == 0 && yaw == 0;
                    if (!centred || !sentCentre) {
                        send();
                        sentCentre = centred;
                    }
                    try {
                        Thread.sleep(PERIOD_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        thread.start();
    }

    public synchronized void stopRun() {
        running = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    /** Left stick: x turns (yaw), y climbs or sinks (throttle). */
    public void setLeftStick(int x, int y) {
        yaw = (byte) x;
        throttle = (byte) y;
    }

    /** Right stick: x slides sideways (roll), y flies forward or back (pitch). */
    public void setRightStick(int x, int y) {
        roll = (byte) x;
        pitch = (byte) y;
    }

    private void send() {
        GduApplication.getSingleApp().gduCommunication.getGduSocket()
                .sendMsg(null, CMD_STICKS, GduCommunication.TO_FLY, roll, pitch, throttle, yaw);
    }
}
