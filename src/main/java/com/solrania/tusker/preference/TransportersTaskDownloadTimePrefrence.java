/*
 * Keeps long values in a private preferences file behind a lazily created singleton. The file is
 * opened on the first getInstance call, and both accessors depend on that call having run first.
 */
package com.solrania.tusker.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class TransportersTaskDownloadTimePrefrence {
    private static final long DEFALUT_TIMESTAMP = 0;
    private static TransportersTaskDownloadTimePrefrence trptrsTasksDwTimePreference;
    private static SharedPreferences sharedPreferences;
    public static final String PREFERENCE = "trptrtaskDwTimePref";

    public static TransportersTaskDownloadTimePrefrence getInstance(Context context) {
        if (trptrsTasksDwTimePreference == null) {
            trptrsTasksDwTimePreference = new TransportersTaskDownloadTimePrefrence();
        }
        if (sharedPreferences == null) {
            // The first context passed in opens the file; later contexts make no difference.
            sharedPreferences = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        }
        return trptrsTasksDwTimePreference;
    }

    public Long getLongValue(String key) {
        // A key that was never saved reads as 0.
        return sharedPreferences.getLong(key, DEFALUT_TIMESTAMP);
    }

    public void saveLongValue(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }
}
