package com.solrania.tusker;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;
import android.app.Application;

import com.solrania.tusker.controller.AnalyticsJob;

/**
 * Keeps MyApplication's current activity up to date and, when the app's UI goes to the
 * background, sends the stored internet/GPS statuses to analytics.
 */
public class ApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    @Override
    public void onActivityResumed(Activity activity) {
        MyApplication.getInstance().setCurrActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (MyApplication.getInstance().getCurrActivity() == activity) {
            MyApplication.getInstance().setCurrActivity(null);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            new AnalyticsJob(MyApplication.getInstance()).logAnalytics();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
