/*
 * Keeps one shared wrapper around the FirebaseAnalytics instance for logging screens, events and
 * the user id. setFireBaseAnalytics must run first: it fills the firebaseAnalytics field, which
 * stays null until then and which the other methods use. It also turns collection on and, when the
 * stored login preference holds a non-empty owner id, sets that id as the analytics user id.
 */
package com.solrania.tusker.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.solrania.tusker.MyApplication;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.util.Logger;

public class FireBaseAnalyticsUtil {
    private static final String TAG = "FireBaseAnalyticsUtil";

    private static FireBaseAnalyticsUtil firebaseAnalyticsUtil = null;
    private FirebaseAnalytics firebaseAnalytics;

    private FireBaseAnalyticsUtil() {

    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static FireBaseAnalyticsUtil getInstance(){
        if (firebaseAnalyticsUtil == null){
            firebaseAnalyticsUtil = new FireBaseAnalyticsUtil();
        }
        return firebaseAnalyticsUtil;
    }

    public void setFireBaseAnalytics(){

        this.firebaseAnalytics = FirebaseAnalytics.getInstance(MyApplication.getInstance()
                .getApplicationContext());
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);

        String ownerId = getClientId();
        // An empty stored owner id leaves the analytics user id unset.
        if (!ownerId.equalsIgnoreCase("")){
            setUserId(ownerId);
        }
    }

    public void logCurrScreen(String screenName) {
        // A screen is recorded only while the application reports a current activity, because
        // setCurrentScreen needs one; screenName is used as both the screen name and the class
        // override.
        if (MyApplication.getInstance().getCurrActivity() != null) {
            firebaseAnalytics.setCurrentScreen(MyApplication.getInstance().getCurrActivity(),
                    screenName, screenName);
        }
    }

    public void logEvent(String eventName, Bundle bundle){
        try{
            // Any exception from logging is written to the app logger under TAG and is not
            // rethrown to the caller.
            firebaseAnalytics.logEvent(eventName, bundle);
        }catch (Exception e){
            Logger.getInstance().error(TAG, e);
        }
    }


    private String getClientId() {
        return LoginPreference.getInstance(MyApplication.getInstance().getApplicationContext())
                .getStringValue("ownerId");
    }

    public void setUserId(String uniqueLoginId ) {
        firebaseAnalytics.setUserId(uniqueLoginId);
    }

    private void setUserProperty(String key, String value) {
        firebaseAnalytics.setUserProperty(key, value);
    }

}
