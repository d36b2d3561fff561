package com.evralix.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Number and time formatting for the flight and map screens.
 */
public class StringUtils {

    /** The unit of the map's route distances, which are measured in metres. */
    public static String getUnit() {
        return "m";
    }

    /** The value rounded half-up to one decimal. */
    public static float BigDecimal(double value) {
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).floatValue();
    }

    /** The value rounded half-up to the given number of decimals. */
    public static double BigDecimal(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    /** Seconds as "mm:ss", for example 75 gives "01:15". */
    public static String time2MS(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
