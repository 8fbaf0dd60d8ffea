/*
 * Schedules and cancels GeoLocationJob through a FirebaseJobDispatcher that uses the Google Play
 * driver. The job is keyed by the tag "location", and replacing the current job is enabled, so
 * calling scheduleGeoLocationJob again with a new interval replaces the old schedule. cancelJob
 * removes the job by that same tag.
 */
package com.solrania.tusker.job;

import android.content.Context;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

public class JobDispatcher {
    private FirebaseJobDispatcher dispatcher;
    public JobDispatcher(Context context){
        dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
    }
    public void scheduleGeoLocationJob(int gpsInterval){
        Log.e("Job register","Schedule job start");
        Job startGeoLocationJob = dispatcher.newJobBuilder()
                .setService(GeoLocationJob.class)
                .setTag("location")
                .setRecurring(true)
                .setLifetime(Lifetime.FOREVER)
                .setTrigger(Trigger.executionWindow(gpsInterval-2,gpsInterval))
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .build();
        // mustSchedule throws instead of returning a result code when scheduling fails.
        dispatcher.mustSchedule(startGeoLocationJob);
    }
    public void cancelJob(){
        dispatcher.cancel("location");
    }
}
