/*
 * Periodically asks a task fragment to send a tracking request to the server. One shared instance
 * holds the fragment, screen number and interval. Building it schedules the first run one second
 * later, and each run reschedules itself every interval milliseconds until stop() removes the
 * pending callback and clears the instance.
 */
package com.solrania.tusker.view.androidhandler;

import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.solrania.tusker.util.Logger;
import com.solrania.tusker.view.fragment.TaskDepoFragment;
import com.solrania.tusker.view.fragment.TaskFragment;
import com.solrania.tusker.view.fragment.TaskTransporterDepoFragment;

public class TrackingHandler {
    private static final String TAG = "TrackingHandler";

    private int scrNo;
    private Fragment fragment;

    private Handler handler;
    private int interval;
    private static TrackingHandler trackingHandler;

    /**
     * While an instance exists, later calls return it unchanged and ignore the new arguments, so
     * call stop() before tracking another screen.
     */
    public static TrackingHandler getInstance(Fragment fragment, int scrNo, int interval) {
        if (trackingHandler == null)
            trackingHandler = new TrackingHandler(fragment, scrNo, interval);
        return trackingHandler;
    }

    private TrackingHandler(Fragment fragment, int scrNo, int interval) {
        this.scrNo = scrNo;
        this.fragment = fragment;
        this.interval = interval;
        startTracking();
    }

    private void startTracking() {
        try {
            if (handler == null)
                handler = new Handler();

            // Start the initial runnable task by posting through the handler
            handler.postDelayed(mRunnable, 1 * 1000);
        } catch (Exception e) {
            Log.e("tag", ": testSyncSupport: " + e.getMessage());
        }
    }

    public void stop() {
        if (handler != null)
            handler.removeCallbacks(mRunnable);
        // Clearing the static field lets the next getInstance call build a fresh tracker.
        trackingHandler = null;
    }

    // Create runnable for posting
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                sendTrackingReq();
                // If sendTrackingReq throws, this reschedule is skipped and the periodic loop
                // ends.
                handler.postDelayed(mRunnable, interval);
            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
        }

        // Dispatches the tracking request to the fragment of the given screen number
        private void sendTrackingReq() {
            // Any other screen number does nothing, but the loop keeps running; a fragment of the
            // wrong type throws ClassCastException, which stops the loop.
            switch (scrNo) {
                case 1:
                    ((TaskFragment) fragment).sendTrackingReqToServer();
                    break;
                case 2:
                    ((TaskDepoFragment) fragment).sendTrackingReqToServer();
                    break;
                case 30:
                    ((TaskTransporterDepoFragment) fragment).sendTrackingReqToServer();
                    break;
            }
        }
    };
}
