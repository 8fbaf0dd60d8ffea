package com.solrania.tusker.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.solrania.tusker.BuildConfig;
import com.solrania.tusker.controller.GeofanceHandler;
import com.solrania.tusker.database.Schema;
import com.solrania.tusker.model.request.GeoLocRequest;
import com.solrania.tusker.preference.AnalyticsPreference;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.Const;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.IntentExtraConstant;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.view.activity.TaskDetailActivity;
import com.solrania.tusker.wshandler.Header;
import com.solrania.tusker.wshandler.WebServiceUrls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Takes one position fix per start from the device's location providers and keeps it as the
 * app's current position (ConfigPreference latitude/longitude as raw long bits, accuracy,
 * gpsTime). While the user is online the fix is also queued as a GPS row for the tracking upload;
 * a periodic start (the GPS alarm or job) lets the rows batch up, any other start uploads at once.
 * A check-in start (set-location screen) also stores the fix as the task location, queues it for
 * the server and tells the detail screen (message 11). The GPS stays on until a fix of 100 m or
 * better arrives, or for geo_gps_calc_time seconds, then the service stops, or when a caller
 * stops it (going offline). Geofences stored for the tasks' locations are registered with Play
 * services, which starts this service with each transition; the transition is queued for the server.
 */
public class LocationService extends Service implements LocationListener {

    private static final String TAG = "LocationService";
    private static final int DEFAULT_CALC_TIME = 60;
    private static final int GOOD_ACCURACY = 100;
    private static final String GEO_SOURCE = "googleMap";

    private LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GeofanceHandler geofanceHandler;
    private boolean updating;
    private boolean periodic;
    private String checkInLocId;
    private Location bestFix;
    private int lastStartId;

    private final Runnable timeout = this::finishFix;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        geofanceHandler = new GeofanceHandler(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        boolean wantsFix = true;
        if (intent != null) {
            String fenceId = intent.getStringExtra(Const.GEOFENCE_REMOVE);
            if (fenceId != null) {
                try {
                    LocationServices.getGeofencingClient(this).removeGeofences(Collections.singletonList(fenceId));
                } catch (Exception e) {
                    Logger.getInstance().error(TAG, e);
                }
                wantsFix = false;
            }
            GeofencingEvent event = GeofencingEvent.fromIntent(intent);
            if (event != null && !event.hasError() && event.getTriggeringGeofences() != null) {
                for (Geofence fence : event.getTriggeringGeofences()) {
                    geofanceHandler.sendGeoFenceToServer(event.getGeofenceTransition(), fence.getRequestId());
                }
                wantsFix = false;
            }
            periodic |= intent.getBooleanExtra(IntentExtraConstant.EXTRA_IS_PERIODIC, false);
            if (intent.getBooleanExtra(IntentExtraConstant.EXTRA_CHECK_IN_ENABLE, false)) {
                checkInLocId = intent.getStringExtra(IntentExtraConstant.EXTRA_TASK_LOCATION_ID);
                wantsFix = true;
            }
        }
        if (!wantsFix || (!isOnline() && checkInLocId == null)) {
            if (!updating) {
                stopSelfResult(startId);
            }
            return START_NOT_STICKY;
        }
        registerGeofences();
        requestFix();
        return START_NOT_STICKY;
    }

    /**
     * Registers the fences not registered before, with this service as their target.
     */
    private void registerGeofences() {
        try {
            ArrayList<Geofence> fences = geofanceHandler.getGeofences();
            if (!fences.isEmpty()) {
                PendingIntent target = PendingIntent.getService(this, 0, new Intent(this, LocationService.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                LocationServices.getGeofencingClient(this)
                        .addGeofences(new GeofencingRequest.Builder().addGeofences(fences).build(), target);
            }
        } catch (Exception e) {
            // no location permission or no Play services
            Logger.getInstance().error(TAG, e);
        }
    }

    private boolean isOnline() {
        return ConfigPreference.getInstance().getBoolValue(this, "online", true);
    }

    private void requestFix() {
        int calcTime = ConfigPreference.getInstance().getIntValue(this, "geo_gps_calc_time");
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, (calcTime > 0 ? calcTime : DEFAULT_CALC_TIME) * 1000L);
        if (updating || locationManager == null) {
            return;
        }
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                    updating = true;
                }
            }
            if (!updating) {
                finishFix();
            }
        } catch (SecurityException e) {
            // location permission not granted
            Logger.getInstance().error(TAG, e);
            finishFix();
        }
    }

    private void stopUpdates() {
        handler.removeCallbacks(timeout);
        if (updating && locationManager != null) {
            locationManager.removeUpdates(this);
        }
        updating = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (bestFix == null || !location.hasAccuracy()
                || (bestFix.hasAccuracy() && location.getAccuracy() <= bestFix.getAccuracy())) {
            bestFix = location;
        }
        if (!bestFix.hasAccuracy() || bestFix.getAccuracy() <= GOOD_ACCURACY) {
            finishFix();
        }
    }

    /**
     * Keeps the best fix received (if any) and stops, unless a newer start is pending.
     */
    private void finishFix() {
        stopUpdates();
        if (bestFix != null) {
            try {
                saveFix(bestFix);
            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
            bestFix = null;
        }
        stopSelfResult(lastStartId);
    }

    private void saveFix(Location loc) {
        ConfigPreference pref = ConfigPreference.getInstance();
        boolean hadFix = pref.getLongValue(this, "latitude") != 1;
        double prevLat = Double.longBitsToDouble(pref.getLongValue(this, "latitude"));
        double prevLng = Double.longBitsToDouble(pref.getLongValue(this, "longitude"));
        long time = DateTimeUtil.getTime(this);
        pref.saveLongValue(this, "latitude", Double.doubleToRawLongBits(loc.getLatitude()));
        pref.saveLongValue(this, "longitude", Double.doubleToRawLongBits(loc.getLongitude()));
        pref.saveFloatValue(this, "accuracy", loc.getAccuracy());
        pref.saveLongValue(this, "gpsTime", time);
        boolean firstFix = !pref.getBoolValue(this, "firstTimeGettingPosition");
        if (firstFix) {
            pref.saveBoolValue(this, "firstTimeGettingPosition", true);
        }

        if (isOnline()) {
            float[] moved = new float[1];
            if (hadFix) {
                Location.distanceBetween(prevLat, prevLng, loc.getLatitude(), loc.getLongitude(), moved);
            }
            int minDist = pref.getIntValue(this, "geo_loc_min_dist");
            // a periodic fix that has not moved the minimum distance adds no track point
            if (!periodic || !hadFix || firstFix || moved[0] >= minDist) {
                new GeofanceHandler(this).sendGeoToServer(loc.getLatitude(), loc.getLongitude(), time, loc.getSpeed(),
                        loc.getAccuracy(), loc.getProvider(), loc.getAltitude(), periodic && !firstFix);
            }
        }

        if (checkInLocId != null) {
            setTaskLocation(checkInLocId, loc);
            checkInLocId = null;
            Handler uiHandler = TaskDetailActivity.handler;
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(Const.SET_LOCATION_DONE_MSG);
            }
        }
    }

    /**
     * Stores the fix as the location's coordinates and queues the same for the server.
     */
    private void setTaskLocation(String locId, Location loc) {
        try {
            ContentValues values = new ContentValues();
            values.put("lat", loc.getLatitude());
            values.put("long", loc.getLongitude());
            values.put("src", GEO_SOURCE);
            getContentResolver().update(Schema.Location.CONTENT_URI.buildUpon().appendPath(locId).build(), values, null, null);

            GeoLocRequest request = new GeoLocRequest();
            request.pl = new GeoLocRequest.Payload();
            request.pl.lat = loc.getLatitude();
            request.pl.longitude = loc.getLongitude();
            request.pl.accr = loc.getAccuracy();
            request.pl.src = GEO_SOURCE;

            SyncUtils.registerSyncObserver(this);
            ArrayList<ContentProviderOperation> batchOp = new ArrayList<>();
            batchOp.add(ContentProviderOperation.newInsert(Schema.Sync.CONTENT_URI)
                    .withValue("jobType", Schema.Sync.SYNC_JOB_SET_LOCATION)
                    .withValue("jobId", CommonUtil.getInstance().getUniqueId())
                    .withValue("payload", new Gson().toJson(request))
                    .withValue("header", Header.getInstance().addHeader(this, true).toString())
                    .withValue("url", BuildConfig.BASE_URL + WebServiceUrls.SET_LOCATION + "/" + locId)
                    .withValue("method", "PUT")
                    .withValue("status", Schema.Sync.SYNC_JOB_STATUS_START).build());
            getContentResolver().applyBatch(SyncUtils.CONTENT_AUTHORITY, batchOp);
            if (SyncUtils.handler == null) {
                SyncUtils.TriggerRefresh();
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            AnalyticsPreference.getInstance(this).saveGpsStatus("auto on," + DateTimeUtil.getTime(new Date().getTime(), true));
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            AnalyticsPreference.getInstance(this).saveGpsStatus("auto off," + DateTimeUtil.getTime(new Date().getTime(), true));
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onDestroy() {
        stopUpdates();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
