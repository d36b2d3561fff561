package com.evralix.util;

/**
 * Guards against double taps.
 */
public class FucUtil {

    private static final long MIN_INTERVAL = 800;
    private static long lastClickTime;

    /** True when this tap follows the last one within 800 ms. */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < MIN_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
