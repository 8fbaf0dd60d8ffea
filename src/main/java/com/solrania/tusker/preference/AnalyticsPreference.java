package com.solrania.tusker.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last internet and GPS status changes (e.g. "auto on,10:15 AM"), kept for analytics in the
 * "analytics" preferences file. Empty strings until set.
 */
public class AnalyticsPreference {
    private static final String PREF_NAME = "analytics";
    private static final String INTERNET_STATUS = "internetSts";
    private static final String GPS_STATUS = "gpsSts";
    private static AnalyticsPreference analyticsPreference;
    private final SharedPreferences sharedPreferences;

    private AnalyticsPreference(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AnalyticsPreference getInstance(Context context) {
        if (analyticsPreference == null) {
            analyticsPreference = new AnalyticsPreference(context);
        }
        return analyticsPreference;
    }

    public String getInternetSts() {
        return sharedPreferences.getString(INTERNET_STATUS, "");
    }

    public void saveInternetStatus(String status) {
        sharedPreferences.edit().putString(INTERNET_STATUS, status).apply();
    }

    public String getGpsSts() {
        return sharedPreferences.getString(GPS_STATUS, "");
    }

    public void saveGpsStatus(String status) {
        sharedPreferences.edit().putString(GPS_STATUS, status).apply();
    }
}
