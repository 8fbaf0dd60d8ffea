/*
 * Stores each refreshed FCM token under both "fcmToken" and "backupFcmToken", then asks
 * TokenRegister to queue the token for the server.
 */
package com.solrania.tusker.messaging;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.solrania.tusker.preference.FcmPreference;
import com.solrania.tusker.util.Logger;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        Logger.getInstance().info(TAG,"FCM token refreshed");
        FcmPreference.getInstance(getApplicationContext()).saveStringValue("fcmToken",refreshedToken);
        // TokenRegister clears "fcmToken" once a token job is queued, but the backup copy stays.
        // TokenRegister.addToken checks that copy before registering again.
        FcmPreference.getInstance(getApplicationContext()).saveStringValue("backupFcmToken",refreshedToken);
        new TokenRegister(getApplicationContext()).registerTokenToServer();


    }
}
