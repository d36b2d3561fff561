package com.evralix.util;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time zone helpers.
 */
public class DateUtil {

    /** The phone's current offset from GMT, written like "GMT+08:00". */
    public static String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        int offsetMinutes = tz.getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }
}
