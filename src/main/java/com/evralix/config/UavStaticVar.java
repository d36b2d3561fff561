package com.evralix.config;

/**
 * App settings and facts gathered at start-up (device, language, app version) and the values
 * the flight screens share.
 */
public class UavStaticVar {

    // ---- device and app ----
    public static String CountryType = "";
    /** Language sent to the server: "cn" for Chinese, otherwise the locale's language code. */
    public static String LanguageType = "";
    public static String AppVersions = "";
    public static String Android_Version = "";
    public static String Android_Device_Model = "";
    public static String Device_id = "";
    public static String MobileUUid = "";
    public static boolean isHasNavigationBar;
    public static int screenWidth;
    public static boolean isOpen3G;

    // ---- app update ----
    public static String RemoteVersions = "";
    public static int RemoteVersionsCode;
    public static String RemoteVersion_Download_url = "";
    public static String RemoteVersionName = "";
    public static String RemoteVersionLog = "";
    public static boolean isDownloading;

    // ---- modes ----
    /** Test mode: shows the raw values and skips the connection checks. */
    public static boolean isOpenTextEnvironment;
    public static boolean isOpenVoiceControl;
    public static boolean isOpenVideoLive;

    // ---- map ----
    public static boolean isAmap = true;
    public static boolean isSwitchMap;
    public static boolean SetMapStyle;
    public static boolean isDisplayFlightTrack = true;
    /** Height of the planned route in m. */
    public static int Pf_FlightHei = 20;

    // ---- flight record ----
    public static int MaxDistance;
    public static int MaxHeight;
}
