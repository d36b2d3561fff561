/*
 * Reads and writes integer and boolean settings in the private "setting" preferences file through
 * one lazily created shared instance. Each call fetches the preferences from
 * GduApplication.context again, so that context must be set before the first use. Writes use
 * apply(), which updates memory at once and saves to disk in the background.
 */
package com.evralix.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.evralix.mvp_view.application.GduApplication;

/**
 * The app's display settings (unit, grid ...), kept in shared preferences.
 */
public class SettingDao {

    /** Display unit: 1 imperial, 2 metric. */
    public static final String Label_Unit = "Label_Unit";

    private static SettingDao single;

    private SettingDao() {
    }

    public static synchronized SettingDao getSingle() {
        if (single == null) {
            single = new SettingDao();
        }
        return single;
    }

    private SharedPreferences sp() {
        return GduApplication.context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /**
     * Returns defValue while the key has no stored value; for example, getIntValue(Label_Unit, 2)
     * gives 2 until a unit has been saved.
     */
    public int getIntValue(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public void saveIntValue(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public void saveBooleanValue(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }
}
