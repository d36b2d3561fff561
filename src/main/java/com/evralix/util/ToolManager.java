package com.evralix.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.evralix.config.GlobalVariable;
import com.evralix.config.WebUrlConfig;
import com.evralix.drone.PlanType;
import com.evralix.mvp_view.application.GduApplication;

import java.util.Locale;

/**
 * Assorted app and device helpers: version, screen, navigation bar, vibration, server switch.
 */
public class ToolManager {

    /**
     * The two back ends SwitchAppEnvironment chooses between. The normal one is the BASEURL
     * configured when the app first switches; the test one falls back to it until it is set.
     */
    public static volatile String normalServerUrl;
    public static volatile String testServerUrl;

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The full display height in pixels, navigation bar included. */
    public static int getHasVirtualKey(WindowManager windowManager) {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return res.getBoolean(id);
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    /** Hides the navigation and status bars of the window until the user swipes them back. */
    public static void setHideVirtualKey(Window window) {
        if (window == null) {
            return;
        }
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** The real size of the display (in the current orientation). */
    public static DisplayMetrics getScreenWidth2Height(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    /** Points the app at the test server or at the normal one. */
    public static void SwitchAppEnvironment(boolean isTest) {
        if (normalServerUrl == null) {
            normalServerUrl = WebUrlConfig.BASEURL;
        }
        String test = testServerUrl != null ? testServerUrl : normalServerUrl;
        WebUrlConfig.BASEURL = isTest ? test : normalServerUrl;
    }

    /** A short buzz as touch feedback. */
    public static void VibratoSet(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(100);
        }
    }

    /** The 5.8G aircraft carries its picture over Wi-Fi. */
    public static boolean isWifiVersionDrone() {
        return GlobalVariable.planType == PlanType.O2Plan_5_8G;
    }

    /** Restores the aircraft type of the last connection into GlobalVariable.planType. */
    public static PlanType getPlayType() {
        int key = SPUtils.getInt(GduApplication.context, "user_last_plantype");
        GlobalVariable.planType = PlanType.get(key);
        return GlobalVariable.planType;
    }

    public static boolean isZh() {
        return CountryUtils.isZh();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static boolean isPhone(String phone) {
        return Validator.isMobile(phone);
    }

    public static boolean isEmail(String email) {
        return Validator.isEmail(email);
    }

    /** The SSID of the Wi-Fi network the phone is on, without quotes; "" when there is none. */
    public static String getConnectWifiSsid() {
        WifiManager wifiManager = (WifiManager) GduApplication.context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null || "<unknown ssid>".equals(info.getSSID())) {
            return "";
        }
        return info.getSSID().replace("\"", "");
    }

    /** True when the text holds characters a topic title may not use (emoji and other symbols outside the BMP). */
    public static boolean checkMessageContainIllegal(String message) {
        return RonStringUtils.containsEmoji(message);
    }
}
