/* Stand-in for the TuSDK video SDK (not served by any registry): usage statistics for the vendor; nothing is collected or sent. */
package org.lasque.tusdk.core.secret;

public class StatisticsManger {
    public static void appendComponent(long componentId) {
    }
}
