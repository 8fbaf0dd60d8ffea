/*
 * Serves the app's local SQLite tables to other components through content URIs under one
 * authority, with a matcher that turns each URI into a route code. Collection paths all share one
 * route code, and item paths get a code per table, so query, insert, delete and update each branch
 * first on the route and then on the text of the last path segment. That segment often holds a
 * prefix, a bracketed list or a LIKE pattern that the matching branch parses into WHERE clauses.
 * Every branch builds its filter with SelectionBuilder and runs it against the readable or
 * writable database from the shared DataBase instance that onCreate sets up. Any caller selection
 * is added on top of the route's own filter.
 */
package com.solrania.tusker.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.solrania.tusker.controller.ConfigurationHandler;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.Const;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.SelectionBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * PROVIDER FOR CONTENT TABLES
 */
@SuppressWarnings("ConstantConditions")
public class Provider extends ContentProvider {
    /**
     * Must match the authority the provider is registered under, or no URI built by callers will
     * match any pattern below.
     */
    private static final String AUTHORITY = "com.solrania.tusker.provider";
    /**
     * Shared by every bare collection path registered below, so code using it must tell tables
     * apart by the last path segment rather than by the route.
     */
    private static final int ROUTE_ENTRIES = 1;
    /**
     * Only the sync item path uses this code; query, delete and update each read its segment
     * differently (reqId, jobType or jobId).
     */
    private static final int ROUTE_ENTRIES_ID = 2;
    private static final int ROUTE_LOCATION_ID = 4;
    private static final int ROUTE_USER_ID = 5;
    private static final int ROUTE_ORDERACT_ID = 6;
    private static final int ROUTE_ORDER_ID = 7;
    private static final int ROUTE_CONFIG_ID = 22;
    private static final int ROUTE_CITYPIN_ID = 8;
    private static final int ROUTE_TASK_ID = 9;
    private static final int ROUTE_GEOFENCE_ID = 10;
    private static final int ROUTE_GPS_ID = 11;
    private static final int ROUTE_DISTANCE_ID = 13;
    private static final int ROUTE_AUCTION_ID = 14;
    private static final int ROUTE_PRICE_OVERRIDE_ID = 12;
    /**
     * Starts as NO_MATCH, so a URI with no registered pattern matches to -1 and reaches the
     * default branch, which throws UnsupportedOperationException.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int ROUTE_TASK_SEQUENCE_ID = 16;
    private static final int ROUTE_ODM_ID = 17;
    private static final int ROUTE_ACCOUNT_ID = 18;
    private static final int ROUTE_LEDGER_ID = 19;
    private static final int ROUTE_ACCOUNT_PROV_ID = 20;
    private static final int ROUTE_FRANCHISEE_ID = 21;
    private static final int ROUTE_TASK_ASSOC_ID = 23;
    private static final int ROUTE_DOCUMENT_ID = 24;
    private static final int ROUTE_AUCTION_STATUS_ID = 15;
    /**
     * Set in onCreate and used by every operation to get a readable or writable SQLiteDatabase.
     */
    private DataBase mDatabaseHelper;

    static {
        sUriMatcher.addURI(AUTHORITY, "sync", ROUTE_ENTRIES);
        sUriMatcher.addURI(AUTHORITY, "sync/*", ROUTE_ENTRIES_ID);
        sUriMatcher.addURI(AUTHORITY, "location", ROUTE_ENTRIES);
        sUriMatcher.addURI(AUTHORITY, "location/*", ROUTE_LOCATION_ID);
        sUriMatcher.addURI(AUTHORITY, "user", ROUTE_ENTRIES);
        sUriMatcher.addURI(AUTHORITY, "user/*", ROUTE_USER_ID);
        sUriMatcher.addURI(AUTHORITY, "config", ROUTE_ENTRIES);
        sUriMatcher.addURI(AUTHORITY, "config/*", ROUTE_CONFIG_ID);
        sUriMatcher.addURI(AUTHORITY, "override", ROUTE_ENTRIES);
        sUriMatcher.addURI(AUTHORITY, "override/*", ROUTE_PRICE_OVERRIDE_ID);
        sUriMatcher.addURI(AUTHORITY, "orders", ROUTE_ENTRIES);
        sUriMatcher.addURI(AUTHORITY, "orders/*", ROUTE_ORDER_ID);
        sUriMatcher.addURI(AUTHORITY, "OrdersAct", ROUTE_ENTRIES);
        sUriMatcher.addURI(AUTHORITY, "OrdersAct/*", ROUTE_ORDERACT_ID);
        sUriMatcher.addURI(AUTHORITY, "cityPin", ROUTE_ENTRIES);
        sUriMatcher.addURI(AUTHORITY, "cityPin/*", ROUTE_CITYPIN_ID);
        sUriMatcher.addURI(AUTHORITY, "task", ROUTE_ENTRIES);
        sUriMatcher.addURI(AUTHORITY, "task/*", ROUTE_TASK_ID);
        sUriMatcher.addURI(AUTHORITY, "geofence", ROUTE_ENTRIES);
        sUriMatcher.addURI(AUTHORITY, "geofence/*", ROUTE_GEOFENCE_ID);
        sUriMatcher.addURI(AUTHORITY, "gps", ROUTE_ENTRIES);
        sUriMatcher.addURI(AUTHORITY, "gps/*", ROUTE_GPS_ID);
        sUriMatcher.addURI(AUTHORITY, "distance", ROUTE_ENTRIES);
        sUriMatcher.addURI(AUTHORITY, "distance/*", ROUTE_DISTANCE_ID);
        sUriMatcher.addURI(AUTHORITY, "auction", ROUTE_ENTRIES);
        sUriMatcher.addURI(AUTHORITY, "auction/*", ROUTE_AUCTION_ID);
        sUriMatcher.addURI(AUTHORITY, "auctionStatus", ROUTE_ENTRIES);
        sUriMatcher.addURI(AUTHORITY, "auctionStatus/*", ROUTE_AUCTION_STATUS_ID);
        sUriMatcher.addURI(AUTHORITY, "taskSequence", ROUTE_ENTRIES);
        sUriMatcher.addURI(AUTHORITY, "taskSequence/*", ROUTE_TASK_SEQUENCE_ID);
        sUriMatcher.addURI(AUTHORITY, "odm", ROUTE_ENTRIES);
        sUriMatcher.addURI(AUTHORITY, "odm/*", ROUTE_ODM_ID);
        sUriMatcher.addURI(AUTHORITY, "ledger", ROUTE_ENTRIES);
        sUriMatcher.addURI(AUTHORITY, "ledger/*", ROUTE_LEDGER_ID);
        sUriMatcher.addURI(AUTHORITY, "account", ROUTE_ENTRIES);
        sUriMatcher.addURI(AUTHORITY, "account/*", ROUTE_ACCOUNT_ID);
        sUriMatcher.addURI(AUTHORITY, "accountProvisional", ROUTE_ENTRIES);
        sUriMatcher.addURI(AUTHORITY, "accountProvisional/*", ROUTE_ACCOUNT_PROV_ID);
        sUriMatcher.addURI(AUTHORITY, "franchisee", ROUTE_ENTRIES);
        sUriMatcher.addURI(AUTHORITY, "franchisee/*", ROUTE_FRANCHISEE_ID);
        sUriMatcher.addURI(AUTHORITY, "contact", ROUTE_ENTRIES);
        sUriMatcher.addURI(AUTHORITY, "contact/*", ROUTE_TASK_ASSOC_ID);
        sUriMatcher.addURI(AUTHORITY, "document", ROUTE_ENTRIES);
        sUriMatcher.addURI(AUTHORITY, "document/*", ROUTE_DOCUMENT_ID);

    }

    @Override
    public boolean onCreate() {
        // The singleton must be initialized with the application context before getInstance is
        // called, so these two lines have to stay in this order.
        DataBase.initialize(getContext().getApplicationContext());
        mDatabaseHelper = DataBase.getInstance();
        // Returning true reports a successful load; no database is opened here, since the getters
        // are called per operation.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType(@NonNull Uri uri) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case ROUTE_ENTRIES:
                return "vnd.android.cursor.dir/vnd.tusker.syncs";
            case ROUTE_ENTRIES_ID:
                return "vnd.android.cursor.item/vnd.tusker.sync";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Queries only read, so the readable database is enough; the builder collects table and
        // WHERE clauses until query is called.
        final SQLiteDatabase db = mDatabaseHelper.getReadDbHelper();
        SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);
        // Most branches key off this segment: for a collection path it is the table name itself,
        // e.g. "orders" for ".../orders".
        String uriData = uri.getLastPathSegment();
        switch (match) {
            case ROUTE_ENTRIES:
                // Nothing is filtered here; the table is chosen by name in the chain after the
                // switch.
                break;
            case ROUTE_ENTRIES_ID:
                // For "sync/orders" this filter stays on the builder and is combined with the
                // orders branch after the switch, because the segment is then "orders".
                if (uriData.equalsIgnoreCase("orders")) {
                    builder.where("byMobile!=?", String.valueOf(false));
                    break;
                }
                // A leading "9" marks a request id: "9123" drops one character and matches reqId
                // "123".
                if (uriData.startsWith(String.valueOf(9))) {
                    String uri_id = uriData.substring(1, uriData.length());
                    builder.where("reqId=?", uri_id);
                } else if (uriData.startsWith(String.valueOf(13))) {
                    String uri_id = uriData.substring(2, uriData.length());
                    builder.where("jobType=?", uri_id);
                } else {
                    // Any other segment is taken as a job type and only rows still in the start
                    // status are returned; the sync table is then chosen after the switch.
                    builder.where("jobType=?", uriData)
                            .where("status=?", String.valueOf(Schema.Sync.SYNC_JOB_STATUS_START));
                }
                // Breaks rather than returns, so the table is set by the chain after the switch,
                // which falls back to sync for segments that are not one of its names.
                break;
            case ROUTE_LOCATION_ID:
                // A bracketed list such as "[1, 2, 3]" is the form List.toString produces;
                // brackets are stripped and it is split on ", " into ["1","2","3"].
                if (uriData.contains("[")) {
                    String replace = uriData.replace("[", "").replace("]", "");
                    String[] loc_ids = replace.split(", ");

                    // One placeholder per id keeps the values bound as arguments, so the three ids
                    // above produce "id in (?,?,?)".
                    List<String> locPlaceHolders = new ArrayList<String>();
                    for (String s : loc_ids) {
                        locPlaceHolders.add("?");
                    }
                    builder.table("location")
                            .where("id in (" + TextUtils.join(",", locPlaceHolders) + ")", loc_ids);
                } else if (uriData.contains("%")) {
                    // A pattern such as "%98%" is tested without its first and last character:
                    // "98" is all digits, so it is matched against the mobile column among
                    // status-0 rows.
                    if (TextUtils.isDigitsOnly(uriData.substring(1, uriData.length() - 1))) {
                        builder.table("location")
                                .where("p_mob LIKE ?", uriData)
                                .where("status =?", String.valueOf(0));
                    } else if (uriData.substring(1, uriData.length() - 1).matches("[a-zA-Z]+")) {
                        builder.table("location")
                                .where("f_name LIKE ?", uriData)
                                .where("status =?", String.valueOf(0));
                    } else
                        return null;
                } else {
                    // A plain segment is a single location id.
                    builder.table("location")
                            .where("id=?", uriData);
                }
                // Returns straight away, so the table chain after the switch does not apply to
                // location lookups.
                return builder.query(db, projection, sortOrder, null);
            case ROUTE_USER_ID:
                // Same pattern rules as locations, but results are limited to users with
                // isLocAvail 1, and a pattern that is neither digits nor letters is used as an
                // exact id.
                if (uriData.contains("%")) {
                    if (TextUtils.isDigitsOnly(uriData.substring(1, uriData.length() - 1))) {
                        builder.table("user")
                                .where("isLocAvail= ?", String.valueOf(1))
                                .where("p_mob LIKE ?", uriData);
                    } else if (uriData.substring(1, uriData.length() - 1).matches("[a-zA-Z]+")) {
                        builder.table("user")
                                .where("isLocAvail= ?", String.valueOf(1))
                                .where("f_name LIKE ?", uriData);
                    } else {
                        builder.table("user")
                                .where("id=?", uriData);
                    }
                } else {
                    // Without a percent sign the segment is treated as an id list; a single id
                    // such as "5" splits to ["5"] and gives "id in (?)".
                    String replace = uriData.replace("[", "").replace("]", "");
                    String[] loc_ids = replace.split(", ");

                    List<String> locPlaceHolders = new ArrayList<String>();
                    for (String s : loc_ids) {
                        locPlaceHolders.add("?");
                    }
                    builder.table("user")
                            .where("id in (" + TextUtils.join(",", locPlaceHolders) + ")", loc_ids);
                }
                return builder.query(db, projection, sortOrder, null);
            case ROUTE_ORDERACT_ID:
                // The segment id is ANDed with the caller's selection on the OrdersAct table.
                builder.where("id=?", uri.getLastPathSegment());
                builder.table("OrdersAct").where(selection, selectionArgs);
                return builder.query(db, projection, sortOrder, null);
            case ROUTE_ORDER_ID:
                // "time_500" drops the five-character prefix and returns mobile-created orders
                // with upd greater than "500", newest first; the caller's sort order is not used
                // here.
                if (uriData.startsWith("time_")) {
                    builder.table("orders").where("upd>?", uriData.substring(5, uriData.length()))
                            .where("byMobile=?", String.valueOf(1));
                    return builder.query(db, projection, "upd DESC", null);
                }
                // Any other segment is an order id and keeps the caller's sort order.
                builder.table("orders").where("id=?", uriData);
                return builder.query(db, projection, sortOrder, null);
            case ROUTE_CITYPIN_ID:
                try {
                    // A segment with a percent sign is a LIKE pattern on city; otherwise the city
                    // must equal the segment ignoring case, sorted by locality.
                    if (uriData.contains("%")) {
                        builder.table("cityPin")
                                .where("city LIKE ?", uriData);
                        return builder.query(db, projection, sortOrder, null);
                    }
                    builder.table("cityPin")
                            .where("city=? COLLATE NOCASE", uriData);
                    return builder.query(db, projection, "locality ASC", null);
                } catch (Exception e) {
                    // Any failure while building or running the query is printed and ends in a
                    // null cursor rather than an exception.
                    e.printStackTrace();
                }
                return null;
            case ROUTE_TASK_ID:
                try {
                    // Prefixes are tested in this order and each returns, so "locId12" gives open
                    // tasks for location 12, newest sequence first.
                    if (uriData.startsWith("locId")) {
                        builder.table("task")
                                .where("locId=?", uriData.substring(5, uriData.length()))
                                .where("status=?", String.valueOf(0));
                        return builder.query(db, projection, "od_seq DESC", null);
                    } else if (uriData.startsWith("taskId")) {
                        // "taskId" is six characters, so "taskId77" matches id "77".
                        String taskId = uriData.substring(6, uriData.length());
                        builder.table("task")
                                .where("id=?", taskId);
                        return builder.query(db, projection, "od_seq DESC", null);
                    } else if (uriData.startsWith("orderId")) {
                        // "orderId" is seven characters; the tasks of an order come back in
                        // ascending sequence.
                        String oId = uriData.substring(7, uriData.length());

                        builder.table("task")
                                .where("od_id=?", oId);
                        return builder.query(db, projection, "od_seq ASC", null);
                    } else if (uriData.startsWith("scanByTaskTypeAndOrderId")) {
                        // Expects a comma form such as "scanByTaskTypeAndOrderId,55,4", where
                        // field 1 is the order id and field 2 the task type; fewer fields throw
                        // and end in a null cursor.
                        String[] po = uriData.split(",");
                        String oId = po[1];
                        String taskType = po[2];
                        builder.table("task")
                                .where("od_id=?", oId)
                                .where("type=?", taskType);
                        if (String.valueOf(4).equals(taskType) &&
                                CommonUtil.isFranchise(getContext())) {
                            // type 4 tasks of a franchise are not filtered by actionable
                        } else {
                            builder.where("actionable=?", "1");
                        }
                        return builder.query(db, projection, "od_seq ASC", null);
                    } else if (uriData.startsWith("prId")) {
                        // "prId" is four characters, so "prId9" matches pr_id "9".
                        String prId = uriData.substring(4, uriData.length());

                        builder.table("task")
                                .where("pr_id=?", prId);
                        return builder.query(db, projection, "od_seq ASC", null);
                    } else if (uriData.startsWith("imageId")) {
                        // The remainder is wrapped in percent signs, so "imageIdabc" matches any
                        // task whose img contains "abc".
                        builder.table("task")
                                .where("img LIKE ?", "%" + uriData.substring(7, uriData.length()) + "%");
                        return builder.query(db, projection, "od_seq DESC", null);
                    } else if (uriData.startsWith("ownerId")) {
                        // "ownerId_12" splits on "_" and takes "12"; only open tasks are returned,
                        // in owner sequence.
                        builder.table("task")
                                .where("status=?", String.valueOf(0))
                                .where("ownerId=?", uriData.split("_")[1]);
                        return builder.query(db, projection, "ow_seq ASC", null);
                    } else if (uriData.length() > 5) {
                        // "[55, 7, 2, true]" gives order 55, sequence 7, type 2 and scan flag
                        // true; with the flag false only the order id and open status are matched.
                        String replace = uriData.replace("[", "").replace("]", "");
                        String[] po = replace.split(",");
                        String oId = po[0].trim();
                        String taskId = po[1].trim();
                        String taskType = po[2].trim();
                        boolean isScanTask = Boolean.parseBoolean(po[3].trim());
                        if (isScanTask)
                            builder.table("task")
                                    .where("od_id=?", oId)
                                    .where("type=?", taskType)
                                    .where("od_seq=?", taskId)
                                    .where("status=?", String.valueOf(0));
                        else
                            builder.table("task")
                                    .where("od_id=?", oId)
                                    .where("status=?", String.valueOf(0));
                        return builder.query(db, projection, "od_seq DESC", null);
                    } else if ((Integer.parseInt(uriData) == 2)
                            || (Integer.parseInt(uriData) == 4)) {
                        builder.table("task")
                                .where("type=?", uriData)
                                .where("status=?", String.valueOf(0));
                        return builder.query(db, projection, "ow_seq ASC", null);
                    } else if (Integer.parseInt(uriData) == -2) {
                        builder.table("task")
                                .where("status=?", String.valueOf(0));
                        return builder.query(db, projection, "ow_seq ASC", null);
                    } else if (Integer.parseInt(uriData) == -3) {
                        // Code -3 lists done tasks of type 2 whose datetime is inside a recent
                        // window measured back from now in epoch milliseconds.
                        Calendar c = Calendar.getInstance();
                        try {
                            // With a configured value of "30" the window starts 30 minutes ago; a
                            // null value falls back to 60 minutes.
                            String expiryTimeSMS = new ConfigurationHandler(getContext()).getValueFromAppFeature("done_task_minutes");
                            if (expiryTimeSMS != null)
                                c.add(Calendar.MINUTE, -(Integer.parseInt(expiryTimeSMS)));
                            else
                                c.add(Calendar.MINUTE, -(60));
                        } catch (Exception e) {
                            Logger.getInstance().error(Provider.class.getSimpleName(), e);
                            // The number is parsed before c.add runs, so a bad value throws before
                            // any subtraction and only this 60-minute fallback is applied.
                            c.add(Calendar.MINUTE, -(60));
                        }
                        Date time = c.getTime();
                        long doneRegisDate = time.getTime();
                        builder.table("task")
                                .where("datetime>=?", String.valueOf(doneRegisDate))
                                .where("type=?", String.valueOf(2))
                                .where("status=?", String.valueOf(4));
                        return builder.query(db, projection, "datetime DESC,ow_seq ASC", null);
                    } else {
                        // Any other number lists all open tasks in owner sequence.
                        builder.table("task")
                                .where("status=?", String.valueOf(0));
                        return builder.query(db, projection, "ow_seq ASC", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            case ROUTE_GEOFENCE_ID:
                // "ab77" drops the two-character prefix and matches geofences by reqId "77"; other
                // segments match the row id.
                if (uriData.startsWith("ab")) {
                    String reqId = uriData.substring(2, uriData.length());
                    builder.table("geofence")
                            .where("reqId=?", reqId);
                } else {
                    builder.table("geofence")
                            .where("id=?", uriData);
                }
                return builder.query(db, projection, sortOrder, null);
            case ROUTE_PRICE_OVERRIDE_ID:
                // Expects three comma-separated ids such as "[3, 8, 2]" for source, destination
                // and category; fewer parts throw ArrayIndexOutOfBoundsException, which this
                // branch does not catch.
                String replace = uriData.replace("[", "").replace("]", "");
                String[] po = replace.split(",");
                String src_id = po[0].trim();
                String dst_id = po[1].trim();
                String mat_id = po[2].trim();

                List<String> matPlaceHolders = new ArrayList<String>();
                matPlaceHolders.add("?");
                matPlaceHolders.add("?");
                // Each column is matched against the given id or -1, so rows stored with -1 in a
                // column match any value for it, e.g. src in (3,-1).
                String[] mat_ids = new String[]{mat_id, "-1"};
                String[] src_ids = new String[]{src_id, "-1"};
                String[] dst_ids = new String[]{dst_id, "-1"};
                builder.table("override")
                        .where("src in (" + TextUtils.join(",", matPlaceHolders) + ")", src_ids)
                        .where("dst in (" + TextUtils.join(",", matPlaceHolders) + ")", dst_ids)
                        .where("cat in (" + TextUtils.join(",", matPlaceHolders) + ")", mat_ids);
                return builder.query(db, projection, sortOrder, null);
            case ROUTE_DISTANCE_ID:
                // The segment is used whole as the src_dest key.
                builder.table("distance")
                        .where("src_dest=?", uriData);
                return builder.query(db, projection, sortOrder, null);
            case ROUTE_AUCTION_ID:
                // "auc_42" drops four characters and matches aucId "42"; other segments match the
                // row id.
                if (uriData.startsWith("auc_")) {
                    builder.table("auction")
                            .where("aucId=?", uriData.substring(4, uriData.length()));
                } else {
                    builder.table("auction")
                            .where("id=?", uriData);
                }
                return builder.query(db, projection, sortOrder, null);
            case ROUTE_TASK_SEQUENCE_ID:
                // "12_3" splits into id "12" and actType "3"; without an underscore only the id is
                // matched.
                if (uriData.contains("_")) {
                    String[] task_data = uriData.split("_");
                    builder.table("taskSequence")
                            .where("id=?", task_data[0]).where("actType=?", task_data[1]);
                } else {
                    builder.table("taskSequence")
                            .where("id=?", uriData);
                }
                return builder.query(db, projection, sortOrder, null);
            case ROUTE_ODM_ID:
                // Four characters are dropped, so one separator after "img" is expected, e.g.
                // "img_a.jpg" gives "a.jpg".
                if (uriData.startsWith("img")) {
                    String img = uriData.substring(4, uriData.length());
                    builder.table("odm").where("img=?", img);
                    return builder.query(db, projection, sortOrder, null);
                } else {
                    // Other segments lose their first three characters, e.g. "abc42" gives o_id
                    // "42", and results are newest by rd_time.
                    String oId = uriData.substring(3, uriData.length());
                    builder.table("odm").where("o_id=?", oId);
                    return builder.query(db, projection, "rd_time DESC", null);
                }
            case ROUTE_ACCOUNT_ID:
                // The segment is matched against userId, not the row id that update uses.
                builder.table("account").where("userId=?", uriData);
                return builder.query(db, projection, sortOrder, null);
            case ROUTE_LEDGER_ID:
                // "ASC" uses only the caller's selection and returns rows oldest first by crt.
                if (uriData.startsWith("ASC")) {
                    builder.table("ledger").where(selection, selectionArgs);
                    return builder.query(db, projection, "crt ASC", null);
                } else if (uriData.startsWith("orderNo")) {
                    // "orderNo_88" splits on "_" and matches orderNo "88".
                    String oid = uriData.split("_")[1];
                    builder.table("ledger").where("orderNo=?", oid);
                    return builder.query(db, projection, sortOrder, null);
                } else if (uriData.startsWith("accId_PENDING_ORDERS")) {
                    // Pending rows are synced ledger entries whose orderNo is not "1".
                    builder.table("ledger").where("orderNo!=?", "1")
                            .where("isSynched=?", "1");
                    return builder.query(db, projection, sortOrder, null);
                } else {
                    // Both "accId_5" and a bare "5" match owner "5".
                    String accId = uriData;
                    if (uriData.startsWith("accId")) {
                        accId = uriData.split("_")[1];
                    }
                    builder.table("ledger").where("ownerId=?", accId);
                    return builder.query(db, projection, sortOrder, null);
                }
            case ROUTE_ACCOUNT_PROV_ID:
                String accId = uriData;
                // "senderAccId_5" and a bare "5" both match sender "5"; rows with status 4 are
                // left out.
                if (uriData.startsWith("senderAccId")) {
                    accId = uriData.split("_")[1];
                }
                builder.table("accountProvisional").where("senderId=?", accId)
                        .where("status<>?", String.valueOf(4));
                return builder.query(db, projection, sortOrder, null);
            case ROUTE_CONFIG_ID:
                // Config rows are looked up by key, e.g. "config/theme" matches key "theme".
                builder.table("config")
                        .where("key=?", uriData);
                return builder.query(db, projection, sortOrder, null);
            case ROUTE_TASK_ASSOC_ID:
                builder.table("contact")
                        .where("id=?", uriData);
                return builder.query(db, projection, sortOrder, null);
            case ROUTE_DOCUMENT_ID:
                builder.table("document")
                        .where("document_id=?", uriData);
                return builder.query(db, projection, sortOrder, null);

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Whole-table routes and sync entries
        if (uriData.equalsIgnoreCase("orders")) {
            // The orders collection is limited to rows created on mobile and sorted newest first
            // by o_dt, ignoring the caller's selection and sort.
            builder.table("orders").where("byMobile=?", String.valueOf(1));
            return builder.query(db, projection, "o_dt DESC", null);
        } else if (uriData.equalsIgnoreCase("config")) {
            builder.table("config").where(selection, selectionArgs);

        } else if (uriData.equalsIgnoreCase("geofence")) {
            // A stored value of 2 returns every geofence matching the caller's selection; any
            // other value, including a missing one, adds the inactive-status filter.
            int vendorId = ConfigPreference.getInstance().getIntValue(getContext(), "status");
            if (vendorId == 2) {
                builder.table("geofence")
                        .where(selection, selectionArgs);
            } else {
                builder.table("geofence")
                        .where("status=?", String.valueOf(Const.GEO_STATUS_INACTIVE))
                        .where(selection, selectionArgs);
            }

        } else if (uriData.equalsIgnoreCase("gps")) {
            builder.table("gps")
                    .where(selection, selectionArgs);

        } else if (uriData.equalsIgnoreCase("cityPin")) {
            builder.table("cityPin")
                    .where(selection, selectionArgs);

        } else if (uriData.equalsIgnoreCase("distance")) {
            builder.table("distance")
                    .where(selection, selectionArgs);
        } else if (uriData.equalsIgnoreCase("auction")) {
            builder.table("auction")
                    .where(selection, selectionArgs);
            // Auctions, ledger and provisional accounts return early with their own fixed sort
            // order instead of the caller's.
            return builder.query(db, projection, "crt DESC,aucId DESC", null);
        } else if (uriData.equalsIgnoreCase("odm")) {
            builder.table("odm")
                    .where(selection, selectionArgs);
        } else if (uriData.equalsIgnoreCase("ledger")) {
            builder.table("ledger")
                    .where(selection, selectionArgs);
            return builder.query(db, projection, "crt DESC", null);
        } else if (uriData.equalsIgnoreCase("account")) {
            builder.table("account")
                    .where(selection, selectionArgs);
        } else if (uriData.equalsIgnoreCase("accountProvisional")) {
            // The caller's selection is not applied here; only rows whose status is not 4 are
            // returned.
            builder.table("accountProvisional")
                    .where("status<>?", String.valueOf(4));
            return builder.query(db, projection, "upd DESC", null);
        } else if (uriData.equalsIgnoreCase("franchisee")) {
            builder.table("franchisee")
                    .where(selection, selectionArgs);
        } else if (uriData.equalsIgnoreCase("document")) {
            builder.table("document")
                    .where(selection, selectionArgs);
        } else if (uriData.equalsIgnoreCase("contact")) {
            builder.table("contact").where(selection, selectionArgs);
        } else {
            // Any other segment, including sync entries handled above, queries the sync table.
            builder.table("sync")
                    .where(selection, selectionArgs);
        }
        // The remaining branches share this call, which keeps the caller's sort order.
        return builder.query(db, projection, sortOrder, null);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // Writes use the writable database; only collection paths accept inserts and the table is
        // the last path segment.
        final SQLiteDatabase db = mDatabaseHelper.getWriteDbHelper();
        final int match = sUriMatcher.match(uri);
        String entity = uri.getLastPathSegment();
        Uri result = null;
        switch (match) {
            case ROUTE_ENTRIES:
                long id;
                // Holds the TASK_REPLACE control value; it stays null when the caller did not send
                // one, which the fallback below treats like "0".
                String taskKey = null;

                try {
                    // The control key is read and removed before inserting so it is not written as
                    // a column of the task table.
                    if (entity.equalsIgnoreCase("task") && values.containsKey("TASK_REPLACE")) {
                        taskKey = values.getAsString("TASK_REPLACE");
                        values.remove("TASK_REPLACE");
                    }
                    // insertOrThrow raises on a failed insert such as a constraint conflict, which
                    // sends the row to the replace fallback below instead of silently dropping it.
                    id = db.insertOrThrow(entity, null, values);
                    // The new row id is appended to the URI, e.g. ".../task/15".
                    result = Uri.parse(uri + "/" + id);
                } catch (Exception e) {
                    // Failed sync inserts are not retried, so result stays null for them.
                    if (!entity.equalsIgnoreCase("sync")) {
                        if (entity.equalsIgnoreCase("task")) {
                            // For tasks the existing row with the same id is checked first when
                            // the control value is null, "0" or "1"; other values go straight to
                            // replace.
                            if (taskKey == null || (taskKey.equalsIgnoreCase("0")) || (taskKey.equalsIgnoreCase("1"))) {
                                SelectionBuilder b = new SelectionBuilder();
                                b.table("task").where("id=?", values.getAsString("id"));
                                Cursor cursor = b.query(db, Projection.TASK_PROJECTION, "od_seq DESC", null);
                                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                                    int status = cursor.getInt(cursor.getColumnIndex("status"));
                                    Long taskcDate = cursor.getLong(cursor.getColumnIndex("datetime"));
                                    // A task already at status 4 is protected: with no value or
                                    // "0" the write is skipped and ".../task/0" is returned; with
                                    // "1" it is replaced but keeps its stored datetime.
                                    if (status == 4) {
                                        if (cursor != null)
                                            cursor.close();
                                        Uri uri1 = Uri.parse(uri + "/" + 0);
                                        if (taskKey == null || (taskKey.equalsIgnoreCase("0"))) {
                                            return uri1;
                                        } else if (taskcDate != null) {
                                            values.put("datetime", taskcDate);
                                        }
                                    }
                                }
                                if (cursor != null)
                                    cursor.close();
                            }
                        }
                        // replace deletes the conflicting row and inserts the new values,
                        // returning the new row id, or -1 if it also fails.
                        id = db.replace(entity, null, values);
                        result = Uri.parse(uri + "/" + id);
                    }

                }
                break;
            case ROUTE_ENTRIES_ID:
                throw new UnsupportedOperationException("Insert not supported on URI: " + uri);
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Only sync inserts notify observers, and this happens even when the insert failed and
        // result is null.
        if (entity.equalsIgnoreCase("sync")) {
            getContext().getContentResolver().notifyChange(uri, null, true);
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Deletes by route; a few routes ignore the path segment and use age or a fixed value
        // instead.
        final SelectionBuilder builder = new SelectionBuilder();
        final SQLiteDatabase db = mDatabaseHelper.getWriteDbHelper();
        int count;
        final int match = sUriMatcher.match(uri);
        String oId;
        switch (match) {
            case ROUTE_ENTRIES:
                oId = uri.getLastPathSegment();
                // On collection paths the table comes from the segment; cityPin and provisional
                // accounts delete by the caller's selection alone.
                if (oId.equalsIgnoreCase("cityPin")) {
                    count = builder.table("cityPin")
                            .where(selection, selectionArgs)
                            .delete(db);
                } else if (oId.equalsIgnoreCase("ledger")) {
                    // The ledger collection deletes only rows with orderNo "1" and ignores the
                    // caller's selection.
                    count = builder.table("ledger")
                            .where("orderNo=?", String.valueOf(1))
                            .delete(db);
                } else if (oId.equalsIgnoreCase("accountProvisional")) {
                    count = builder.table("accountProvisional")
                            .where(selection, selectionArgs)
                            .delete(db);
                } else {
                    // Any other collection name deletes from sync, so a call with null selection
                    // on such a path deletes every sync row.
                    count = builder.table("sync")
                            .where(selection, selectionArgs)
                            .delete(db);
                }
                break;
            case ROUTE_ENTRIES_ID:
                oId = uri.getLastPathSegment();
                // The segment of a sync item path is matched against reqId here, while update
                // matches it against jobId.
                count = builder.table("sync")
                        .where("reqId=?", oId)
                        .where(selection, selectionArgs)
                        .delete(db);
                break;
            case ROUTE_LOCATION_ID:
                oId = uri.getLastPathSegment();
                count = builder.table("location")
                        .where("id=?", oId)
                        .where(selection, selectionArgs)
                        .delete(db);
                break;
            case ROUTE_USER_ID:
                oId = uri.getLastPathSegment();
                count = builder.table("user")
                        .where("id=?", oId)
                        .where(selection, selectionArgs)
                        .delete(db);
                break;
            case ROUTE_ORDERACT_ID:
                oId = uri.getLastPathSegment();
                count = builder.table("OrdersAct")
                        .where("id=?", oId)
                        .where(selection, selectionArgs)
                        .delete(db);
                break;
            case ROUTE_ORDER_ID:
                oId = uri.getLastPathSegment();
                count = builder.table("orders")
                        .where("id=?", oId)
                        .where(selection, selectionArgs)
                        .delete(db);
                break;
            case ROUTE_TASK_ID:
                oId = uri.getLastPathSegment();
                // "owner_12" splits on "_" and deletes tasks of owner "12"; any other segment is
                // not used as a key.
                if (oId.startsWith("owner")) {
                    count = builder.table("task")
                            .where("ownerId=?", oId.split("_")[1])
                            .where(selection, selectionArgs)
                            .delete(db);
                } else {
//                    delete type 4 tasks older than 1 month
                    Calendar c = Calendar.getInstance();
                    // Subtracting one month from now gives the cutoff in epoch milliseconds; only
                    // type 4 tasks at or before it are removed.
                    c.add(Calendar.MONTH, -1);
                    Date time = c.getTime();
                    long doneOldDate = time.getTime();
                    count = builder.table("task")
                            .where("datetime<=?", String.valueOf(doneOldDate))
                            .where("type=?", String.valueOf(4))
                            .where(selection, selectionArgs)
                            .delete(db);
                }
                break;
            case ROUTE_GEOFENCE_ID:
                oId = uri.getLastPathSegment();
                count = builder.table("geofence")
                        .where("reqId=?", oId)
                        .where(selection, selectionArgs)
                        .delete(db);
                break;
            case ROUTE_GPS_ID:
                oId = uri.getLastPathSegment();
                // GPS rows are keyed by their time value, so the segment must be that exact value.
                count = builder.table("gps")
                        .where("time=?", oId)
                        .where(selection, selectionArgs)
                        .delete(db);
                break;
            case ROUTE_PRICE_OVERRIDE_ID:
                oId = uri.getLastPathSegment();
                count = builder.table("override")
                        .where("id=?", oId)
                        .where(selection, selectionArgs)
                        .delete(db);
                break;
            case ROUTE_AUCTION_ID:
                // The path segment is ignored; auctions created at or before one month ago by crt
                // are removed, narrowed by any caller selection.
                Calendar c = Calendar.getInstance();
//                delete auction older than 1 month
                c.add(Calendar.MONTH, -1);
                Date time = c.getTime();
                long auctionTime = time.getTime();
                count = builder.table("auction")
                        .where("crt<=?", String.valueOf(auctionTime))
                        .where(selection, selectionArgs)
                        .delete(db);
                break;
            case ROUTE_TASK_SEQUENCE_ID:
                oId = uri.getLastPathSegment();
                // Delete splits sequence keys on a comma, e.g. "12,3" gives id 12 and actType 3,
                // while query and update use an underscore.
                if (oId.contains(",")) {
                    String[] sequece_data = oId.split(",");
                    count = builder.table("taskSequence")
                            .where("id=?", sequece_data[0])
                            .where("actType=?", sequece_data[1])
                            .where(selection, selectionArgs)
                            .delete(db);
                } else {
                    count = builder.table("taskSequence")
                            .where("id=?", oId)
                            .where(selection, selectionArgs)
                            .delete(db);
                }
                break;
            case ROUTE_ACCOUNT_PROV_ID:
                oId = uri.getLastPathSegment();
                count = builder.table("accountProvisional")
                        .where("id=?", oId)
                        .where(selection, selectionArgs)

                        .delete(db);
                break;
            case ROUTE_LEDGER_ID:
                oId = uri.getLastPathSegment();
                // The ledger item segment is an order number here, though update matches the same
                // segment against the row id.
                count = builder.table("ledger")
                        .where("orderNo=?", oId)
                        .where(selection, selectionArgs)
                        .delete(db);
                break;
            case ROUTE_DOCUMENT_ID:
                oId = uri.getLastPathSegment();
                count = builder.table("document")
                        .where("document_id=?", oId)
                        .where(selection, selectionArgs)
                        .delete(db);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // The number of rows removed, as returned by the builder's delete.
        return count;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates by route; each branch ANDs its key clause with the caller's selection before
        // writing values.
        final SelectionBuilder builder = new SelectionBuilder();
        final SQLiteDatabase db = mDatabaseHelper.getWriteDbHelper();
        final int match = sUriMatcher.match(uri);
        int count;
        String oId;
        switch (match) {
            case ROUTE_ENTRIES:
                // With null selection this updates every row in the sync table.
                count = builder.table("sync")
                        .where(selection, selectionArgs)
                        .update(db, values);
                break;
            case ROUTE_ENTRIES_ID:
                oId = uri.getLastPathSegment();
                count = builder.table("sync")
                        .where("jobId=?", oId)
                        .where(selection, selectionArgs)
                        .update(db, values);
                break;
            case ROUTE_LOCATION_ID:
                oId = uri.getLastPathSegment();
                count = builder.table("location")
                        .where("id=?", oId)
                        .where(selection, selectionArgs)
                        .update(db, values);
                break;
            case ROUTE_ORDER_ID:
                oId = uri.getLastPathSegment();
                // With exactly one value the column being set is also the match column: values
                // {jobId: "J2"} on "orders/J1" changes rows whose jobId is "J1".
                if (values.size() == 1) {
                    Iterator<String> iterator = values.keySet().iterator();
                    // Safe to read one key only because size was checked to be 1 just above.
                    String key = iterator.next();
                    String query = key + "=?";
                    count = builder.table("orders")
                            .where(query, oId)
                            .where(selection, selectionArgs)
                            .update(db, values);

                } else {
                    // With more values the segment is matched against jobId.
                    count = builder.table("orders")
                            .where("jobId=?", oId)
                            .where(selection, selectionArgs)
                            .update(db, values);
                }
                break;
            case ROUTE_TASK_ID:
                oId = uri.getLastPathSegment();
//                "8" updates all tasks with status 0
                if (oId.equalsIgnoreCase(String.valueOf(8))) {
                    count = builder.table("task")
                            .where("status=?", String.valueOf(0))
                            .where(selection, selectionArgs)
                            .update(db, values);
                } else {
                    // Any segment other than "8" is a task id.
                    count = builder.table("task")
                            .where("id=?", oId)
                            .where(selection, selectionArgs)
                            .update(db, values);
                }
                break;
            case ROUTE_GEOFENCE_ID:
                oId = uri.getLastPathSegment();
                count = builder.table("geofence")
                        .where("reqId=?", oId)
                        .where(selection, selectionArgs)
                        .update(db, values);
                break;
            case ROUTE_AUCTION_ID:
                oId = uri.getLastPathSegment();
                if (oId.startsWith("auc_")) {
                    // "auc_42" matches aucId "42".
                    count = builder.table("auction")
                            .where("aucId=?", oId.substring(4, oId.length()))
                            .where(selection, selectionArgs)
                            .update(db, values);
                } else {
                    count = builder.table("auction")
                            .where("id=?", oId.substring(4, oId.length()))
                            .where(selection, selectionArgs)
                            .update(db, values);
                }
                break;
            case ROUTE_TASK_SEQUENCE_ID:
                // Expects "id_actType" such as "12_3"; a segment without an underscore has no
                // second part and throws ArrayIndexOutOfBoundsException.
                String[] sequece_data = uri.getLastPathSegment().split("_");
                count = builder.table("taskSequence")
                        .where("id=?", sequece_data[0])
                        .where("actType=?", sequece_data[1])
                        .where(selection, selectionArgs)
                        .update(db, values);
                break;
            case ROUTE_ODM_ID:
                oId = uri.getLastPathSegment();
                count = builder.table("odm").where("id=?", oId)
                        .where(selection, selectionArgs)
                        .update(db, values);
                break;
            case ROUTE_ACCOUNT_ID:
                oId = uri.getLastPathSegment();
                // The segment is the account row id, not the userId that query uses.
                count = builder.table("account").where("id=?", oId)
                        .where(selection, selectionArgs)
                        .update(db, values);
                break;
            case ROUTE_ACCOUNT_PROV_ID:
                oId = uri.getLastPathSegment();
                count = builder.table("accountProvisional").where("id=?", oId)
                        .where(selection, selectionArgs)
                        .update(db, values);
                break;
            case ROUTE_LEDGER_ID:
                oId = uri.getLastPathSegment();
                count = builder.table("ledger").where("id=?", oId)
                        .where(selection, selectionArgs)
                        .update(db, values);
                break;
            case ROUTE_DOCUMENT_ID:
                oId = uri.getLastPathSegment();
                // "d1,a.png" updates only the row for document "d1" with image_name "a.png";
                // without a comma every row of document "d1" is updated.
                String[] doc_info = oId.split(",");
                if (doc_info.length > 1) {
                    String documentId = doc_info[0];
                    String binaryName = doc_info[1];
                    count = builder.table("document").where("document_id=?", documentId)
                            .where("image_name=?", binaryName)
                            .where(selection, selectionArgs)
                            .update(db, values);
                } else {
                    count = builder.table("document").where("document_id=?", oId)
                            .where(selection, selectionArgs)
                            .update(db, values);
                }
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // The number of rows changed, as returned by the builder's update.
        return count;
    }
}
