/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher is not served by the registry here;
 * its driver needs Google Play services). FirebaseJobDispatcher runs the job service through Android's
 * AlarmManager instead: see FirebaseJobDispatcher.
 */
package com.firebase.jobdispatcher;

/** Alarms do not outlive a reboot, so FOREVER lasts until the next boot here. */
public final class Lifetime {
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
