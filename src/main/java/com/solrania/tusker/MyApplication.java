/*
 * Sets up process-wide services when the app starts and keeps state shared by the rest of the app:
 * the singleton instance, the dependency graph, the current activity, a Bluetooth printer and its
 * device name. Startup runs log setup, lifecycle callbacks, locale, analytics and finally the
 * component graph, in that order.
 */
package com.solrania.tusker;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.solrania.logging.ESLog;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.provider.AppComponent;
import com.solrania.tusker.provider.ApplicationModule;
import com.solrania.tusker.provider.DaggerAppComponent;
import com.solrania.tusker.util.LocaleManager;
import com.solrania.tusker.wshandler.OkHttpStack;
import com.ngx.BluetoothPrinter;
import com.ngx.PrinterWidth;

public class MyApplication extends MultiDexApplication {

    private static MyApplication mInstance;
    private AppComponent appComponent;
    private static BluetoothPrinter mBtp;
    public static final String TAG = "MyApplication";
    private Activity currActivity;
    private String btDeviceName = "";

    /**
     * Returns null until onCreate has run, since onCreate is the only place the instance is
     * assigned.
     */
    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initElasticLog();
        // Assigned after log setup, so getInstance still returns null while initElasticLog runs.
        mInstance = this;
        ApplicationLifecycleHandler appLifeCycleHandler = new ApplicationLifecycleHandler();
        this.registerActivityLifecycleCallbacks(appLifeCycleHandler);
        this.registerComponentCallbacks(appLifeCycleHandler);
        setLocale();
        // Initialize Fire Base Analytics.
        FireBaseAnalyticsUtil.getInstance().setFireBaseAnalytics();
        // Built last, so getAppComponent returns null to anything called earlier in onCreate.
        appComponent = DaggerAppComponent.builder()
                .applicationModule(new ApplicationModule(this)).build();
    }

    public Activity getCurrActivity() {
        return currActivity;
    }

    public void setCurrActivity(Activity currActivity) {
        this.currActivity = currActivity;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here because attachBaseContext runs before onCreate, so later startup code can
        // load classes from the extra dex files.
        MultiDex.install(this);
    }

    private void setLocale() {
        LocaleManager.setLocale(getApplicationContext(), LocaleManager.getLanguage(getApplicationContext()));
    }

    private void initElasticLog() {
        ESLog.Companion.init(BuildConfig.APPLICATION_ID, BuildConfig.VERSION_NAME,
                String.valueOf(BuildConfig.VERSION_CODE), Build.VERSION.RELEASE,
                OkHttpStack.route(BuildConfig.ELASTIC_SEARCH_URL), BuildConfig.ELASTIC_SEARCH_INDEX,
                getApplicationContext());
        ESLog.Companion.setDebuggable(true);
    }

    /**
     * mBtp is static and set only here, so getmBtp returns null until this method has been called,
     * and every call sets the width to 72 mm again.
     */
    public BluetoothPrinter initBlueTooth() {
        mBtp = BluetoothPrinter.INSTANCE;
        mBtp.setPrinterWidth(PrinterWidth.PRINT_WIDTH_72MM);
        return mBtp;
    }

    public BluetoothPrinter getmBtp() {
        return mBtp;
    }

    /**
     * returns the current BT Device Name
     *
     * @return BT Device Name
     */
    public String getBTDeviceName() {
        return btDeviceName;
    }

    /**
     * sets the current BT Device Name
     *
     *
     * @param btDeviceName - BT Device Name
     */
    public void setBTDeviceName(String btDeviceName) {
        this.btDeviceName = btDeviceName;
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }
}
