/* Stand-in for the TuSDK video SDK (not served by any registry): a moment in time for measuring durations. */
package org.lasque.tusdk.core.utils;

public class TuSdkDate {
    private final long millis = System.currentTimeMillis();

    public static TuSdkDate create() {
        return new TuSdkDate();
    }

    /** Milliseconds from this moment to now. */
    public long diffOfMillis() {
        return System.currentTimeMillis() - millis;
    }
}
