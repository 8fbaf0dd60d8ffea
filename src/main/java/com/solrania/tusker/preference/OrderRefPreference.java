/*
 * Keeps a pool of order reference numbers as a string set in a private preferences file.
 * saveOrderRef adds a server-issued range to the pool. getOrderRef takes the first entry in sorted
 * order and writes the rest back. When the pool holds fewer than 10 entries, it calls
 * SyncUtils.SyncReq(10).
 */
package com.solrania.tusker.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.Logger;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

public class OrderRefPreference {
    private static final String ORDER_REF_SET = "odrRefList";
    private static OrderRefPreference orderRefPrefrence;
    private static SharedPreferences sharedPreferences;
    private static final String ORDER_REF_PREF = "orderRef";
    private static final String TAG = "OrderRefPreference";

    public static OrderRefPreference getInstance(Context context) {
        if (orderRefPrefrence == null) {
            orderRefPrefrence = new OrderRefPreference();
        }
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(ORDER_REF_PREF, Context.MODE_PRIVATE);
        }
        return orderRefPrefrence;
    }

    public void saveOrderRef(JSONObject response) {
        try {
            Set<String> orderRefSet = sharedPreferences.getStringSet(ORDER_REF_SET, null);
            if(orderRefSet==null) {
                orderRefSet = new TreeSet<>();
            } else {
                // Work on a copy; the stored set must not be modified in place
                orderRefSet = new TreeSet<>(orderRefSet);
            }
            JSONObject pl = response.getJSONObject("pl");
            long frm = pl.getLong("frm");
            // The range runs from frm to frm+tot-1. For example, frm=500 and tot=3 add "500",
            // "501" and "502". Numbers already in the set are not duplicated, and tot of 0 or less
            // adds nothing.
            int tot = pl.getInt("tot");
            for (int i = 0; i < tot; i++) {
                orderRefSet.add(String.valueOf(i + frm));
            }
            sharedPreferences.edit().putStringSet(ORDER_REF_SET,orderRefSet).apply();
        } catch (Exception e) {
            Logger.getInstance().error(TAG,e);
        }
    }

    public String getOrderRef(boolean decrementRefCount) {
        Set<String> orderRefList = sharedPreferences.getStringSet(ORDER_REF_SET,new TreeSet<String>());
        Set<String> syncKeyList = new TreeSet<>();
        // The TreeSet sorts as strings, not numbers, so "1000" comes before "999" and is handed
        // out first.
        syncKeyList.addAll(orderRefList);
        // Below 10 entries, a reference is handed out whatever decrementRefCount says. Null comes
        // back only when the set is empty.
        if ( syncKeyList.size() < 10 ) {
            SyncUtils.SyncReq(10);
            if(syncKeyList.size() == 0)
                return null;
            Iterator<String> iterator=syncKeyList.iterator();
            String key = iterator.next();
            iterator.remove();
            sharedPreferences.edit().remove(ORDER_REF_SET).apply();
            sharedPreferences.edit().putStringSet(ORDER_REF_SET,syncKeyList).apply();
            return key;
        } else if (decrementRefCount) {
            Iterator<String> iterator=syncKeyList.iterator();
            String key = iterator.next();
            iterator.remove();

            sharedPreferences.edit().remove(ORDER_REF_SET).apply();
            sharedPreferences.edit().putStringSet(ORDER_REF_SET,syncKeyList).apply();
            return key;
        } else {
            return null;
        }
    }
}
