package com.solrania.tusker.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrania.tusker.MyApplication;
import com.solrania.tusker.model.response.PermissionResponse;

/**
 * App settings and sync state in the "config_setting" preferences file. Missing keys read as
 * false, 0 and 0f, except longs, which read as 1: callers take 1 as "never downloaded" for
 * download times and as "no fix" for the latitude/longitude bits.
 */
public class ConfigPreference {
    private static final String PREF_NAME = "config_setting";
    private static final long DEFAULT_LONG = 1L;
    private static final String PERMISSION = "permission";
    private static final String SCROLL_POSITION = "scrollPosition";
    private static ConfigPreference configPreference;

    public static synchronized ConfigPreference getInstance() {
        if (configPreference == null) {
            configPreference = new ConfigPreference();
        }
        return configPreference;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolValue(Context context, String key) {
        return getBoolValue(context, key, false);
    }

    public boolean getBoolValue(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public void saveBoolValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public int getIntValue(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public void saveIntValue(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public long getLongValue(Context context, String key) {
        return prefs(context).getLong(key, DEFAULT_LONG);
    }

    public void saveLongValue(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public float getFloatValue(Context context, String key) {
        return prefs(context).getFloat(key, 0f);
    }

    public void saveFloatValue(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    /**
     * The user's role holds a permission (a non-zero value) in the last permission download;
     * this grants the order reference numbers.
     */
    public void savePermission(PermissionResponse response) {
        boolean granted = false;
        if (response != null && response.pl != null && response.pl.perms != null) {
            for (PermissionResponse.Perms perm : response.pl.perms) {
                granted |= perm != null && perm.value != 0;
            }
        }
        prefs(MyApplication.getInstance()).edit().putBoolean(PERMISSION, granted).apply();
    }

    public boolean getPermission() {
        return prefs(MyApplication.getInstance()).getBoolean(PERMISSION, false);
    }

    /**
     * Lists start again from the top after a screen switch.
     */
    public void saveDefaultScrollPosition(Context context) {
        prefs(context).edit().putInt(SCROLL_POSITION, 0).apply();
    }

    /**
     * Clears every setting (logout or user change).
     */
    public void finish(Context context) {
        prefs(context).edit().clear().apply();
    }
}
