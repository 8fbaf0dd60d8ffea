/*
 * Passes action codes, with optional data, to the UI through the Handler held in
 * SyncUtils.handler, and does nothing while that handler is null.
 */
package com.solrania.tusker.controller;

import android.os.Bundle;
import android.os.Message;

import com.solrania.tusker.syncadapter.SyncUtils;

public class AppMessenger{

    public void sendDataToUi(int action, String key, Object value){
        if(SyncUtils.handler != null){
            Message msg = SyncUtils.handler.obtainMessage(action);
            if(key != null){
                Bundle bundle = new Bundle();
                // Only Boolean, Integer and String values are stored, so any other value,
                // including null, leaves an empty Bundle attached to the message.
                if (value instanceof Boolean)
                    bundle.putBoolean(key, (Boolean) value);
                else if (value instanceof Integer)
                    bundle.putInt(key, (Integer) value);
                else if (value instanceof String)
                    bundle.putString(key, (String) value);

                msg.setData(bundle);
            }
            SyncUtils.handler.sendMessage(msg);
        }
    }

    /**
     * The caller's Bundle is attached as given.
     */
    public void sendBundleToUi(int action, Bundle data){
        if(SyncUtils.handler != null){
            Message msg = SyncUtils.handler.obtainMessage(action);
            msg.setData(data);
            SyncUtils.handler.sendMessage(msg);
        }
    }
}
