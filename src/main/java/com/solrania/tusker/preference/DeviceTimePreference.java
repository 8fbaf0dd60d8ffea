/*
 * Keeps long values, such as timestamps, in a private shared-preferences file through one lazily
 * created instance. getInstance must run before getLongValue or saveLongValue, because both use
 * the static SharedPreferences that it opens from the first context passed in.
 */
package com.solrania.tusker.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class DeviceTimePreference {
    private static final long DEFALUT_TIMESTAMP = 0;
    private static DeviceTimePreference deviceTimePreference;
    private static SharedPreferences sharedPreferences;
    public static final String DEVICE_TIME_PREFERENCE = "dvtPref";
    public static final String DEVICE_TIME = "devTime";
    public static final String SERVER_TIME = "serverTime";
    public static final String ELAPSED_SERVER_TIME = "elapsdTime";
    public static final String DELTA = "delta";

    public static DeviceTimePreference getInstance(Context context) {
        if (deviceTimePreference == null) {
            deviceTimePreference = new DeviceTimePreference();
        }
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(DEVICE_TIME_PREFERENCE, Context.MODE_PRIVATE);
        }
        return deviceTimePreference;
    }

    public Long getLongValue(String key) {
        // Returns 0 for a key that was never saved, so an unset key reads the same as a stored
        // zero.
        return sharedPreferences.getLong(key, DEFALUT_TIMESTAMP);
    }
    public void saveLongValue(String key, long value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read right after this sees the new value.
        sharedPreferences.edit().putLong(key, value).apply();
    }
}
