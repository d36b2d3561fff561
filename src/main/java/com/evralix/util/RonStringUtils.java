package com.evralix.util;

import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.WebUrlConfig;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String helpers: server file URLs, topic pages, video covers, durations, distances, versions
 * and input checks.
 */
public class RonStringUtils {

    private static final double FEET_PER_METRE = 3.2808399;
    /** Symbols a nickname may not contain. */
    private static final Pattern ILLEGAL_NAME = Pattern.compile(
            "[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?\\\\\"！￥…（）—【】‘’；：”“。，、？]");
    /** A Wi-Fi name may hold only letters, digits, '-' and '_'. */
    private static final Pattern WIFI_NAME = Pattern.compile("^[A-Za-z0-9_-]+$");

    /** The download URL of a file the server stores under key; full URLs are kept as they are. */
    public static String append2URl(String key) {
        if (key == null) {
            return "";
        }
        if (key.startsWith("http://") || key.startsWith("https://") || key.startsWith("file://")) {
            return key;
        }
        String host = CountryUtils.isZh() ? WebUrlConfig.China_imgURL : WebUrlConfig.NoChina_imgURL;
        return host + (key.startsWith("/") ? key.substring(1) : key);
    }

    /** The web page of a topic. */
    public static String createHtmlUrl(long topicId) {
        return WebUrlConfig.Html5Topic + topicId;
    }

    /** The path of the cover picture made for a video (given by its path or name, with or without ".mp4"). */
    public static String createVideoThumbnailName(String video) {
        String name = new File(video).getName();
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".mp4") || lower.endsWith(".mov")) {
            name = name.substring(0, name.length() - 4);
        }
        return GduConfig.BaseDirectory + "/" + GduConfig.CacheFileName + "/VideoCover/" + name + ".jpg";
    }

    /** Seconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String duration2Str(int seconds) {
        return TimeUtil.getTimeStrCount(seconds);
    }

    /** A distance in metres, in feet when the imperial unit is chosen, formatted with df. */
    public static String disValue2String(DecimalFormat df, double metres) {
        double value = GlobalVariable.showAsInch ? metres * FEET_PER_METRE : metres;
        return df.format(value);
    }

    /**
     * A system (OTA) version for display. The aircraft gives it as a time in seconds, shown as its
     * date, for example "20200913"; offsetSeconds is added first. Other text is shown unchanged.
     */
    public static String otaVerson2ShowVersion(String version, long offsetSeconds) {
        if (version == null) {
            return "";
        }
        try {
            long seconds = Long.parseLong(version.trim()) + offsetSeconds;
            return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(seconds * 1000L));
        } catch (NumberFormatException e) {
            return version;
        }
    }

    /** A Unix time in seconds as "yyyyMMddHHmm", for file names. */
    public static String SwitchTimestamp_ymdhm(long seconds) {
        return new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date(seconds * 1000L));
    }

    /**
     * The message for a request result: string resource "Error_" + code for a server error code,
     * the no-network message for -1 (no connection), 0 for success or a code without a message.
     */
    public static int getErrorCodeStrRes(int errorCode) {
        if (errorCode == 0) {
            return 0;
        }
        if (errorCode == WebUrlConfig.Code_ConnErr) {
            return R.string.global_no_network;
        }
        return GduApplication.context.getResources().getIdentifier("Error_" + errorCode, "string",
                GduApplication.context.getPackageName());
    }

    /** True when a Wi-Fi name holds anything but letters, digits, '-' and '_'. */
    public static boolean checkWifiIllegal(String wifiName) {
        return wifiName == null || !WIFI_NAME.matcher(wifiName).matches();
    }

    /** True when a nickname holds symbols or emoji. */
    public static boolean checkStrContainIllegal(String text) {
        return text != null && (ILLEGAL_NAME.matcher(text).find() || containsEmoji(text));
    }

    /** True when the text holds characters outside the basic plane (emoji and the like). */
    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.isSurrogate(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
