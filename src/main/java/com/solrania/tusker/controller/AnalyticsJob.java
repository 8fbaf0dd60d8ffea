/*
 * Reads the last stored internet and GPS status strings from AnalyticsPreference and logs each one
 * as its own Firebase Analytics event, skipping any that has three characters or fewer.
 */
package com.solrania.tusker.controller;

import android.content.Context;
import android.os.Bundle;

import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.preference.AnalyticsPreference;

public class AnalyticsJob {

    Context ctx;

    /**
     * The context is kept only to reach the preference store on each log call.
     */
    public AnalyticsJob(Context context) {
        this.ctx = context;
    }

    /**
     * Internet status is checked and sent before GPS status, and each is handled on its own.
     */
    public void logAnalytics() {
        logInternetSts();
        logGpsSts();
    }

    private void logInternetSts() {
        String lastInternetSts = AnalyticsPreference.getInstance(ctx).getInternetSts();
        if (!lastInternetSts.equalsIgnoreCase("") && lastInternetSts.length() > 3) {
            Bundle bundle = new Bundle();
            bundle.putString("internet status", lastInternetSts);
            FireBaseAnalyticsUtil.getInstance().logEvent("Tusker_Internet", bundle);
        }
    }

    private void logGpsSts() {
        String lastGpsSts = AnalyticsPreference.getInstance(ctx).getGpsSts();
        if (!lastGpsSts.equalsIgnoreCase("") && lastGpsSts.length() > 3) {
            Bundle bundle = new Bundle();
            bundle.putString("Gps Status", lastGpsSts);
            FireBaseAnalyticsUtil.getInstance().logEvent("Tusker_GPS", bundle);
        }
    }
}
