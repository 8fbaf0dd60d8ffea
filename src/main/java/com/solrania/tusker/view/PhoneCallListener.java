/*
 * Tracks whether a phone call is in progress from call-state changes: off-hook sets the flag and a
 * later idle clears it, while ringing leaves it unchanged.
 */
package com.solrania.tusker.view;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneCallListener extends PhoneStateListener {

    private boolean isPhoneCalling = false;
    private Context ctx;

    public PhoneCallListener(Context context) {
        this.ctx = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

        if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
            // phone call
            isPhoneCalling = true;
        }

        // Idle with no earlier off-hook, such as an unanswered ring, leaves the flag false.
        if (TelephonyManager.CALL_STATE_IDLE == state) {
            // stop the call
            if (isPhoneCalling) {
                isPhoneCalling = false;
            }
        }
    }
}
