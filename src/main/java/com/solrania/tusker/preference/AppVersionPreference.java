package com.solrania.tusker.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrania.tusker.BuildConfig;
import com.solrania.tusker.model.response.AppVersion;
import com.solrania.tusker.util.DateTimeUtil;

/**
 * What the server says of this app version (GET tp/android/<version>): its expiry time (exp) and
 * the latest version (ltst), kept in the "app_version" preferences file.
 */
public class AppVersionPreference {
    private static final String PREF_NAME = "app_version";
    private static final String EXPIRY = "exp";
    private static final String VERSION_ID = "id";
    private static final String LATEST = "ltst";
    /** Play Core AppUpdateType values, and 2 for "no update flow". */
    private static final int FLEXIBLE = 0;
    private static final int IMMEDIATE = 1;
    private static final int NONE = 2;

    private final Context context;
    private final SharedPreferences sharedPreferences;

    public AppVersionPreference(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void saveAppVno(AppVersion appVersion) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(EXPIRY, appVersion.pl.exp == null ? 0L : appVersion.pl.exp);
        editor.putString(VERSION_ID, appVersion.pl.id);
        editor.putString(LATEST, appVersion.pl.ltst);
        editor.apply();
    }

    /**
     * True once this version's expiry time has passed (by the app's clock): it must be updated.
     */
    public boolean isAppUpdReq() {
        long exp = sharedPreferences.getLong(EXPIRY, 0L);
        return exp > 0 && DateTimeUtil.getTime(context) >= exp;
    }

    /**
     * IMMEDIATE when this version has an expiry, FLEXIBLE when only a newer version exists, and
     * 2 (no flow) when this is the latest or nothing is known.
     */
    public int getAppUpdType() {
        String latest = sharedPreferences.getString(LATEST, null);
        if (sharedPreferences.getLong(EXPIRY, 0L) > 0) {
            return IMMEDIATE;
        }
        if (latest == null || latest.isEmpty() || latest.equals(BuildConfig.VERSION_NAME)) {
            return NONE;
        }
        return FLEXIBLE;
    }

    public void clear() {
        sharedPreferences.edit().clear().apply();
    }
}
