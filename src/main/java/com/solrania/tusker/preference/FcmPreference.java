/*
 * Stores string values under fixed keys in a private preferences file, through a single instance
 * that opens the file on the first getInstance call. Both accessors depend on that call having run
 * first.
 */
package com.solrania.tusker.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class FcmPreference {
    private static final String DEFAULT_STR = "";
    private static FcmPreference fcmPreference;
    /**
     * Package-private rather than private, so other classes in this package can reach the same
     * open preferences directly.
     */
    static SharedPreferences sharedPreferences;
    public static final String FCM_PREF = "fcm";
    public static final String FCM_TOKEN = "fcmToken";
    public static final String DEVICE_ID = "deviceId";
    public static final String AUC_STATUS_ID = "aucId";
    public static final String BID_STAUTS_ID = "bidAucId";
    public static final String NEW_AUC_ID = "newAucId";
    public static final String BACKUP_FCM_TOKEN= "backupFcmToken";

    private FcmPreference() {
    }

    public static FcmPreference getInstance(Context context) {
        if (fcmPreference == null) {
            fcmPreference = new FcmPreference();
        }
        if (sharedPreferences == null) {
            // Only the first caller's context opens the file; later contexts are ignored while
            // this field is set.
            sharedPreferences = context.getSharedPreferences(FCM_PREF, Context.MODE_PRIVATE);
        }
        return fcmPreference;
    }

    public void saveStringValue(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public String getStringValue(String key) {
        // A missing key reads as an empty string, not null.
        return sharedPreferences.getString(key,DEFAULT_STR);
    }
}
