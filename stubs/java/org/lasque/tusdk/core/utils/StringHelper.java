/* Stand-in for the TuSDK video SDK (not served by any registry): small string checks and a time-stamp name. */
package org.lasque.tusdk.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringHelper {
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotBlank(String value) {
        return value != null && value.trim().length() > 0;
    }

    /** The current time as yyyyMMddHHmmssSSS, used in output file names. */
    public static String timeStampString() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }
}
