/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher is not served by the registry here;
 * its driver needs Google Play services). FirebaseJobDispatcher runs the job service through Android's
 * AlarmManager instead: see FirebaseJobDispatcher.
 */
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * Schedules each job as an AlarmManager alarm that starts its JobService with ACTION_EXECUTE and the tag.
 * The service class of each tag is kept in preferences, so that a later dispatcher can cancel it.
 */
public class FirebaseJobDispatcher {
    public static final int CANCEL_RESULT_SUCCESS = 0;
    private static final String PREFS = "firebase_jobdispatcher_standin";

    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.context = driver.context;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!job.replaceCurrent && prefs.contains(job.tag)) {
            return;
        }
        prefs.edit().putString(job.tag, job.service.getName()).apply();
        long periodMs = Math.max(1, job.trigger.windowEnd) * 1000L;
        long first = SystemClock.elapsedRealtime() + job.trigger.windowEnd * 1000L;
        PendingIntent operation = operation(job.tag, job.service.getName());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (job.recurring) {
            alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, first, periodMs, operation);
        } else {
            alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, first, operation);
        }
    }

    public int cancel(String tag) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String service = prefs.getString(tag, null);
        if (service != null) {
            PendingIntent operation = operation(tag, service);
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
            operation.cancel();
            prefs.edit().remove(tag).apply();
        }
        return CANCEL_RESULT_SUCCESS;
    }

    private PendingIntent operation(String tag, String serviceClass) {
        Intent intent = new Intent(JobService.ACTION_EXECUTE)
                .setClassName(context, serviceClass)
                .putExtra(JobService.EXTRA_TAG, tag);
        return PendingIntent.getService(context, tag.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
