/*
 * Gets the FCM token and turns device and token registration into rows in the sync table, so the
 * sync adapter can send them later. addToken fetches the token, and registerTokenToServer()
 * chooses the next step. If no "deviceId" is stored, it queues a device registration. Otherwise it
 * queues a token request for each owner id that is set. The "fcmToken" preference works as a
 * pending marker, while "backupFcmToken" keeps a lasting copy.
 */
package com.solrania.tusker.messaging;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.solrania.tusker.database.Schema;
import com.solrania.tusker.model.request.DeviceRegister;
import com.solrania.tusker.model.request.FcmToken;
import com.solrania.tusker.preference.FcmPreference;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.wshandler.Header;

import java.util.ArrayList;
import java.util.UUID;

public class TokenRegister {
    private Context ctx;
    private static final String TAG = "TokenRegister";

    public TokenRegister(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Queues a token sync job for the transporter and the franchisee owner, when set,
     * and clears the stored token once one was queued.
     * @param token
     */
    public void registerTokenToServer(String token){
        try {
            // Each non-empty id produces its own sync row, so up to two rows are queued, with
            // owner types 8 and 4.
            String id = LoginPreference.getInstance(ctx).getStringValue("transPotrId");
            String sId = LoginPreference.getInstance(ctx).getStringValue("franchiseeId");
            if (!id.equalsIgnoreCase("")){
                FcmToken.Owner ownr = new FcmToken.Owner();
                ownr.o_id = id;
                ownr.o_ty = 8;
                saveTokenRequestToSync(token,ownr);
            }
            if (!sId.equalsIgnoreCase("")){
                FcmToken.Owner ownr = new FcmToken.Owner();
                ownr.o_id = sId;
                ownr.o_ty = 4;
                saveTokenRequestToSync(token,ownr);
            }
            // The token is cleared only when at least one owner id was set. With both ids empty,
            // the token stays pending, and a later call to registerTokenToServer() tries again.
            if (!sId.equalsIgnoreCase("") || !id.equalsIgnoreCase("")){
                FcmPreference.getInstance(ctx).saveStringValue("fcmToken","");
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Queues a device registration sync job using the device IMEI.
     */
    public void registerDeviceToServer(){
        try {
            DeviceRegister dr = new DeviceRegister();
            DeviceRegister.Payload pl = new DeviceRegister.Payload();
            pl.a_id = "tusker";
            try {
                // Long.parseLong throws NumberFormatException, a RuntimeException, when the id is
                // null or not numeric. A missing-permission SecurityException is also a
                // RuntimeException, and both lead to the fallback. The fallback masks the sign
                // bit, so d_id is never negative.
                pl.d_id = Long.parseLong(((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
            } catch (RuntimeException e) {
                // No numeric IMEI (apps get none from Android 10 on): a random number of this install.
                pl.d_id = UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
            }
            pl.d_ty = "IMEI";
            dr.pl = pl;
            // The payload, the auth header, the target URL and the HTTP method are stored in the
            // row. The request itself is made later by whatever processes the sync table.
            ArrayList<ContentProviderOperation> batch = new ArrayList<>();
            batch.add(ContentProviderOperation.newInsert(Schema.Sync.CONTENT_URI)
                    .withValue("jobType", "deviceRegister")
                    .withValue("jobId", CommonUtil.getInstance().getUniqueId())
                    .withValue("payload",new Gson().toJson(dr))
                    .withValue("header",Header.getInstance().addHeader(ctx,true).toString())
                    .withValue("url","https://app.example/service/devices")
                    .withValue("method","POST")
                    .withValue("status",Schema.Sync.SYNC_JOB_STATUS_START)
                    .build());
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", batch);
            // This asks the sync adapter to run now. The token path instead registers a sync
            // observer before inserting its row.
            SyncUtils.TriggerRefresh();
        } catch (Exception e){
          Logger.getInstance().error(TAG,e);
        }
    }

    /**
     * Queues a sync job that sends the token and the stored device id to the server.
     */
    private void saveTokenRequestToSync(String token, FcmToken.Owner ownr){
        try {
            FcmToken request = new FcmToken();
            FcmToken.Payload pl = new FcmToken.Payload();
            pl.ownr = ownr;
            // This reads "deviceId", which registerTokenToServer() has already checked is
            // non-empty before calling here.
            pl.dr_id = FcmPreference.getInstance(ctx).getStringValue("deviceId");
            pl.tkn = token;
            request.pl = pl;
            // The observer is registered before the insert, so the row is added after it is
            // attached.
            SyncUtils.registerSyncObserver(ctx);
            ArrayList<ContentProviderOperation> batch = new ArrayList<>();
            batch.add(ContentProviderOperation.newInsert(Schema.Sync.CONTENT_URI)
                    .withValue("jobType", "fcmToken")
                    .withValue("jobId", CommonUtil.getInstance().getUniqueId())
                    .withValue("payload",new Gson().toJson(request))
                    .withValue("header",Header.getInstance().addHeader(ctx,true).toString())
                    .withValue("url","https://app.example/service/devices/tokens")
                    .withValue("method","PUT")
                    .withValue("status",Schema.Sync.SYNC_JOB_STATUS_START)
                    .build());

            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", batch);
        } catch (Exception e){
            Logger.getInstance().error(TAG,e);
        }
    }

    public void addToken(){
        // ctx must be an Activity; any other context throws ClassCastException here. The listener
        // is tied to that activity's lifecycle.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener((Activity) ctx, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String mToken = instanceIdResult.getToken();
                Logger.getInstance().info(TAG,"token->FCM token received");
                String savedTokenDeviceId = FcmPreference.getInstance(ctx).getStringValue("backupFcmToken");
                String fcmToken = FcmPreference.getInstance(ctx).getStringValue("fcmToken");
                // Registration happens only when both preferences are empty, which is the first
                // token seen on this install. For example, after a token job clears "fcmToken",
                // "backupFcmToken" still holds the token, so later launches skip this block, and
                // new tokens arrive through onNewToken instead.
                if (savedTokenDeviceId.equalsIgnoreCase("") && fcmToken.equalsIgnoreCase("")){
                    FcmPreference.getInstance(ctx).saveStringValue("fcmToken",mToken);
                    FcmPreference.getInstance(ctx).saveStringValue("backupFcmToken",mToken);
                    registerTokenToServer();
                }
            }
        });
    }
    /**
     * For example, with "fcmToken" set and "deviceId" empty, only device registration is queued,
     * and the token stays pending. A later call sends the token once a deviceId has been stored.
     * With "fcmToken" empty, nothing is queued.
     */
    public void registerTokenToServer(){
        String fcmToken = FcmPreference.getInstance(ctx).getStringValue("fcmToken");
        if (fcmToken != null && !fcmToken.equalsIgnoreCase("")){
            String deviceId = FcmPreference.getInstance(ctx).getStringValue("deviceId");
            if (deviceId != null && !deviceId.equalsIgnoreCase("")){
               registerTokenToServer(fcmToken);
            } else {
                registerDeviceToServer();
            }
        }
    }
}
