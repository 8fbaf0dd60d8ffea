package com.solrania.tusker.geoLocation;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.solrania.tusker.controller.ConfigurationHandler;
import com.solrania.tusker.controller.GeofanceHandler;
import com.solrania.tusker.controller.LocationHandler;
import com.solrania.tusker.job.JobDispatcher;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.services.LocationService;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.Logger;

import java.util.Map;

/**
 * Process-wide singleton that starts location collection and picks the scheduler: job dispatcher
 * when sync_am_hw is 2, alarm otherwise.
 */
public class LocationScheduler {

    private static final String TAG = "LocationScheduler";
    private static LocationScheduler locationScheduler;


    private LocationScheduler() {

    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized LocationScheduler getInstance() {
        if (locationScheduler == null) {
            locationScheduler = new LocationScheduler();
        }
        return locationScheduler;
    }

    /**
     * Every call starts the service and moves the server-send countdown one step. The instance
     * lock keeps two calls from interleaving the counter's read and write. Failures are logged,
     * never thrown.
     */
    public void startGeoLocationService(Context context) {
        try {
            synchronized (this) {
                Intent intent = new Intent(context, LocationService.class);
                intent.putExtra("isPeriodic", true);
                // Starting Service
                context.startService(intent);
                sendGeoLocationsAtPeriodicIntervalToServer(context);
                getLastGpsLocation(context);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    private void getLastGpsLocation(Context context) {
        LocationHandler locationHandler = new LocationHandler(context);
        String gpsStatus = locationHandler.getLastGpsStatus();
        if (gpsStatus != null) {
            sendMsgToActivity(gpsStatus);
        } else {
            // A missing status is sent as an empty string, so the receiver always gets a value.
            sendMsgToActivity("");
        }

    }

    private void sendMsgToActivity(String gpsStatus) {
        // With no handler registered, the status is dropped.
        if (SyncUtils.handler != null) {
            Message msg = SyncUtils.handler.obtainMessage(110);
            Bundle bundle = new Bundle();
            bundle.putString("gps_status", gpsStatus);
            msg.setData(bundle);
            SyncUtils.handler.sendMessage(msg);
        }

    }

    /**
     * Countdown: the data is sent when the counter is at or below 1, and the counter is then
     * reloaded with dist_freq / det_freq. Otherwise it is decremented. With 300 and 60 it is
     * reloaded to 5, so every fifth call sends. Integer division makes 90 / 60 give 1.
     */
    private void sendGeoLocationsAtPeriodicIntervalToServer(Context context) {
        try {
            int counter = ConfigPreference.getInstance().getIntValue(context, "geo_freq_to_server_counter");
            if (counter <= 1) {
                int locationFreq = ConfigPreference.getInstance().getIntValue(context, "geo_loc_det_freq");
                int locationServerFreq = ConfigPreference.getInstance().getIntValue(context, "geo_loc_dist_freq");
                // frequency to Server
                if (locationFreq != 0) {
                    // With det_freq 0 the counter is not reloaded and stays at or below 1, so
                    // every call sends.
                    ConfigPreference.getInstance().saveIntValue(context, "geo_freq_to_server_counter", locationServerFreq / locationFreq);
                }
                Logger.getInstance().info(TAG, "Gps data collected, saving to sync db");
                //Save GPS Location and Send to server
                GeofanceHandler handler = new GeofanceHandler(context);
                handler.sendGpsPeriodicallyToServer();
            } else {
                ConfigPreference.getInstance().saveIntValue(context, "geo_freq_to_server_counter", counter - 1);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    public void registerGeoTrackingIfConfigUpdated(Context context) {
        if (ConfigPreference.getInstance().getBoolValue(context, "trcking_config_active")) {
            Logger.getInstance().info(TAG, "Config update start");
            getInstance().initPeriodicJobForGeoLocation(context);
        }
    }

    /**
     * A missing auctn_enable or device_time key parses as false. A missing geo_loc_min_dist
     * throws, which stops initPeriodicJobForGeoLocation before anything is registered. A decimal
     * value is truncated, so 25.7 is stored as 25.
     */
    private void saveConfiguration(Context context) {
        ConfigurationHandler handler = new ConfigurationHandler(context);
        Map<String, String> config = handler.getConfig();
        ConfigPreference.getInstance().saveBoolValue(context, "auctn_enable", Boolean.parseBoolean(config.get("auctn_enable")));
        ConfigPreference.getInstance().saveBoolValue(context, "device_time", Boolean.parseBoolean(config.get("device_time")));
        ConfigPreference.getInstance().saveIntValue(context, "geo_loc_min_dist", Double.valueOf(Double.parseDouble(config.get("geo_loc_min_dist"))).intValue());
    }

    public void initPeriodicJobForGeoLocation(Context context) {
        try {
            // Runs before the check, so these values are refreshed even when nothing is
            // re-registered.
            saveConfiguration(context);
            if (!isPeriodicJobForGeoLocationEnabled(context)) {
                registerPeriodicJobForGeoLocation(context, ConfigPreference.getInstance().getIntValue(context, "geo_loc_det_freq"));
                Intent intent = new Intent(context, LocationService.class);
                context.startService(intent);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Returns false when the scheduling must be redone. Every call overwrites dist_freq and resets
     * the countdown, even when nothing changed. A missing or non-integer value throws, and so does
     * det_freq 0 at the division. The source check runs only when both frequencies are unchanged,
     * because || stops at the first true.
     */
    private boolean isPeriodicJobForGeoLocationEnabled(Context context) {
        ConfigurationHandler handler = new ConfigurationHandler(context);
        Map<String, String> config = handler.getConfig();
        boolean jobEnabled = true;
        int locationFreqServerConfig = Integer.parseInt(config.get("geo_loc_dist_freq"));
        int locationFreqConfig = Integer.parseInt(config.get("geo_loc_det_freq"));
        int locationGpsFreqConfig = Integer.parseInt(config.get("geo_gps_calc_time"));
        int locationFreq = ConfigPreference.getInstance().getIntValue(context, "geo_loc_det_freq");
        int locationFreqGps = ConfigPreference.getInstance().getIntValue(context, "geo_gps_calc_time");
        int locationServerFrequency = locationFreqServerConfig / locationFreqConfig;
        ConfigPreference.getInstance().saveIntValue(context, "geo_loc_dist_freq", locationFreqServerConfig);
        ConfigPreference.getInstance().saveIntValue(context, "geo_freq_to_server_counter", locationServerFrequency);
        // Case :: If Tracking authorization, calculation frequency  has been updated
        if (locationFreq != locationFreqConfig ||
                locationFreqGps != locationGpsFreqConfig ||
                isSourceForPeriodicJobChanged(context, config)) {
            Logger.getInstance().info(TAG, " gps  registration");
            jobEnabled = false;
            ConfigPreference.getInstance().saveIntValue(context, "geo_loc_det_freq", locationFreqConfig);
            ConfigPreference.getInstance().saveIntValue(context, "geo_gps_calc_time", locationGpsFreqConfig);
        }
        return jobEnabled;
    }

    /**
     * A device whose lowercased brand occurs anywhere in the sync_am_hw text uses mode 2, any
     * other uses mode 1. When the mode flips, the old mode's scheduling is cancelled here.
     */
    private boolean isSourceForPeriodicJobChanged(Context context, Map<String, String> config) {
        String syncGatewayDeviceConfig = config.get("sync_am_hw");
        String deviceBrand = Build.BRAND.toLowerCase();
        int syncGatewayDeviceSaved = ConfigPreference.getInstance().getIntValue(context, "sync_am_hw");
        boolean changed = false;
        if (syncGatewayDeviceConfig.contains(deviceBrand)) {
            if (syncGatewayDeviceSaved != 2) {
                SyncUtils.removeAlarmSync(context, 0);
                changed = true;
            }
            ConfigPreference.getInstance().saveIntValue(context, "sync_am_hw", 2);
        } else {
            if (syncGatewayDeviceSaved != 1) {
                JobDispatcher jobDispatcher = new JobDispatcher(context);
                jobDispatcher.cancelJob();
                changed = true;
            }
            ConfigPreference.getInstance().saveIntValue(context, "sync_am_hw", 1);
        }
        return changed;
    }

    /**
     * In depot view nothing is scheduled, but both flags below are still written.
     */
    private void registerPeriodicJobForGeoLocation(Context context, int locationFrequency) {
        Log.d(TAG, "Location service start ");
        if (!LoginPreference.getInstance(context).getBoolValue("depotView")) {
            Log.e(TAG, "GPS register done ");
            if (ConfigPreference.getInstance().getIntValue(context, "sync_am_hw") == 2) {

                JobDispatcher jobDispatcher = new JobDispatcher(context);
                // Cancelling first leaves exactly one geo job scheduled.
                jobDispatcher.cancelJob();
                jobDispatcher.scheduleGeoLocationJob(locationFrequency);
                Logger.getInstance().info(TAG, "Firebase Job Dispatcher register for gps");
                Log.e(TAG, "Firebase Job Dispatcher register for gps");
            } else {
                // Removes the existing alarm with id 0 before a new one is set, so alarms don't
                // pile up across re-registrations.
                SyncUtils.removeAlarmSync(context, 0);
                SyncUtils.start(context, 0, locationFrequency);
                Logger.getInstance().info(TAG, "Alarm manager register for gps");
                Log.e(TAG, "Alarm manager register for gps");
            }
        }
        // remove Flag for configuration change
        ConfigPreference.getInstance().saveBoolValue(context, "trcking_config_active", false);
        // Save Flag that tracking has been started.
        ConfigPreference.getInstance().saveBoolValue(context, "currentlyTracking", true);
    }
}
