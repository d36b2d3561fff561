package com.evralix.mvp_view.helper.RealControlHelper;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.socket.GduCommunication;

/**
 * Image surround (circling a tracked target): between start and stop, the direction and speed
 * from the surround slider go to the drone every 200 ms.
 */
public class SurrondImgHelper {

    /** Surround speed frame to the flight controller: content direction (1 clockwise, 0 anticlockwise) and speed as a little-endian short. */
    private static final byte CMD_SURROND_SPEED = 0x3A;
    private static final long PERIOD_MS = 200;

    private volatile boolean clockwise;
    private volatile short speed;
    private volatile boolean running;
    private Thread thread;

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        thread = new Thread("SurrondImgHelper") {
            @Override
            public void run() {
                while (running) {
                    GduApplication.getSingleApp().gduCommunication.getGduSocket().sendMsg(null, CMD_SURROND_SPEED, GduCommunication.TO_FLY,
                            (byte) (clockwise ? 1 : 0), (byte) (speed & 0xFF), (byte) ((speed >> 8) & 0xFF));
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

    public synchronized void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    /** speed 0..500 from the slider's distance to its centre. */
    public void updateArgs(boolean clockwise, short speed) {
        this.clockwise = clockwise;
        this.speed = speed;
    }
}
