/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher is not served by the registry here;
 * its driver needs Google Play services). FirebaseJobDispatcher runs the job service through Android's
 * AlarmManager instead: see FirebaseJobDispatcher.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {
    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }
}
