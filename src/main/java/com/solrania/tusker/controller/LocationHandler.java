/*
 * Stores and reads location, user, city-pin and distance records through the app's content
 * provider, and builds tracking requests that it hands to SyncUtils.dataSyncReq as Gson JSON. The
 * latest device position lives in ConfigPreference: latitude and longitude are kept as raw long
 * bits and decoded with Double.longBitsToDouble, and a stored raw latitude of 1 is treated as no
 * position. Those preference values drive getCurrentGeoLocation, getGeoLocation, getLastGpsStatus,
 * isRightTaskLoc and getLocTrack. The two CSV assets are bulk-loaded into the cityPin and distance
 * tables, which isCityPinAvail, isDistAvail and getLocality then query. Batch lookups by id are
 * split into chunks of SQL_QUERY_VARIABLE_LIMIT ids, and the results are merged into one map keyed
 * by id.
 */
package com.solrania.tusker.controller;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.solrania.tusker.R;
import com.solrania.tusker.autocomplete.UserLocView;
import com.solrania.tusker.database.DataBase;
import com.solrania.tusker.database.Projection;
import com.solrania.tusker.database.Schema;
import com.solrania.tusker.model.request.GeoLocation;
import com.solrania.tusker.model.request.Tracking;
import com.solrania.tusker.model.request.TransporterPlaceRequest;
import com.solrania.tusker.model.request.TransporterTrackingReq;
import com.solrania.tusker.model.response.Locations;
import com.solrania.tusker.model.response.Users;
import com.solrania.tusker.model.view.Locality;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.wshandler.NwTimeSync;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class LocationHandler {
    private static final String TAG = "LocationHandler";
    /**
     * Context used for every content-resolver call, asset read, preference read and string
     * resource lookup; set once by the constructor.
     */
    Context ctx;
    /**
     * Place type written on the source side of the tracking request that getLocTrack builds.
     */
    private static final int SOURCE_LOC_TYPE = 35;
    /**
     * Place type written on every destination place that the three tracking request builders
     * create.
     */
    private static final int DEST_LOC_TYPE = 37;
    /**
     * Used as two thresholds: isRightTaskLoc treats 100 metres or more as the wrong place, and
     * getLastGpsStatus reports a weak signal when the stored accuracy is above 100.
     */
    private static final int DEFAULT_RIGHT_LOC_INT = 100;
    /**
     * Largest number of ids put into a single provider query; getLocation and getUser split larger
     * id sets into chunks of this size.
     */
    private static final int SQL_QUERY_VARIABLE_LIMIT = 900;

    public LocationHandler(Context context) {
        ctx = context;
    }

    /**
     * Inserts a location row built from a view object, with status 0, pub false and an empty last
     * name. The pin, place id, locality, sub-district and district all come from getLocal(), so a
     * null local throws before applyBatch, the exception is logged, and nothing is inserted.
     */
    public void saveNewLocByMob(UserLocView userLocView) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        try {
            ContentProviderOperation.Builder operationlocList = ContentProviderOperation.newInsert(Schema.Location.CONTENT_URI).withValue("id", userLocView.getLocId())
                    .withValue("status", 0)
                    .withValue("pub", false)
                    .withValue("city", userLocView.getCity())
                    .withValue("state", userLocView.getState())
                    .withValue("a_l1", userLocView.getAddress())
                    .withValue("pin", userLocView.getLocal().getPinCode())
                    .withValue("cntry", userLocView.getCountry())
                    .withValue("p_mob", userLocView.getPhNo())
                    .withValue("f_name", userLocView.getName())
                    .withValue("l_name", "")
                    .withValue("plc_id", userLocView.getLocal().getPlaceId())
                    .withValue("loc", userLocView.getLocal().getLocality())
                    .withValue("s_dist", userLocView.getLocal().getS_dist())
                    .withValue("dst", userLocView.getLocal().getDist());

            operations.add(operationlocList.build());
            //bulk insert
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", operations);


        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }


    }

    /**
     * Inserts one user row that links the user id to its location id, with img and lang both fixed
     * to "in". Any failure is only logged, so callers cannot tell whether the row was written.
     */
    public void saveUser(UserLocView userLocView) {
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            ContentProviderOperation.Builder builder = null;
            builder = ContentProviderOperation.newInsert(Schema.User.CONTENT_URI)
                    .withValue("id", userLocView.getId())
                    .withValue("locId", userLocView.getLocId())
                    .withValue("f_name", userLocView.getName())
                    .withValue("p_mob", userLocView.getPhNo())
                    .withValue("img", "in")
                    .withValue("lang", "in");
            operations.add(builder.build());
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", operations);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Returns the stored fix as a JSON string with lat, long, accr and src, but only while the fix
     * is fresh. It returns null when no position is stored, when the fix is more than 7 minutes
     * old, or when an exception occurs.
     */
    public String getCurrentGeoLocation() {
        String locationjson = null;
        try {
            int gpsinterval = 0;
            ConfigPreference configPreference = ConfigPreference.getInstance();
            JSONObject geojsonobject = new JSONObject();
            long lastGpsTimes = configPreference.getLongValue(ctx, "gpsTime");
            long deviceTime = 0;
            // The device_time preference chooses the clock: false asks NwTimeSync for network
            // time, true uses the local clock, so age is measured against the same reference that
            // the chosen mode expects.
            boolean isDeviceTime = configPreference.getBoolValue(ctx, "device_time");
            if (!isDeviceTime) { ///server time so fetching from server
                NwTimeSync nwTimeSync = new NwTimeSync(ctx);
                deviceTime = nwTimeSync.getCurrTime();
            } else ///locale time
            {
                Date date = new Date();
                deviceTime = date.getTime();
            }

            // Age of the last fix in whole minutes, truncated. For example, now = 1,000,000 ms and
            // gpsTime = 520,000 ms gives 480,000 ms, which is 8 minutes and fails the 7-minute
            // check below.
            gpsinterval = (int) ((deviceTime - lastGpsTimes) / 1000 / 60);
            double lastLat = Double.longBitsToDouble(configPreference.getLongValue(ctx, "latitude"));

            // Turning the decoded double back into raw bits recovers the stored long, so this is
            // the same test as the other methods' "!= 1" check on the preference value.
            if (Double.doubleToRawLongBits(lastLat) != 1 && gpsinterval <= 7) {
                geojsonobject.put("lat", Double.longBitsToDouble(configPreference.getLongValue(ctx, "latitude")));
                geojsonobject.put("long", Double.longBitsToDouble(configPreference.getLongValue(ctx, "longitude")));
                geojsonobject.put("accr", configPreference.getFloatValue(ctx, "accuracy"));
                geojsonobject.put("src", "googleMap");
                locationjson = geojsonobject.toString();
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        return locationjson;
    }

    /**
     * Builds a GeoLocation from the stored preference values. With the flag set, it returns null
     * when the raw latitude is the sentinel 1. Without the flag, it decodes whatever is stored,
     * sentinel included. The object is created before any preference read, so an exception returns
     * a partly filled object rather than null.
     */
    public GeoLocation getGeoLocation(boolean isCheckForNotAvailable) {
        GeoLocation geojsonobject = null;
        try {
            ConfigPreference configPreference = ConfigPreference.getInstance();
            geojsonobject = new GeoLocation();
            if (isCheckForNotAvailable && 1 == configPreference.getLongValue(ctx, "latitude"))
                return null;

            geojsonobject.lat = Double.longBitsToDouble(configPreference.getLongValue(ctx, "latitude"));
            geojsonobject.longitude = Double.longBitsToDouble(configPreference.getLongValue(ctx, "longitude"));
            geojsonobject.accr = configPreference.getFloatValue(ctx, "accuracy");
            geojsonobject.src = "googleMap";


        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        return geojsonobject;
    }

    /**
     * Shorthand for the overload with the sentinel check off, so the result is never null unless
     * the constructor itself fails.
     */
    public GeoLocation getGeoLocation() {
        return getGeoLocation(false);
    }

    /**
     * Chooses a status message in priority order. First, a stored fix that is 30 minutes old or
     * more gives the "not available" text plus the time of that fix. Next, an accuracy above 100
     * gives the low-signal text. Otherwise it returns an empty string. It returns null only if an
     * exception occurs before the assignment.
     */
    public String getLastGpsStatus() {
        String lastKnownStatus = null;
        try {
            ConfigPreference configPreference = ConfigPreference.getInstance();
            float lastknowaccu = configPreference.getFloatValue(ctx, "accuracy");
            long lastGpsTimes = configPreference.getLongValue(ctx, "gpsTime");
            int gpsinterval = 0;
            // Unlike getCurrentGeoLocation, the age here is taken from DateTimeUtil.getTime,
            // whatever the device_time setting is.
            gpsinterval = (int) ((DateTimeUtil.getTime(ctx) - lastGpsTimes) / 1000 / 60);
            if ((configPreference.getLongValue(ctx, "latitude") != 1 && gpsinterval >= 30)) {
                lastKnownStatus = ctx.getString(R.string.gps_not_available) + " " + DateTimeUtil.getDateTime(lastGpsTimes);
            } else if (lastknowaccu > DEFAULT_RIGHT_LOC_INT) {

                lastKnownStatus = ctx.getString(R.string.low_gps_signal_msg);
            } else {
                lastKnownStatus = "";
            }

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        return lastKnownStatus;
    }

    /**
     * Reports whether the stored position is within 100 metres of a destination. It returns true
     * when the destination has a zero latitude or longitude, when no position is stored (sentinel
     * 1), or when an exception occurs, so only a measured distance can give false.
     */
    public boolean isRightTaskLoc(double destLat, double destLng) {
        boolean isRightLoc = true;
        try {
            // Comparing bit patterns matches only positive 0.0, so a destination of -0.0 still
            // goes on to the distance check.
            if (Double.doubleToLongBits(destLat) == Double.doubleToLongBits(0.0d) || Double.doubleToLongBits(destLng) == Double.doubleToLongBits(0.0d))
                return true;
            Location startLocation = new Location("");
            double currLat = 0;
            double currLong = 0;
            if (ConfigPreference.getInstance().getLongValue(ctx, "latitude") != 1) {
                currLat = Double.longBitsToDouble(ConfigPreference.getInstance().getLongValue(ctx, "latitude"));
                currLong = Double.longBitsToDouble(ConfigPreference.getInstance().getLongValue(ctx, "longitude"));
                startLocation.setLatitude(currLat);
                startLocation.setLongitude(currLong);
                Location endLocation = new Location("");
                endLocation.setLatitude(destLat);
                endLocation.setLongitude(destLng);
                // Location.distanceTo returns metres. For example, a destination 150 m away meets
                // the 100 m threshold and makes the result false.
                float distance = endLocation.distanceTo(startLocation);
                if (distance >= DEFAULT_RIGHT_LOC_INT) {
                    isRightLoc = false;
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        return isRightLoc;
    }

    /**
     * True when the cityPin table holds at least one row. The cursor is closed in finally on every
     * path.
     */
    public boolean isCityPinAvail() {
        boolean isAvail = false;
        Cursor c = null;
        try {
            Uri uri = Schema.CityPin.CONTENT_URI;
            uri = uri.buildUpon().build();
            c = ctx.getContentResolver().query(uri, Projection.CITYPIN_PROJECTION, null, null, null);
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                isAvail = true;
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (c != null)
                c.close();
        }
        return isAvail;
    }

    /**
     * Same row-existence check as isCityPinAvail, applied to the distance table.
     */
    public boolean isDistAvail() {
        boolean isAvail = false;
        Cursor c = null;
        try {
            Uri uri = Schema.Distance.CONTENT_URI;
            uri = uri.buildUpon().build();
            c = ctx.getContentResolver().query(uri, Projection.DISTANCE_PROJECTION, null, null, null);
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                isAvail = true;
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (c != null)
                c.close();
        }
        return isAvail;
    }

    /**
     * Loads the pins.csv asset into the cityPin table in a single insertRows call after every line
     * has been read. If any line fails to parse, the exception is logged and nothing is inserted,
     * because the insert sits after the loop.
     */
    public void saveCityPin() {
        InputStreamReader is = null;
        BufferedReader reader = null;
        try {
            try {
                is = new InputStreamReader(ctx.getAssets().open("pins.csv"));
                reader = new BufferedReader(is);
                String line;
                ArrayList<ContentValues> valuesList = new ArrayList<ContentValues>();
                int i = 0;
                while ((line = reader.readLine()) != null) {
                    // Each line must have at least five comma-separated fields in the order city,
                    // sub-district, pin, locality, id; a shorter line throws
                    // ArrayIndexOutOfBoundsException.
                    String[] cityPinArr = line.split(",");
                    String city = cityPinArr[0];
                    // When the field contains a quote, the first and last characters are dropped.
                    // For example, "\"Hubli\"" becomes "Hubli". The strip runs even when the quote
                    // is somewhere else in the field.
                    if (city.contains("\"")) {
                        city = cityPinArr[0].substring(1, cityPinArr[0].length() - 1);
                    }
                    String subDist = cityPinArr[1];
                    String pin = cityPinArr[2];
                    String locality = cityPinArr[3];
                    if (locality.contains("\"")) {
                        locality = cityPinArr[3].substring(1, cityPinArr[3].length() - 1);
                    }
                    String id = cityPinArr[4];
                    i++;
                    ContentValues values = new ContentValues();
                    values.put("city", city);
                    values.put("sub_district", subDist);
                    // The dist column gets the same constant for every row rather than a value
                    // read from the file.
                    values.put("dist", "dharwad");
                    values.put("pincode", pin);
                    values.put("locality", locality);
                    values.put("id", id);
                    valuesList.add(values);
                }
                // i counts the rows added, so the array is exactly the size of valuesList and
                // toArray fills it without reallocating.
                ContentValues[] storedCityPinArray = new ContentValues[i];
                valuesList.toArray(storedCityPinArray);
                DataBase.getInstance().insertRows("cityPin", storedCityPinArray);

            } catch (Exception e) {
                Logger.getInstance().error(TAG, "error:" + e.toString());
            }
        } finally {

            // Both streams are closed in finally even after a parse failure. A close failure is
            // logged with android.util.Log instead of the app Logger.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e("is ", e.getMessage());
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("reader", e.getMessage());
                }
            }
        }
    }

    /**
     * Loads the dist.csv asset into the distance table. Each line gives source, destination and
     * distance, and the first two are joined into one key. As in saveCityPin, a bad line stops the
     * load before anything is inserted.
     */
    public void saveDistance() {
        InputStreamReader is = null;
        BufferedReader reader = null;
        try {
            try {
                is = new InputStreamReader(ctx.getAssets().open("dist.csv"));
                reader = new BufferedReader(is);
                String line;
                ArrayList<ContentValues> valuesList = new ArrayList<ContentValues>();
                int i = 0;
                while ((line = reader.readLine()) != null) {
                    String[] distFileArr = line.split(",");
                    // Builds the lookup key as source_destination. For example, the line "A,B,12"
                    // stores src_dest "A_B" with distance "12".
                    String srcDstArr = distFileArr[0] + "_" + distFileArr[1];
                    String dist = distFileArr[2];
                    i++;
                    ContentValues values = new ContentValues();
                    values.put("src_dest", srcDstArr);
                    values.put("distance", dist);
                    valuesList.add(values);
                }
                ContentValues[] storedDistArray = new ContentValues[i];
                valuesList.toArray(storedDistArray);
                DataBase.getInstance().insertRows("distance", storedDistArray);

            } catch (Exception e) {
                Logger.getInstance().error(TAG, "error:" + e.toString());
            }
        } finally {

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e("is", e.getMessage());
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("reader", e.getMessage());
                }
            }
        }
    }

    /**
     * Looks up the cityPin rows for a pincode, which is passed as a URI path segment. It returns
     * an array one longer than the row count, with a "Select Locality" placeholder at index 0. For
     * example, 3 matching rows give an array of length 4. It returns null when nothing matches or
     * when an exception occurs.
     */
    public Locality[] getLocality(String pincode) {
        Cursor c = null;
        Locality[] localityArr = null;
        try {
            Uri uri = Schema.CityPin.CONTENT_URI.buildUpon().appendPath(pincode).build();
            c = ctx.getContentResolver().query(uri, Projection.CITYPIN_PROJECTION, null, null, null);
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                localityArr = new Locality[c.getCount() + 1];
                int i = 0;
                do {
                    // The placeholder is inserted only on the first pass, before the first real
                    // row, so real rows fill indices 1 through the row count.
                    if (i == 0) {

                        Locality selectLoc = new Locality();
                        selectLoc.setLocality("Select Locality");
                        localityArr[i] = selectLoc;
                        i = i + 1;
                    }

                    Locality locality = new Locality();
                    // Locality names are passed through CommonUtil.toFirstLtrUprCase before
                    // display; the other fields are copied as stored.
                    locality.setLocality(CommonUtil.getInstance().toFirstLtrUprCase(c.getString(c.getColumnIndex("locality"))));
                    locality.setPlaceId(c.getString(c.getColumnIndex("id")));
                    locality.setPinCode(c.getString(c.getColumnIndex("pincode")));
                    locality.setS_dist(c.getString(c.getColumnIndex("sub_district")));
                    locality.setDist(c.getString(c.getColumnIndex("dist")));
                    localityArr[i] = locality;
                    i = i + 1;
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (c != null) c.close();
        }

        return localityArr;

    }

    /**
     * Resolves a set of location ids into a map of id to LocationData. It passes the id array and
     * the 900 limit to CommonUtil.splitArray and runs one provider query for each chunk it
     * returns, so every chunk adds to the same map. A null or empty set returns an empty map,
     * never null.
     */
    HashMap<String, Locations.LocationData> getLocation(HashSet<String> locIdHashSet) {
        HashMap<String, Locations.LocationData> locationMap = new HashMap<String, Locations.LocationData>();
        if (locIdHashSet != null && !locIdHashSet.isEmpty()) {
            String[] locationArr = new String[locIdHashSet.size()];
            locIdHashSet.toArray(locationArr);
            ArrayList<String[]> splittedLocations = CommonUtil.splitArray(locationArr,
                    SQL_QUERY_VARIABLE_LIMIT);
            for (String[] singleArray : splittedLocations) {
                getAndUpdateLocationsInMap(singleArray, locationMap);
            }
        }
        return locationMap;
    }

    /**
     * Queries the Location table for one chunk of ids and adds each row to the caller's map,
     * replacing any entry with the same id. Rows read before an exception stay in the map, because
     * the exception is only logged.
     */
    void getAndUpdateLocationsInMap(String[] singleArray, HashMap<String, Locations.LocationData> locationMap) {
        Cursor c = null;
        if (singleArray == null || singleArray.length == 0 || locationMap == null) {
            return;
        }
        try {
            // The id list reaches the provider as a single path segment in Arrays.toString form.
            // For example, {"a", "b"} becomes "[a, b]", so the provider must parse that format.
            Uri uri = Schema.Location.CONTENT_URI.buildUpon().appendPath(Arrays.toString(singleArray))
                    .build();
            c = ctx.getContentResolver().query(uri, Projection.LOCATION_PROJECTION, null,
                    null, null);

            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                do {
                    Locations.LocationData locData = new Locations.LocationData();
                    locData.contact = new Locations.Contact();
                    locData.address = new Locations.Address();
                    locData.geo = new Locations.Geo();
                    locData.id = c.getString(c.getColumnIndex("id"));
                    locData.contact.firstName = c.getString(c.getColumnIndex("f_name"));
                    if (!c.isNull(c.getColumnIndex("l_name"))) {
                        locData.contact.lastName = c.getString(c.getColumnIndex("l_name"));
                    }
                    locData.contact.primaryMobile = c.getString(c.getColumnIndex("p_mob"));
                    locData.address.addressLine1 = c.getString(c.getColumnIndex("a_l1"));
                    locData.address.city = c.getString(c.getColumnIndex("city"));
                    locData.address.pin = c.getString(c.getColumnIndex("pin"));
                    locData.address.location = c.getString(c.getColumnIndex("loc"));
                    // Missing landmark and state are stored as empty strings, while missing last
                    // name, alternate number and description are left unset on the object.
                    if (!c.isNull(c.getColumnIndex("lmrk"))) {
                        locData.address.landmark = c.getString(c.getColumnIndex("lmrk"));
                    } else {
                        locData.address.landmark = "";
                    }
                    if (!c.isNull(c.getColumnIndex("state"))) {
                        locData.address.state = c.getString(c.getColumnIndex("state"));
                    } else {
                        locData.address.state = "";
                    }
                    locData.address.placeId = c.getString(c.getColumnIndex("plc_id"));
                    // geo was assigned just above, so this branch always runs.
                    if (locData.geo != null) {
                        locData.geo.latitude = c.getDouble(c.getColumnIndex("lat"));
                        locData.geo.lng = c.getDouble(c.getColumnIndex("long"));
                        locData.geo.source = c.getString(c.getColumnIndex("src"));
                    }

                    if (!c.isNull(c.getColumnIndex("p_alt"))) {
                        locData.contact.primaryAlternateNo = c.getString(c.getColumnIndex("p_alt"));
                    }

                    if (!c.isNull(c.getColumnIndex("desc"))) {
                        locData.description = c.getString(c.getColumnIndex("desc"));
                    }
                    locationMap.put(locData.id, locData);


                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Logger.getInstance().error("", e);
        } finally {
            if (c != null)
                c.close();
        }

    }

    /**
     * Resolves user ids into a map of id to UserData, using the same chunking as getLocation. Each
     * chunk size is logged before its query. A null or empty set gives an empty map.
     */
    HashMap<String, Users.UserData> getUser(HashSet<String> userIdHashSet) {

        HashMap<String, Users.UserData> usersMap = new HashMap<String, Users.UserData>();
        if (userIdHashSet != null && !userIdHashSet.isEmpty()) {
            String[] usersArr = new String[userIdHashSet.size()];
            userIdHashSet.toArray(usersArr);
            ArrayList<String[]> splittedUsers = CommonUtil.splitArray(usersArr, SQL_QUERY_VARIABLE_LIMIT);
            for (String[] someUserIds : splittedUsers) {
                Logger.getInstance().info(TAG, "someUserIds length: " + someUserIds.length);
                getAndUpdateUsersInMap(someUserIds, usersMap);
            }
        }
        return usersMap;
    }

    /**
     * Fills only the user id, first name, mobile number and location id. The linked LocationData
     * holds just the id, so a caller wanting full location details has to look them up through
     * getLocation.
     */
    void getAndUpdateUsersInMap(String[] someUserIds, HashMap<String, Users.UserData> usersMap) {

        Cursor c = null;
        if (someUserIds == null || someUserIds.length == 0 || usersMap == null) {
            return;
        }
        try {
            Uri uri = Schema.User.CONTENT_URI.buildUpon().appendPath(Arrays.toString(someUserIds))
                    .build();
            c = ctx.getContentResolver().query(uri, Projection.USER_PROJECTION, null,
                    null, null);

            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                do {
                    Users.UserData userData = new Users.UserData();
                    userData.cntct = new Users.UserContact();
                    userData.loc = new Locations.LocationData();
                    userData.id = c.getString(c.getColumnIndex("id"));
                    userData.cntct.f_name = c.getString(c.getColumnIndex("f_name"));
                    userData.cntct.p_mob = c.getString(c.getColumnIndex("p_mob"));
                    userData.loc.id = c.getString(c.getColumnIndex("locId"));
                    usersMap.put(userData.id, userData);
                } while (c.moveToNext());

            }
        } catch (Exception e) {
            // users read so far stay in the map
        } finally {

            if (c != null)
                c.close();
        }

    }

    /**
     * Sends one tracking request with the stored position as the source (type 35) and the given
     * place id as the destination (type 37). The coordinates are decoded without the sentinel
     * check, so an unset position is sent as whatever the stored bits decode to.
     */
    public void getLocTrack(String plcid) {
        try {
            ConfigPreference configPreference = ConfigPreference.getInstance();
            double currLat = Double.longBitsToDouble(configPreference.getLongValue(ctx, "latitude"));
            double currLong = Double.longBitsToDouble(configPreference.getLongValue(ctx, "longitude"));

            Tracking trackingRequest = new Tracking();

            Tracking.Payload payload = new Tracking.Payload();

            Tracking.P_sep seprationPoint = new Tracking.P_sep();
            Tracking.Destination destination = new Tracking.Destination();

            Tracking.Place destPlace = new Tracking.Place();

            Tracking.Source source = new Tracking.Source();
            Tracking.Place srcplace = new Tracking.Place();

            destPlace.id = plcid;
            destPlace.type = DEST_LOC_TYPE;
            destination.place = destPlace;

            srcplace.lat = currLat;
            srcplace.longitude = currLong;
            srcplace.type = SOURCE_LOC_TYPE;

            source.place = srcplace;

            seprationPoint.src = source;
            seprationPoint.dst = destination;
            // The request always holds exactly one source and destination pair.
            Tracking.P_sep[] p_sep = new Tracking.P_sep[1];
            p_sep[0] = seprationPoint;

            payload.p_sep = p_sep;

            trackingRequest.pl = payload;
            Gson gson = new Gson();
            SyncUtils.dataSyncReq(23, gson.toJson(trackingRequest));

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Builds one request that lists every given transporter id as a source, each with o_ty 8, all
     * aimed at the logged-in user's location id as a shared destination. An empty set sends an
     * empty source array, and a null set throws, which is then logged.
     */
    public void getTrptrLocTrackByDepo(HashSet<String> trptrIds) {
        try {

            String locId = LoginPreference.getInstance(ctx).getStringValue("locId");
            TransporterTrackingReq ttReq = new TransporterTrackingReq();

            TransporterTrackingReq.Payload pl = new TransporterTrackingReq.Payload();
            TransporterTrackingReq.A_sep aSep = new TransporterTrackingReq.A_sep();
            TransporterTrackingReq.Place rplace = new TransporterTrackingReq.Place();
            // The array is sized to the set, and the loop below visits every element once, so each
            // slot gets filled.
            TransporterTrackingReq.Source src[] = new TransporterTrackingReq.Source[trptrIds.size()];
            TransporterTrackingReq.Destination dst = new TransporterTrackingReq.Destination();

            rplace.id = locId;
            rplace.type = DEST_LOC_TYPE;
            dst.place = rplace;

            int k = 0;
            for (String id : trptrIds) {
                TransporterTrackingReq.Source s = new TransporterTrackingReq.Source();
                s.o_id = id;
                s.o_ty = 8;
                src[k] = s;
                k++;
            }
            aSep.src = src;
            aSep.dst = dst;
            pl.a_sep = aSep;
            ttReq.pl = pl;
            Gson gson = new Gson();
            SyncUtils.dataSyncReq(23, gson.toJson(ttReq));

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Builds one source and destination pair per map entry, from transporter id to that
     * transporter's place id, and sets the orch, optmz, curr and estm flags to true. There is no
     * try/catch here, so a null map or a failure in SyncUtils reaches the caller.
     */
    public void sendTransporterPlaceTracReq(Map<String, String> trnsrtplc) {
        TransporterPlaceRequest trasportReq = new TransporterPlaceRequest();
        TransporterPlaceRequest.Payload pl = new TransporterPlaceRequest.Payload();
        Set<String> trnsptid = trnsrtplc.keySet();

        TransporterPlaceRequest.Apsepration aps[] = new TransporterPlaceRequest.Apsepration[trnsrtplc.size()];
        int srcCount = 0;
        Iterator itr = trnsptid.iterator();
        while (itr.hasNext()) {
            TransporterPlaceRequest.Apsepration ap = new TransporterPlaceRequest.Apsepration();
            TransporterPlaceRequest.Source s = new TransporterPlaceRequest.Source();
            TransporterPlaceRequest.Dest d = new TransporterPlaceRequest.Dest();
            TransporterPlaceRequest.Place plc = new TransporterPlaceRequest.Place();
            // The value for each key is read from the same map, so a key mapped to null sends a
            // destination with a null place id.
            String trnsptr = (String) itr.next();
            String plcat = trnsrtplc.get(trnsptr);
            s.o_id = trnsptr;
            s.o_ty = 8;
            ap.src = s;
            plc.id = plcat;
            plc.type = DEST_LOC_TYPE;
            d.place = plc;
            ap.dst = d;
            aps[srcCount] = ap;
            srcCount++;
        }
        pl.ap_sep = aps;
        pl.orch = true;
        pl.optmz = true;
        pl.curr = true;
        pl.estm = true;
        trasportReq.pl = pl;
        Gson gson = new Gson();
        SyncUtils.dataSyncReq(23, gson.toJson(trasportReq));
    }


    /**
     * Inserts one location row, including landmark. When geo is present, it also stores the
     * coordinates and, if geofence parses to 0, registers a geofence for this location id. The
     * geofence is registered before applyBatch runs, so it stays even if the row insert then
     * fails.
     */
    void saveUserLocation(Locations.LocationData locationData,String geofence) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        try {
            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(Schema.Location.CONTENT_URI);
            operationBuilder.withValue("id", locationData.id)
                    .withValue("status", locationData.status)
                    .withValue("pub", locationData.pub)
                    .withValue("city", locationData.address.city)
                    .withValue("state", locationData.address.state)
                    .withValue("a_l1", locationData.address.addressLine1)
                    .withValue("pin", locationData.address.pin)
                    .withValue("cntry", locationData.address.country)
                    .withValue("p_mob", locationData.contact.primaryMobile)
                    .withValue("p_alt", locationData.contact.primaryAlternateNo)
                    .withValue("f_name", locationData.contact.firstName)
                    .withValue("l_name", locationData.contact.lastName)
                    .withValue("plc_id", locationData.address.placeId)
                    .withValue("loc", locationData.address.location)
                    .withValue("s_dist", locationData.address.s_dist)
                    .withValue("dst", locationData.address.dst)
                    .withValue("lmrk", locationData.address.landmark)
                    .withValue("desc", locationData.description);
            if (locationData.geo != null) {
                operationBuilder.withValue("lat", locationData.geo.latitude)
                        .withValue("long", locationData.geo.lng)
                        .withValue("src", locationData.geo.source);

                // A non-numeric geofence string throws NumberFormatException, which is caught
                // below, so neither the geofence nor the location row is saved.
                if(geofence!=null && Integer.parseInt(geofence)==0){
                    GeofanceHandler geofanceHandler=new GeofanceHandler(ctx);
                    geofanceHandler.insertGeofence(locationData.geo.latitude,locationData.geo.lng,locationData.id);
                }
            }

            operations.add(operationBuilder.build());
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", operations);
        } catch (Exception e) {

            Logger.getInstance().error(TAG, "saveUserLocation: " + e.toString());

        }
    }

    /**
     * Writes every location in the response as a single applyBatch call. If any entry throws while
     * its operation is being built, for example because of a null address or contact, no row from
     * the response is written. Unlike saveUserLocation, this path does not store landmark and
     * never registers geofences.
     */
    void saveLocations(Locations locations) {

        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();


            for (Locations.LocationData locationData : locations.pl.locs) {
                ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(Schema.Location.CONTENT_URI);
                operationBuilder.withValue("id", locationData.id)
                        .withValue("status", locationData.status)
                        .withValue("pub", locationData.pub)
                        .withValue("city", locationData.address.city)
                        .withValue("state", locationData.address.state)
                        .withValue("a_l1", locationData.address.addressLine1)
                        .withValue("pin", locationData.address.pin)
                        .withValue("cntry", locationData.address.country)
                        .withValue("p_mob", locationData.contact.primaryMobile)
                        .withValue("p_alt", locationData.contact.primaryAlternateNo)
                        .withValue("f_name", locationData.contact.firstName)
                        .withValue("l_name", locationData.contact.lastName)
                        .withValue("plc_id", locationData.address.placeId)
                        .withValue("loc", locationData.address.location)
                        .withValue("s_dist", locationData.address.s_dist)
                        .withValue("dst", locationData.address.dst)
                        .withValue("desc", locationData.description);
                // Coordinates and source are added only when geo is present, so those columns are
                // left out of the insert for locations without one.
                if (locationData.geo != null) {
                    operationBuilder.withValue("lat", locationData.geo.latitude)
                            .withValue("long", locationData.geo.lng)
                            .withValue("src", locationData.geo.source);
                }

                operations.add(operationBuilder.build());
            }
            // All inserts go to the provider in one call, so one batch covers the whole response
            // no matter how many locations it holds.
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", operations);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }
}
