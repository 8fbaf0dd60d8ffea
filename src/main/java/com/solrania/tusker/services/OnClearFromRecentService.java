package com.solrania.tusker.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.CommonUtil;

/**
 * Runs beside the app's screens so that it hears when the user swipes the app away from the
 * recent-apps list: it then drops what belonged to the closed screens (the task selection and its
 * row views, the screen's message handler, the navigation bubble) and stops.
 */
public class OnClearFromRecentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        CommonUtil.getInstance().clearSelTask();
        CommonUtil.getInstance().clearSelTaskView();
        SyncUtils.setHandler(null);
        stopService(new Intent(this, FloatingFaceBubbleService.class));
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
