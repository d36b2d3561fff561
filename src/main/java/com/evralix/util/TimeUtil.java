package com.evralix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps for file names and times for display.
 */
public class TimeUtil {

    /** A file-name time stamp for a time in milliseconds, for example "20240131_142501". */
    public static String getTime(long millis) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(millis));
    }

    /** A file-name time stamp for now. */
    public static String getCurrentTimeStr() {
        return getTime(System.currentTimeMillis());
    }

    /** A time stamp in seconds (or milliseconds) shown as "yyyy-MM-dd HH:mm". */
    public static String getTimeStr(long time) {
        long millis = time < 100000000000L ? time * 1000L : time;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /** As getTimeStr(long) for a numeric string; any other text is shown as it is. */
    public static String getTimeStr(String time) {
        if (time == null) {
            return "";
        }
        try {
            return getTimeStr(Long.parseLong(time.trim()));
        } catch (NumberFormatException e) {
            return time;
        }
    }

    /** A recording time in seconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String getTimeStrCount(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
