package com.evralix.server;

/**
 * A worker thread whose loop runs until stopThread() is called (subclasses test isStop).
 */
public class RonThread extends Thread {
    protected volatile boolean isStop;

    public void stopThread() {
        isStop = true;
        interrupt();
    }
}
