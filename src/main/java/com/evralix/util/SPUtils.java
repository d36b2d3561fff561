/*
 * Stores and reads the app's settings in one private SharedPreferences file. put picks the typed
 * setter from the value's runtime class, and each getter reads with a fixed or given default. A
 * key must be read with the getter that matches the type it was stored as, because
 * SharedPreferences throws ClassCastException on a type mismatch.
 */
package com.evralix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's small settings store (one SharedPreferences file). Missing keys read as false, "", 0.
 */
public class SPUtils {

    public static final String FILE_NAME = "phonedrone_settings";

    public static final String TEXT_MODE = "text_mode";
    public static final String TestServerMode = "test_server_mode";
    public static final String ScreenOrientationIsOpen = "screen_orientation_is_open";
    public static final String CONTROLMODEL = "control_model";
    public static final String REMANDMODEL = "remand_model";
    /** 1 = normal map, 2 = satellite map, 0 = not chosen yet. */
    public static final String MAPTYPE = "map_type";
    public static final String ZORRO_DELAY = "zorro_delay";

    public SPUtils() {
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Stores a String, Boolean or number under key; null removes the key. */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float || value instanceof Double) {
            editor.putFloat(key, ((Number) value).floatValue());
        } else if (value instanceof Number) {
            editor.putInt(key, ((Number) value).intValue());
        } else {
            // Any other object is stored as its toString text and must be read back with
            // getString.
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after put already sees the new value.
        editor.apply();
    }

    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    /** Reads a boolean that defaults to true (switches that are on until turned off). */
    public static boolean getTrueBoolean(Context context, String key) {
        return sp(context).getBoolean(key, true);
    }

    /**
     * Behaves the same as getBoolean: a missing key reads as false.
     */
    public static boolean getFalseBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static boolean getCustomBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key) {
        return sp(context).getInt(key, 0);
    }
}
