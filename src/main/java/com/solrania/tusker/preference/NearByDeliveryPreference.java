/*
 * Caches a comma-separated value per key and returns it only while it is fresh. The third
 * comma-separated part must be the save time in epoch milliseconds. A read drops that part and
 * returns the first two, or null once the entry is stale.
 */
package com.solrania.tusker.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Date;

public class NearByDeliveryPreference {

    private static final String DEFAULT_STR = "";
    private static NearByDeliveryPreference nearByDeliveryPreference;
    private static SharedPreferences sharedPreferences;
    private static final String NEARBY_DELIVERY_PREFERENCE = "nearByDelivery";

    public static NearByDeliveryPreference getInstance(Context context) {
        if (nearByDeliveryPreference == null) {
            nearByDeliveryPreference = new NearByDeliveryPreference();
        }
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(NEARBY_DELIVERY_PREFERENCE, Context.MODE_PRIVATE);
        }
        return nearByDeliveryPreference;
    }

    public void saveNearByDelivery(String key, String val) {
        sharedPreferences.edit().putString(key, val).apply();
    }

    public String getNearByDelivery(String key) {
        String val = sharedPreferences.getString(key, DEFAULT_STR);
        // An empty string means the key is absent, so that case falls through to null.
        if (!val.equalsIgnoreCase(DEFAULT_STR)) {
            String[] arr = val.split(",");
            // A stored value with fewer than three parts, or a non-numeric third part, throws
            // here.
            long diff = Long.valueOf(arr[2]);
            long currentTime = new Date().getTime();
            // Despite its name, this holds whole minutes. With integer division, 20 min 59 s gives
            // 20, which still passes the check below, while 21 min gives 21 and returns null.
            int diffInMillisec = (int) ((currentTime - diff) / (60 * 1000));
            Log.e("diffInMinute", String.valueOf(diffInMillisec));
            if (diffInMillisec <= 20) { // a cached value older than 20 minutes is ignored
                return arr[0] + "," + arr[1];
            }
        }
        return null;
    }

    public void clearNearByDelivery(String key) {
        sharedPreferences.edit().remove(key).apply();
    }
}
