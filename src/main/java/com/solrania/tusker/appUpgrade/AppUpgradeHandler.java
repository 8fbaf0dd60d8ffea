/*
 * Asks Play Core for update info in the background and, if an update is available, starts the
 * update flow using the update type saved in AppVersionPreference. The flow is launched on the
 * context, so the context passed in must be a MainActivity for the cast to succeed. The result
 * comes back tagged with APP_UPGRADE_CODE.
 */
package com.solrania.tusker.appUpgrade;

import android.content.Context;
import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.solrania.tusker.preference.AppVersionPreference;
import com.solrania.tusker.view.activity.MainActivity;

public class AppUpgradeHandler {

    public void checkUpgrade(final Context context) {
        final AppUpdateManager mAppUpdateManager = AppUpdateManagerFactory.create(context);
//updateInfoTask available check
        mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            //com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE == 2
            if (appUpdateInfo.updateAvailability() == 2) {
                final AppVersionPreference appVersionPreference = new AppVersionPreference(context);
                int updType = appVersionPreference.getAppUpdType();
                // A stored update type of 2 skips the flow entirely, even when an update exists.
                if(updType == 2)
                    return;
                // The stored type is used only if Play reports it as allowed for this particular
                // update; otherwise nothing happens.
                if (appUpdateInfo.isUpdateTypeAllowed(updType)) {
                    try {
                        //Start update using previously declared UpdtManager object.
                        mAppUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                updType,
                                (MainActivity)context,
                                APP_UPGRADE_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        // A failed launch is printed and not retried.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Request code sent with the update flow so its result can be told apart from other activity
     * results.
     */
    public static final int APP_UPGRADE_CODE = 19;
}
