/*
 * Holds login session values, as strings and booleans, in a private preferences file behind a
 * lazily created singleton. clear() wipes every stored value except the user name. It then drops
 * both static references, so the next getInstance call reopens the file.
 */
package com.solrania.tusker.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginPreference {
    private static LoginPreference loginPreference;
    private static final String LOGIN_PREF="login";
    private static SharedPreferences sharedPreferences;
    private static final String DEFAULT_STR="";

    public static final String USER_ID="id";
    public static final String TOKEN="token";
    public static final String BOOL_KEY="booleankey";
    public static final String USER_NAME="user";
    public static final String TRANSPORTER_ID="transPotrId";
    public static final String FRANCHISEE_ID="franchiseeId";
    public static final String OWNER_ID = "ownerId";
    public static final String PRIM_MOB = "primaryMobile";
    public static final String SEC_MOB = "secMobile";
    public static final String FST_NAME = "firstName";
    public static final String LST_NAME = "lastName";
    public static final String IS_DEPOT_VIEW = "depotView";
    public static final String DEPO_LOC_ID = "locId";
    public static final String USER_TYPE = "userType";
    public static final String EXP_TIME = "expTime";


    public static LoginPreference getInstance(Context context) {
        if(loginPreference==null) {
            loginPreference=new LoginPreference();
        }
        if(sharedPreferences==null) {
            sharedPreferences=context.getSharedPreferences(LOGIN_PREF,Context.MODE_PRIVATE);
        }
        return loginPreference;
    }

    private LoginPreference(){

    }

    public void saveStringValue(String key, String value)
    {
        sharedPreferences.edit().putString(key , value).apply();
    }

    public String getStringValue(String key)
    {
        return sharedPreferences.getString(key , DEFAULT_STR);
    }

    public void saveBoolValue(String key, boolean value)
    {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolValue(String key)
    {
        // An unset flag reads as false.
        return sharedPreferences.getBoolean(key, false);
    }

    public void clear()
    {
        // Keep the user name across a clear
       String user=getStringValue(USER_NAME);
        // Every key goes, including the token and ids, before the user name is written back.
        sharedPreferences.edit().clear().apply();
        // If no name was saved, this stores an empty string. Reads give the same result either
        // way, because a missing key also returns an empty string.
        saveStringValue(USER_NAME,user);

        // After this, callers must call getInstance again: the static SharedPreferences is null
        // until then, so an instance obtained earlier can no longer read or write.
        loginPreference = null;
        sharedPreferences = null;
    }
}
