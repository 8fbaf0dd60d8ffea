/*
 * Asks the user, through the system settings screen, to exempt the package from battery
 * optimization on API 23 and later, and does nothing when the exemption is already held or the
 * platform is older.
 */
package com.solrania.tusker.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * To prevent battery optimization in Marshmallow onwards
 */
public class WhiteListUtil {

    @TargetApi(Build.VERSION_CODES.M)
    public static void addWhiteList(Context activityContext) {
        // The runtime check guards the PowerManager call, which only exists from API 23; the
        // annotation merely quiets lint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = "com.solrania.tusker";
            PowerManager pm = (PowerManager) activityContext.getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                // The intent sets no new-task flag, so callers pass an activity context.
                activityContext.startActivity(intent);
            }
        }
    }

}
