/*
 * Hands the "message" field of each push to MessageHandler, but only while a non-empty login "id"
 * is stored.
 */
package com.solrania.tusker.messaging;

import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.solrania.tusker.preference.LoginPreference;

import java.util.Map;

/**
 * The app's one messaging service (only one receives MESSAGING_EVENT): push messages here, new
 * tokens through MyFirebaseInstanceIDService.onNewToken.
 */
public class MyFirebaseMessagingService extends MyFirebaseInstanceIDService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // When no user id is stored, the message is dropped, not kept for later.
            if (!LoginPreference.getInstance(getApplicationContext()).getStringValue("id").isEmpty()) {
                Map<String, String> data = remoteMessage.getData();
                new MessageHandler(getApplicationContext()).procMsgs(data.get("message"));
            }
        } catch (Exception e) {
            // Errors from parsing or handling are logged here and do not reach the messaging
            // library.
            Log.e(TAG,e.toString());
        }
    }
}
