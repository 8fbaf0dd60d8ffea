/*
 * Keeps geofence and GPS rows in the app's content provider and turns them into upload jobs.
 * insertGeofence stores a location as two geofence rows, one per configured radius, and
 * getGeofences later turns each stored row into a Play services Geofence and marks the rows
 * active. GPS fixes go through sendGeoToServer into the Gps table, and from time to time
 * getGPSDataFromDB packs all of them into one Gson payload, which addGpsDataToSyncDb queues as a
 * Sync job. Geofence transitions reach the same queue through sendGeoFenceToServer, and both
 * payload builders queue nothing unless getCrt finds a non-empty owner id.
 */
package com.solrania.tusker.controller;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;

import com.google.android.gms.location.Geofence;
import com.google.gson.Gson;
import com.solrania.tusker.database.Projection;
import com.solrania.tusker.database.Schema;
import com.solrania.tusker.model.request.Geo;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.services.LocationService;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.Const;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.wshandler.Header;
import com.solrania.tusker.wshandler.NwTimeSync;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class GeofanceHandler {

    private static final String TAG = "GeofanceHandler";
    /**
     * Loaded lazily from ConfigurationHandler on first use by insertGeofence or
     * sendGeoFenceToServer, then reused for the life of this instance; it supplies the two radii
     * and the two fence ids.
     */
    private Map<String, String> config;
    private Context ctx;
    /**
     * Rebuilt empty on each getGeofences call and filled by addGeofance.
     */
    private ArrayList<Geofence> mGeofenceList;

    /**
     * Request ids this instance has already turned into a Geofence; addGeofance skips any id found
     * here, and nothing in this class removes entries, so a second getGeofences call on the same
     * instance returns only ids not seen before.
     */
    private HashMap geoTrackerMap = new HashMap<>();

    /**
     * Preference key for the flag written by setGeofenceStatus.
     */
    private static final String GEOFENCE_STATUS = "status";

    /**
     * Number of buffered fixes that sendGeoToServer counts before it flushes; see the trace there.
     */
    private static final int GPS_FREQ_SERVER = 10;
    private static final String GEOFENCE_NOTIF_RAD = "geo_fence_notif_radius";
    private static final String GEOFENCE_DWELL_RAD = "geo_fence_dwell_radius";
    private static final String GEOFENCE_DWELL_ID = "geo_fence_dwell_id";
    private static final String GEOFENCE_NOTIF_ID = "geo_fence_notif_id";
    /**
     * Fences built by addGeofance expire after 48 h, that is 48 × 3,600,000 = 172,800,000 ms.
     */
    private static final long GEOFENCE_EXPIRATION_IN_HOURS = 48;
    private static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS =
            GEOFENCE_EXPIRATION_IN_HOURS * DateUtils.HOUR_IN_MILLIS;

    public GeofanceHandler(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Stores a location under geofenceRequestId. With no existing rows it inserts two inactive
     * rows with the same id and coordinates, one with the dwell radius and one with the
     * notification radius, each with its own generated reqId. With existing rows it only moves
     * each one, addressed by its reqId, to the new coordinates and leaves status and radius as
     * they are. Every exception is logged and swallowed.
     */
    void insertGeofence(double latitude, double longitude, String geofenceRequestId) {
        try {

            if (config == null)
                config = new ConfigurationHandler(ctx).getConfig();
            ArrayList<ContentProviderOperation> batchOp = new ArrayList<>();
            JSONArray geoIds = getGeoRgstsToServer(geofenceRequestId);
            // Null means no row exists yet for this id, so both radius rows are created.
            if (geoIds == null) {
                batchOp.add(ContentProviderOperation.newInsert(Schema.GeoFence.CONTENT_URI)
                        .withValue("id", geofenceRequestId)
                        .withValue("lat", latitude)
                        .withValue("long", longitude)
                        .withValue("status", Const.GEO_STATUS_INACTIVE)
                        .withValue("radius", config.get(GEOFENCE_DWELL_RAD))
                        .withValue("reqId", CommonUtil.getInstance().getUniqueId()).build());

                batchOp.add(ContentProviderOperation.newInsert(Schema.GeoFence.CONTENT_URI)
                        .withValue("id", geofenceRequestId)
                        .withValue("lat", latitude)
                        .withValue("long", longitude)
                        .withValue("status", Const.GEO_STATUS_INACTIVE)
                        .withValue("radius", config.get(GEOFENCE_NOTIF_RAD))
                        .withValue("reqId", CommonUtil.getInstance().getUniqueId()).build());
            } else if (geoIds.length() != 0) {
                for (int i = 0, len = geoIds.length(); i < len; i++) {
                    batchOp.add(ContentProviderOperation.newUpdate(Schema.GeoFence.CONTENT_URI.buildUpon().appendPath(geoIds.getString(i)).build())
                            .withValue("lat", latitude)
                            .withValue("long", longitude).build());
                }
            }
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", batchOp);

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Looks at every row for the id. It returns null if there is no row, otherwise an array
     * holding the reqId of each row, whatever its status.
     */
    private JSONArray getGeoRgstsToServer(String reqId) {

        JSONArray jA = null;
        Cursor c = null;
        try {
            Uri allGeoUri = Schema.GeoFence.CONTENT_URI.buildUpon().appendPath(String.valueOf(reqId)).build();
            c = ctx.getContentResolver().query(allGeoUri, Projection.GEOFENCE_PROJECTION, null, null, null);
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    jA = new JSONArray();
                    do {
                        String id = c.getString(c.getColumnIndex("reqId"));
                        jA.put(id);
                    } while (c.moveToNext());
                }
            }

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (c != null)
                c.close();
        }
        return jA;
    }

    /**
     * Reads every geofence row and builds a fence for each reqId not yet tracked. It marks every
     * row it read as active in one batch, including rows whose fence was skipped because it was
     * already tracked. Numeric columns are read as text and parsed. A row that fails to parse
     * stops the loop, skips the status batch and returns the fences built so far. The list is
     * empty when there are no rows.
     */
    public ArrayList getGeofences() {

        Cursor c = null;
        mGeofenceList = null;
        mGeofenceList = new ArrayList<>();
        try {
            Uri allGeoUri = Schema.GeoFence.CONTENT_URI.buildUpon().build();
            c = ctx.getContentResolver().query(allGeoUri, Projection.GEOFENCE_PROJECTION, null, null, null);
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    ArrayList<ContentProviderOperation> batchOp = new ArrayList<>();
                    do {
                        double lat = Double.parseDouble(c.getString(c.getColumnIndex("lat")));
                        double lng = Double.parseDouble(c.getString(c.getColumnIndex("long")));
                        String id = c.getString(c.getColumnIndex("reqId"));
                        int rad = Integer.parseInt(c.getString(c.getColumnIndex("radius")));

                        addGeofance(lat, lng, id, rad);

                        batchOp.add(ContentProviderOperation.newUpdate(Schema.GeoFence.CONTENT_URI.buildUpon().appendPath(id).build())
                                .withValue("status", Const.GEO_STATUS_ACTIVE).build());
                    } while (c.moveToNext());

                    // Statuses are written only after the whole cursor is read, so a failure part
                    // way leaves every row with its earlier status, even though fences already
                    // added stay in geoTrackerMap.
                    ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", batchOp);
                }
            }

            return mGeofenceList;
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);

        } finally {
            if (c != null)
                c.close();
        }

        return mGeofenceList;
    }

    /**
     * Builds a circular fence of the row's radius in metres with the 48-hour expiry that reports
     * enter and exit, then adds it to mGeofenceList and records it in geoTrackerMap.
     */
    private void addGeofance(double latitude, double longitude, String geofenceRequestId, int radius) {
        try {
            if (!geoTrackerMap.containsKey(geofenceRequestId)) {
                Geofence fence = new Geofence.Builder().setRequestId(geofenceRequestId).setCircularRegion(latitude, longitude, radius).setExpirationDuration(GEOFENCE_EXPIRATION_IN_MILLISECONDS).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build();
                mGeofenceList.add(fence);
                geoTrackerMap.put(geofenceRequestId, fence);
             }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Deletes the geofence rows that the provider matches for the path lId; sendGeoFenceToServer
     * calls it when a fence is dropped.
     */
    private void delInActiveGeofence(String lId) {
        try {
            ArrayList<ContentProviderOperation> batchOp = new ArrayList<>();
            batchOp.add(ContentProviderOperation.newDelete(Schema.GeoFence.CONTENT_URI.buildUpon().appendPath(String.valueOf(lId)).build()).build());
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", batchOp);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }

    }

    /**
     * Saves an int flag; checkGeofenceStatus treats any nonzero value as on.
     */
    public void setGeofenceStatus(final int status) {
        ConfigPreference.getInstance().saveIntValue(ctx, GEOFENCE_STATUS, status);
    }

    public boolean checkGeofenceStatus() {
        return ConfigPreference.getInstance().getIntValue(ctx, GEOFENCE_STATUS) != 0;
    }


    /**
     * Stores one fix in the Gps table, then decides whether to flush. gpsCount is read after the
     * insert: starting at 0, calls 1 to 10 raise it to 10 without flushing, and call 11 sees 10 >=
     * GPS_FREQ_SERVER, resets it and packs all 11 buffered rows. Passing countGps as false flushes
     * at once, whatever the count.
     */
    public void sendGeoToServer(double lat, double lng, long dt, float speed, double acc, String src, double alt, boolean countGps) {
        ArrayList<ContentProviderOperation> batchOp = new ArrayList<>();
        String msg = null;
        try {
            batchOp.add(ContentProviderOperation.newInsert(Schema.Gps.CONTENT_URI)
                    .withValue("lat", lat)
                    .withValue("long", lng)
                    .withValue("speed", speed)
                    .withValue("time", dt)
                    .withValue("accuracy", acc)
                    .withValue("source", src)
                    .withValue("alt", alt).build());

            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", batchOp);
            int gpsCount = ConfigPreference.getInstance().getIntValue(ctx, "gpsCount");
            if (gpsCount >= GPS_FREQ_SERVER || !countGps) {
                // The counter is reset before the rows are read, so a failed or empty read still
                // starts a new cycle.
                ConfigPreference.getInstance().saveIntValue(ctx, "gpsCount", 0);
                msg = getGPSDataFromDB();
                if (msg != null)
                    addGpsDataToSyncDb(msg);
            } else
                ConfigPreference.getInstance().saveIntValue(ctx, "gpsCount", ++gpsCount);

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Flushes all buffered fixes whatever the counter says and restarts the count at 0.
     */
    public void sendGpsPeriodicallyToServer() {
        try {
            ConfigPreference.getInstance().saveIntValue(ctx, "gpsCount", 0);
            String msg = getGPSDataFromDB();
            if (msg != null)
                addGpsDataToSyncDb(msg);

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Queues a payload as a Sync row in start status, with jobType geoLoc, method PUT, a new
     * unique jobId and the current request headers. It carries both GPS batches and geofence
     * events. A refresh is triggered only when SyncUtils.handler is null.
     */
    private void addGpsDataToSyncDb(String msg) {

        if (msg != null) {
            try {
                SyncUtils.registerSyncObserver(ctx);
                Context context = ctx;
                ArrayList<ContentProviderOperation> batchOp = new ArrayList<>();
                batchOp.add(ContentProviderOperation.newInsert(Schema.Sync.CONTENT_URI)
                        .withValue("jobType", "geoLoc")
                        .withValue("jobId", CommonUtil.getInstance().getUniqueId())
                        .withValue("payload", msg)
                        .withValue("header", Header.getInstance().addHeader(context, false).toString())
                        .withValue("url", "https://gateway.example/tusker-service/geo/msgs/bulk")
                        .withValue("method", "PUT")
                        .withValue("status", Schema.Sync.SYNC_JOB_STATUS_START).build());

                context.getContentResolver().applyBatch("com.solrania.tusker.provider", batchOp);
                if (SyncUtils.handler == null)
                    SyncUtils.TriggerRefresh();

            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
        }

    }

    /**
     * Deletes the Gps rows that the provider matches for the path built from a fix time;
     * getGPSDataFromDB calls it once for each row it packed.
     */
    private void delGeoData(long time) {
        try {
            ArrayList<ContentProviderOperation> batchOp = new ArrayList<>();
            batchOp.add(ContentProviderOperation.newDelete(Schema.Gps.CONTENT_URI.buildUpon().appendPath(String.valueOf(time)).build()).build());
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", batchOp);

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Packs every Gps row into one Geo payload, one message of type 0 per row in cursor order,
     * serialises it with Gson and then deletes the packed rows by time. It returns null and keeps
     * the rows when there are none, when getCrt finds no owner id, or when a row fails to parse,
     * because exceptions are logged, not thrown.
     */
    private String getGPSDataFromDB() {
        String msgGPS = null;
        Cursor c = null;
        try {
            Uri allGpsUri = Schema.Gps.CONTENT_URI.buildUpon().build();
            c = ctx.getContentResolver().query(allGpsUri, Projection.GPS_PROJECTION, null, null, null);
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    Geo payload = new Geo();
                    Geo.Pl pl = new Geo.Pl();
                    Geo.CRT crt = new Geo.CRT();
                    // Sized from the cursor count, so each row fills one slot by index.
                    Geo.Msgs msgs[] = new Geo.Msgs[c.getCount()];
                    int index = 0;
                    ArrayList<Long> times = new ArrayList<>();
                    do {
                        double lat = Double.parseDouble(c.getString(c.getColumnIndex("lat")));
                        double lng = Double.parseDouble(c.getString(c.getColumnIndex("long")));
                        float spd = Float.parseFloat(c.getString(c.getColumnIndex("speed")));
                        float acc = Float.parseFloat(c.getString(c.getColumnIndex("accuracy")));
                        long time = Long.parseLong(c.getString(c.getColumnIndex("time")));
                        String src = c.getString(c.getColumnIndex("source"));
                        double alt = Double.parseDouble(c.getString(c.getColumnIndex("alt")));
                        Geo.Msgs msg = new Geo.Msgs();
                        Geo.GLoc loc = new Geo.GLoc();
                        loc.lat = lat;
                        loc.longitude = lng;
                        loc.accr = acc;
                        loc.src = src;
                        loc.alt = alt;
                        loc.spd = spd;

                        msg.m_dt = time;
                        msg.type = 0;
                        msg.g_loc = loc;
                        msgs[index] = msg;
                        pl.msgs = msgs;

                        index++;
                        // Rows are deleted only once the payload is built, so they are kept
                        // when the method returns null.
                        times.add(time);
                    } while (c.moveToNext());

                    crt.app = null;
                    // app is cleared, and getCrt fills in the owner id and type when the login
                    // preference holds one.
                    crt = getCrt(crt);

                    if (crt.o_id == null || crt.o_id.equalsIgnoreCase(""))
                        return null;
                    pl.crt = crt;
                    payload.pl = pl;

                    msgGPS = new Gson().toJson(payload);
                    // Deletion runs only after serialisation succeeds, and a failure while
                    // deleting is logged inside delGeoData for that row only.
                    for (long t : times)
                        delGeoData(t);
                }
            }
            return msgGPS;

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }

    /**
     * Reports a fence transition for location lId. It reads the rows stored under "ab" + lId and
     * builds one message of type 8 per row. Each message is timed by the network clock unless the
     * device_time preference is true. It gets the notification fence id when the row's radius
     * equals the configured notification radius, and the dwell id otherwise. The payload is queued
     * through addGpsDataToSyncDb only when getCrt finds an owner id.
     */
    public void sendGeoFenceToServer(int ftype, String lId) {

        Geo payload = null;
        Cursor c = null;
        try {
            String geoId = "ab" + lId;
            Uri allGeoUri = Schema.GeoFence.CONTENT_URI.buildUpon().appendPath(String.valueOf(geoId)).build();
            c = ctx.getContentResolver().query(allGeoUri, Projection.GEOFENCE_PROJECTION, null, null, null);
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    payload = new Geo();
                    Geo.Pl pl = new Geo.Pl();
                    Geo.CRT crt = new Geo.CRT();
                    Geo.Msgs msgs[] = new Geo.Msgs[c.getCount()];
                    int index = 0;

                    do {
                        String id = c.getString(c.getColumnIndex("id"));
                        int rad = Integer.parseInt(c.getString(c.getColumnIndex("radius")));
                        Geo.Msgs msg = new Geo.Msgs();
                        msg.m_dt = !ConfigPreference.getInstance().getBoolValue(ctx, "device_time") ? new NwTimeSync(ctx).getCurrTime() : new Date().getTime();
                        msg.type = 8;

                        if (config == null)
                            config = new ConfigurationHandler(ctx).getConfig();
                        // Example: with a notification radius of 500, a row of radius 500 gets
                        // GEOFENCE_NOTIF_ID and a row of any other radius gets GEOFENCE_DWELL_ID;
                        // if the radius value is missing, parseInt throws and nothing is queued.
                        if (rad == Integer.parseInt(config.get(GEOFENCE_NOTIF_RAD)))
                            msg.f_id = config.get(GEOFENCE_NOTIF_ID);
                        else
                            msg.f_id = config.get(GEOFENCE_DWELL_ID);

                        msg.l_id = id;

                        msg.f_ntf = ftype;
                        msgs[index] = msg;
                        pl.msgs = msgs;

                        // When ftype is 4, the rows for lId are deleted and LocationService is
                        // asked to drop the fence, unless lId starts with "reqId" or a task for
                        // the row's id still has status 0. This runs inside the loop, once per
                        // row, and before the owner check, so it happens even when no payload is
                        // queued.
                        if (ftype == 4) {
                            if (!lId.startsWith("reqId") && !isPendingTask(id)) {
                                delInActiveGeofence(lId);
                                Intent intGeofence = new Intent(ctx, LocationService.class);
                                intGeofence.putExtra("geoRemove", lId);
                                ctx.startService(intGeofence);
                            }
                        }
                        index++;
                    } while (c.moveToNext());

                    crt.app = null;
                    crt = getCrt(crt);

                    if (crt.o_id == null || crt.o_id.equalsIgnoreCase(""))
                        return;
                    pl.crt = crt;
                    payload.pl = pl;

                    String msg = new Gson().toJson(payload);
                    this.addGpsDataToSyncDb(msg);
                }

            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Returns true as soon as any task row found under "locId" + lId has status 0, and false when
     * none does, when there are no rows, or on error.
     */
    private boolean isPendingTask(String lId) {
        Cursor c = null;
        ContentResolver cr = ctx.getContentResolver();
        try {
            c = cr.query(Schema.Task.CONTENT_URI.buildUpon().appendPath("locId" + lId).build(), Projection.TASK_PROJECTION, null, null, null);
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        int status = Integer.parseInt(c.getString(c.getColumnIndex("status")));
                        if (status == 0) {
                            return true;
                        }
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);

        } finally {
            if (c != null)
                c.close();
        }
        return false;
    }

    /**
     * Sets the owner id from the transPotrId login preference and the owner type to "8" when that
     * value is non-empty. Otherwise crt comes back unchanged and the callers skip sending. An
     * exception, such as one from a null preference value, is logged, and crt is also returned
     * unchanged.
     */
    private Geo.CRT getCrt(Geo.CRT crt) {
        try {
            String mobile = LoginPreference.getInstance(ctx).getStringValue("transPotrId");

            if (!mobile.equalsIgnoreCase("")) {
                crt.o_id = mobile;
                crt.o_ty = String.valueOf(8);
            }

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        return crt;
    }
}
