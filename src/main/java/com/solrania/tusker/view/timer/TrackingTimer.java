/*
 * Keeps a runnable cycling on an Android Handler. startTimer posts it for the first time after one
 * minute. Each run then posts itself again after the configured interval, until stopTimer removes
 * the pending post.
 */
package com.solrania.tusker.view.timer;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.solrania.tusker.util.Logger;

public class TrackingTimer {

    public final String TAG = getClass().getSimpleName();
    private static TrackingTimer trackingTimer;
    private Handler handler;
    private long interval;
    private Context context;
    private String locId;
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {
                // Reposting from inside run is what makes the timer repeat; if posting throws, the
                // error is logged and the cycle ends.
                handler.postDelayed(runnable, interval);
            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
        }
    };

    public TrackingTimer(Context context, Handler handler, long interval, String locId ) {
        this.handler = handler;
        this.interval = interval;
        this.context = context;
        this.locId = locId;
    }

    public void startTimer() {
        try {
            if(handler == null){
                // A Handler built with no Looper argument binds to the calling thread's Looper, so
                // startTimer must run on a thread that has one; otherwise the error is caught and
                // logged.
                handler = new Handler();
            }
            handler.postDelayed(runnable, 60 * 1000);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void stopTimer() {
        if (handler != null) {
            // Each run schedules the next, so removing the pending post breaks the whole chain.
            handler.removeCallbacks(runnable);
        }
    }
}
