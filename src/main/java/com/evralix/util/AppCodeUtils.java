package com.evralix.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The app version and the installation id that the login request carries.
 */
public class AppCodeUtils {

    public static String getVersion(Context context) {
        return ToolManager.getVersionName(context);
    }

    /** The device's ANDROID_ID, which stays the same for this app on this device. */
    public static String getDeviceCode(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
