package com.solrania.tusker.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrania.tusker.accounts.GenericAccountService;
import com.solrania.tusker.controller.JobCleaner;
import com.solrania.tusker.geoLocation.LocationScheduler;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.Const;
import com.solrania.tusker.util.Logger;

/**
 * Receives the alarms SyncUtils sets, each carrying a sync header and type: the GPS alarm (101)
 * starts a location fix, the daily clean-up alarm (23) deletes old rows, and any other type is
 * run as a sync of that header and type.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle extras = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            int header = extras.getInt(SyncUtils.SYNC_HEADER);
            int type = extras.getInt(SyncUtils.SYNC_TYPE);
            if (type == Const.GPS_ID) {
                LocationScheduler.getInstance().startGeoLocationService(context);
            } else if (header == SyncUtils.DW_HEADER && type == SyncUtils.CLEAN_JOB_ID) {
                final PendingResult result = goAsync();
                new Thread(() -> {
                    try {
                        new JobCleaner(context.getApplicationContext()).clean();
                    } finally {
                        result.finish();
                    }
                }).start();
            } else {
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                ContentResolver.requestSync(GenericAccountService.GetAccount(), SyncUtils.CONTENT_AUTHORITY, extras);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }
}
