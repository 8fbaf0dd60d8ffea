/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher is not served by the registry here;
 * its driver needs Google Play services). FirebaseJobDispatcher runs the job service through Android's
 * AlarmManager instead: see FirebaseJobDispatcher.
 */
package com.firebase.jobdispatcher;

public class JobParameters {
    private final String tag;

    JobParameters(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
