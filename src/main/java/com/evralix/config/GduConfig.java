package com.evralix.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.util.Locale;

/**
 * Folders of the app on external storage, preference keys and media types.
 */
public class GduConfig {

    /** The app's folder on external storage; the names below are folders inside it. */
    public static final String BaseDirectory =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/gdu/phoneDrone";

    /** Photos saved on the phone. */
    public static final String ImageFileName = "Image";
    /** Videos saved on the phone. */
    public static final String MediaFileName = "Video";
    /** Downloaded images and files kept as a cache. */
    public static final String CacheFileName = "Cache";
    public static final String TempFileName = "Temp";
    public static final String ImageTempFileName = "ImageTemp";
    public static final String VideoTempFileName = "VideoTemp";
    /** Videos cached while flying and the default videos. */
    public static final String VideoLocalCache = "VideoCache";
    /** Joined videos. */
    public static final String ViedoMerge = "VideoMerge";
    /** Pictures saved from the community. */
    public static final String ImageDownlaod = "ImageDownload";
    public static final String MusicDirectiry = "Music";
    /** Flight logs of the drone. */
    public static final String DroneFlogFile = "DroneLog";
    /** Firmware packages, one sub-folder per drone kind. */
    public static final String UpgradePackage = "UpgradePackage";
    public static final String Upgrade_2Dot4 = "2.4G";
    public static final String Upgrade_5Dot8 = "5.8G";
    public static final String Upgrade_O2Plus = "O2Plus";
    public static final String Upgrade_O2X = "O2X";
    public static final String Upgrade_OTher = "Other";

    // ---- preference keys ----
    public static final String FLY_VERSION = "fly_version";
    public static final String CLOUND_VERSION = "clound_version";
    public static final String BATTERY_VERSION = "battery_version";
    public static final String OTA_VERSION = "ota_version";
    public static final String AP12_VERSION = "ap12_version";
    public static final String NFZ_VERSION = "nfz_version";
    public static final String NFZ_VERSION_CODE = "nfz_version_code";
    /** The user's country as "code|name". */
    public static final String CODE_COUNTRY = "code_country";
    public static final String COUNTRY_NAME = "country_name";
    /** City and country found by AMap. */
    public static final String GD_CITY = "gd_city";
    public static final String GD_COUNTRY = "gd_country";
    /** City and country found by Google. */
    public static final String GOOGLE_CITY = "google_city";
    public static final String GOOGLE_COUNTRY = "google_country";
    /** True when the account data must be read again from the server. */
    public static final String REFRESH = "refresh";
    /** Intent extra: the phone's location could not be found. */
    public static final String LOCATED_FAILED = "located_failed";

    // ---- media types ----
    public static final int Type_IMAGE = 1;
    public static final int Type_MEDIA = 2;

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the phone's language is Chinese. */
    public static boolean isCN() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
