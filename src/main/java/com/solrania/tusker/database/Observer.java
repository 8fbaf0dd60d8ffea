/*
 * Reacts to content change notifications according to the URI's last path segment. A segment
 * containing "sync" triggers a sync refresh, and other matched table names send a numbered message
 * to the UI through AppMessenger. Callbacks run on the Handler passed to the constructor.
 */
package com.solrania.tusker.database;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solrania.tusker.controller.AppMessenger;
import com.solrania.tusker.syncadapter.SyncUtils;

//Database Change observer class
public class Observer extends ContentObserver {

    public Observer(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        // Branches are tried in order by substring and the first hit wins, so "taskSequence"
        // matches "task" and "auctionStatus" matches "auction". A segment that matches none of
        // them is ignored.
        if (uri.getLastPathSegment().contains("sync")) {
            SyncUtils.TriggerRefresh();
        } else if (uri.getLastPathSegment().contains("task")) {
            new AppMessenger().sendDataToUi(4, "type", 5);
        } else if (uri.getLastPathSegment().contains("orders")) {
            new AppMessenger().sendDataToUi(4, "type", 8);
        } else if (uri.getLastPathSegment().contains("config")) {
            new AppMessenger().sendDataToUi(4, "type", 3);
        } else if (uri.getLastPathSegment().contains("geofence")) {
            new AppMessenger().sendDataToUi(4, "type", 51);
        } else if (uri.getLastPathSegment().contains("auction")) {
         new AppMessenger().sendDataToUi(33, null,null);
        }else if (uri.getLastPathSegment().contains("ledger")){
            new AppMessenger().sendDataToUi(4, "type", 25);
        }else if (uri.getLastPathSegment().contains("account")){
            new AppMessenger().sendDataToUi(4, "type", 25);
        }else if (uri.getLastPathSegment().contains("accountProvisional")){
            new AppMessenger().sendDataToUi(4, "type", 25);
        }
    }
}
