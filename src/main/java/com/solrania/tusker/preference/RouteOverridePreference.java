/*
 * Maps a tag string to a name in a private preferences file, through a singleton that opens the
 * file on the first getInstance call. Names can be saved, read back and removed per tag.
 */
package com.solrania.tusker.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class RouteOverridePreference {

    private static RouteOverridePreference routeOverridePreference;
    private static SharedPreferences sharedPreferences;
    private static final String TAG = "RouteOverridePreference";
    private static final String PREF_NAME = "r_o_pref";
    private static final String DEFAULT_STR = "";

    public static RouteOverridePreference getInstance(Context context) {
        if (routeOverridePreference == null) {
            routeOverridePreference = new RouteOverridePreference();
        }
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        return routeOverridePreference;
    }

    public String getAssignedName(String tag){
       // An unknown tag reads as an empty string, not null.
       return sharedPreferences.getString(tag,DEFAULT_STR);
    }

    public void saveName(String tag,String name){
        sharedPreferences.edit().putString(tag,name).apply();
    }

    public void clear(String tag) {
        // Removes only this tag's entry; other tags keep their names.
        sharedPreferences.edit().remove(tag).apply();
    }

}
