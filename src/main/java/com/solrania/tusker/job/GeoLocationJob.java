/*
 * Starts the geolocation service through LocationScheduler each time the dispatcher runs this job,
 * unless a GPS time stored under "gpsTime" shows a recent fix. onStartJob checks the interval
 * guard first, and returns false in every case because the work runs inside the started service
 * rather than in this job.
 */
package com.solrania.tusker.job;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.solrania.tusker.geoLocation.LocationScheduler;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.Logger;

public class GeoLocationJob extends JobService {
    private static final String TAG = "GeoLocationJob";

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.getInstance().info(TAG,"Gps Periodic");
        if (isFirebaseJobDispatchOnCorrectGpsInterval()){
            LocationScheduler.getInstance().startGeoLocationService(getApplicationContext());
        }
        return false;
    }

    /**
     * When "sync_am_hw" is 2, skips the run if the last stored GPS time is less than
     * 20 seconds old.
     */
    private boolean isFirebaseJobDispatchOnCorrectGpsInterval() {
        if (ConfigPreference.getInstance().getIntValue(getApplicationContext(),"sync_am_hw")== 2) {

            long tsGps = ConfigPreference.getInstance().getLongValue(getApplicationContext(),"gpsTime");
            // A stored value of 1 bypasses the age check. Otherwise the age is in whole seconds:
            // with the current time at 100000 ms and gpsTime at 85000 ms, the age is 15 seconds,
            // which is under 20, so the run is skipped.
            if (tsGps != 1 && (int) ((DateTimeUtil.getTime(getApplicationContext()) - tsGps) / 1000) < 20) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false tells the dispatcher not to retry a run that was stopped.
        return false;
    }
}
