package com.solrania.tusker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.wshandler.NwTimeSync;

/**
 * After a reboot: rebuilds the network time from the stored delta (the elapsed-time mark is
 * lost) and sets the GPS tracking alarm again, since alarms do not survive a reboot. After the
 * user changes the clock: recomputes the delta between network and device time.
 */
public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = "BootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                new NwTimeSync(context).onBootProcess();
                SyncUtils.isGpsAlarmEnable(context);
            } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                new NwTimeSync(context).saveUpdatedDateTime();
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }
}
