package com.evralix.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number formatting and comparison of version numbers written as decimals ("1.5", "0.07").
 */
public class FormatDigitalUtil {

    /** The value rounded half-up to the given number of decimals, for example (3.14159, 1) gives "3.1". */
    public static String formatDigital(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /** 1 when a is greater than b, 0 when equal, -1 when smaller, comparing them as decimals. */
    public static int compareDoubleStr(String a, String b) {
        return Integer.signum(new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim())));
    }

    /** True when newVersion is a step up from currentVersion. */
    public static boolean judge2DoubleNumIsStep(String newVersion, String currentVersion) {
        return compareDoubleStr(newVersion, currentVersion) == 1;
    }
}
