/*
 * Defines, as constants only, the SQLite tables and content URIs of the app's local store. Each
 * nested class names one table, its column names, the URI that reaches it and the SQL that creates
 * it, and several add a matching drop statement. Every CONTENT_URI is built from BASE_CONTENT_URI
 * by appending one path segment, so all tables share one authority. The create strings are
 * concatenated from the column constants, so each column's SQL name always equals its constant.
 * Nothing here runs SQL; where a drop statement exists it must run before the create to rebuild
 * that table.
 */
package com.solrania.tusker.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Schema to hold all the tables of db
 *
 */
public class Schema {
    /**
     * The private constructor stops Schema from being instantiated, so it and its nested classes
     * act only as holders of static constants.
     */
    private Schema() {
    }

    /**
     * Authority shared by every CONTENT_URI below; it has to match the authority the content
     * provider is registered under in the manifest, or the platform finds no provider for these
     * URIs.
     */
    public static final String CONTENT_AUTHORITY = "com.solrania.tusker.provider";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Holds Config based values
     */
    public static class Configuration implements BaseColumns {
        /**
         * TABLE_NAME and the column names are compile-time constant Strings, so the Java compiler
         * copies their values into every class that reads them; a rename reaches callers only once
         * they are recompiled too.
         */
        public static final String TABLE_NAME = "config";

        /**
         * The appended segment is a literal equal to TABLE_NAME rather than a reference to it, so
         * renaming the table does not move the URI and the two must be kept in step by hand.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().
                appendPath("config").build();

        public static final String CONFIG_KEY = "key";
        public static final String CONFIG_VAL = "val";

        /**
         * Expands to: create table config(key text PRIMARY KEY not null,val text). The primary key
         * on key allows one row per key, so a second plain insert with an existing key is rejected
         * as a constraint violation and the caller needs an update or a replace instead.
         */
        public static final String TABLE_CREATE_CONFIG = "create table " + TABLE_NAME + "(" + CONFIG_KEY + " text PRIMARY KEY not null," +
                CONFIG_VAL + " text)";
    }

    /**
     * Holds User Preference data
     */
    public static class User implements BaseColumns {
        /**
         * One row per user id; every column except isLocAvail is text.
         */
        public static final String TABLE_NAME = "user";

        public static final Uri CONTENT_URI =
                Schema.BASE_CONTENT_URI.buildUpon().appendPath("user").build();

        /**
         * The column name id is reused by most tables in this schema, so a query joining two of
         * them has to qualify it with the table name.
         */
        public static final String USER_ID = "id";
        public static final String USER_LOC_ID = "locId";
        public static final String USER_F_NAME = "f_name";
        public static final String USER_P_MOB = "p_mob";
        public static final String USER_LANGUAGE = "lang";
        public static final String USER_SEX = "sex";
        public static final String USER_IMG = "img";
        /**
         * isLocAvail is the only column in user with a default, so a row inserted without it gets
         * 1. SQLite has no boolean storage class; the value is stored as an integer and reads back
         * as 1 or 0.
         */
        public static final String USER_LOC_AVL = "isLocAvail";

        /**
         * Only id is constrained, as text primary key not null; the space before the comma after
         * locId is ignored by SQLite.
         */
        public static final String TABLE_CREATE_USER = "create table " + TABLE_NAME + "(" + USER_ID + " text PRIMARY KEY not null," +
                USER_LOC_ID + " text ," +
                USER_F_NAME + " text," +
                USER_P_MOB + " text," +
                USER_LANGUAGE + " text," +
                USER_SEX + " text," +
                USER_IMG + " text," +
                USER_LOC_AVL + " boolean default 1)";
    }

    /**
     * Holds Location data
     */
    public static class Location implements BaseColumns {
        /**
         * Twenty-one column constants follow, and all of them appear in the create statement in
         * the same order as declared.
         */
        public static final String TABLE_NAME = "location";

        public static final Uri CONTENT_URI =
                Schema.BASE_CONTENT_URI.buildUpon().appendPath("location").build();

        public static final String LOC_ID = "id";
        public static final String LOC_F_NAME = "f_name";
        public static final String LOC_L_NAME = "l_name";
        public static final String LOC_P_MOB = "p_mob";
        public static final String LOC_P_ALT = "p_alt";
        public static final String LOC_CITY = "city";
        public static final String LOC_PLACE_ID = "plc_id";
        public static final String LOC_DIST = "dst";
        public static final String LOC_SUB_DIST = "s_dist";
        public static final String LOC_LOCALITY = "loc";
        public static final String LOC_DESC = "desc";
        public static final String LOC_A_L1 = "a_l1";
        public static final String LOC_PIN = "pin";
        public static final String LOC_STATE = "state";
        public static final String LOC_COUNTRY = "cntry";
        /**
         * lat and long keep the same column names as in GeoFence and Gps, but each table declares
         * its own type for them.
         */
        public static final String GEO_LAT = "lat";
        public static final String GEO_LONG = "long";
        public static final String LOC_STATUS = "status";
        public static final String LOC_PUBLIC = "pub";
        public static final String GEO_SRC = "src";
        public static final String LOC_LANDMARK = "lmrk";

        /**
         * Only id is constrained; the twenty other columns accept null, so readers must expect any
         * address part to be missing. Declared types such as long and boolean are not SQLite
         * storage classes; SQLite maps each declared type to a column affinity by its substrings
         * and stores the value as integer, real or text.
         */
        public static final String TABLE_CREATE_LOCATION = "create table " + TABLE_NAME + "(" + LOC_ID + " text PRIMARY KEY not null," +
                LOC_F_NAME + " text," +
                LOC_L_NAME + " text," +
                LOC_P_MOB + " text," +
                LOC_P_ALT + " text," +
                LOC_CITY + " text," +
                LOC_PLACE_ID + " text," +
                LOC_DIST + " text," +
                LOC_SUB_DIST + " text," +
                LOC_LOCALITY + " text," +
                LOC_DESC + " text," +
                LOC_A_L1 + " text," +
                LOC_PIN + " text," +
                LOC_STATE + " text," +
                LOC_COUNTRY + " text," +
                GEO_LAT + " long," +
                GEO_LONG + " long," +
                LOC_STATUS + " int," +
                LOC_PUBLIC + " boolean," +
                GEO_SRC + " text," +
                LOC_LANDMARK + " text" +
                ")";
    }

    /**
     * Holds Sync data
     */
    public static class Sync implements BaseColumns {
        /**
         * Each row stores a job's type, ids, url, method, header and payload as text plus an
         * integer status.
         */
        public static final String TABLE_NAME = "sync";

        public static final Uri CONTENT_URI = Schema.BASE_CONTENT_URI.buildUpon().
                appendPath("sync").build();

        /**
         * These MIME types follow the Android convention: the vnd.android.cursor.dir prefix marks
         * a result of many rows and vnd.android.cursor.item a single row. Sync is the only table
         * here that declares them.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.tusker.syncs";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.tusker.sync";

        /**
         * The constants from here through the two header names are not columns of the sync table,
         * except SYNC_JOB_REQ_ID, whose value reqId is also a column in TABLE_CREATE_SYNC.
         */
        public static final String SYNC_JOB_TASK = "task";
        public static final String SYNC_JOB_ORDER = "order";
        public static final String SYNC_JOB_BULK_TASK = "bulktask";
        public static final String SYNC_JOB_BULK_ORDER = "bulkorder";
        public static final String SYNC_JOB_NEW_ORDER = "newOrder";
        public static final String SYNC_JOB_TRACKING = "tracking";
        public static final String SYNC_JOB_SET_LOCATION = "setLocation";
        public static final String SYNC_JOB_PICKUP_NT_RDY = "pckupNtRdy";
        public static final String SYNC_JOB_GEO_LOCATION = "geoLoc";
        public static final String SYNC_JOB_MEDIA = "bulkmedia";
        public static final String SYNC_JOB_DROP_REMARKS = "dropRemarks";
        public static final String SYNC_JOB_TRPRT_NT_WRKNG = "trprtNtWrkng";
        public static final String SYNC_JOB_FCM_TOKEN = "fcmToken";
        public static final String SYNC_JOB_UPDATE_BID = "updateBid";
        public static final String SYNC_JOB_UPDATE_BID_STATUS = "updateBidStatus";
        public static final String SYNC_JOB_UPDATE_TRANSPORTER_STS = "updateSts";
        public static final String SYNC_JOB_CREATE_PROV_ACCOUNT = "createProvAcc";
        public static final String SYNC_JOB_UPDATE_PROV_ACCOUNT = "updProvAcc";
        public static final String SYNC_JOB_DOCUMENT = "eWayDocuments";
        public static final String SYNC_JOB_DEVICE_REGISTER = "deviceRegister";
        public static final String SYNC_JOB_UPDATE_BID_AMOUNT = "updateBidAmount";
        public static final String SYNC_JOB_REQ_ID = "reqId";
        public static final String SYNC_JOB_ODO_METER = "odo";
        public static final String SYNC_TASK_MOB_STATUS = "updateMobTaskSts";
        /**
         * Named as header keys; like the job strings above, they are not columns.
         */
        public static final String SYNC_REQ_ID_HEADER = "LM_REQ_ID";
        public static final String SYNC_DEV_OUT_HEADER = "LM_DVC_OUT";

        /**
         * Columns used by TABLE_CREATE_SYNC. TaskSequence declares the same seven names with the
         * same values, so the two tables agree on these fields.
         */
        public static final String SYNC_JOB_TYPE = "jobType";
        public static final String SYNC_JOB_ID = "jobId";
        public static final String SYNC_PAYLOAD = "payload";
        public static final String SYNC_HEADER = "header";
        public static final String SYNC_URL = "url";
        public static final String SYNC_METHOD_TYPE = "method";
        public static final String SYNC_JOB_STATUS = "status";

        /**
         * SYNC_JOB_STATUS_START is 0 and SYNC_JOB_STATUS_TRANSIENT is 2. Unlike the rest they are
         * plain static ints, not compile-time constants, so they are read at runtime and cannot
         * serve as case labels in a switch.
         */
        public static int SYNC_JOB_STATUS_TRANSIENT = 2;
        public static int SYNC_JOB_STATUS_START = 0;

        /**
         * The table has no primary key and only jobType is not null, so identical rows are
         * accepted and a single row can be singled out only by matching column values or SQLite's
         * implicit rowid.
         */
        public static final String TABLE_CREATE_SYNC = "create table " + TABLE_NAME + "(" + SYNC_JOB_TYPE + " text not null," +
                SYNC_JOB_ID + " text," +
                SYNC_JOB_REQ_ID + " text," +
                SYNC_PAYLOAD + " text," +
                SYNC_HEADER + " text," +
                SYNC_URL + " text," +
                SYNC_METHOD_TYPE + " text," +
                SYNC_JOB_STATUS + " integer" +
                ")";
    }

    /**
     * Data base table to hold task information
     */
    public static class Task implements BaseColumns {

        /**
         * One row per task id, with the task's order, type, sequence, status, timing, owner and
         * action fields.
         */
        public static final String TABLE_NAME = "task";

        public static final Uri CONTENT_URI =
                Schema.BASE_CONTENT_URI.buildUpon().appendPath("task").build();

        public static final String TASK_ID = "id";
        public static final String TASK_ASSOC_ID = "assocId";
        public static final String TASK_ORDER_ID = "od_id";
        public static final String TASK_TYPE = "type";
        public static final String TASK_S_TYPE = "s_type";
        public static final String TASK_TS_TYPE = "ts_typ";
        public static final String TASK_OWNER_SEQ = "ow_seq";
        public static final String TASK_ORDER_SEQ = "od_seq";
        public static final String TASK_STATUS = "status";
        public static final String TASK_O_STS = "o_sts";
        public static final String TASK_KEY_LOC_ID = "locId";
        public static final String TASK_PLAN_START = "p_start";
        public static final String TASK_PLAN_END = "p_end";
        public static final String TASK_COST = "val";
        public static final String TASK_INTRECTION_TYPE = "intr_type";
        public static final String TASK_ACTIONABLE = "actionable";
        public static final String TASK_ACTION = "acts";
        /**
         * TASK_LABEL_ACTION has the same value as TASK_ACTION, so both constants name the acts
         * column.
         */
        public static final String TASK_LABEL_ACTION = TASK_ACTION;
        public static final String TASK_ACTION_PRIO = "pri";
        public static final String TASK_ACTION_TYPE = "typ";
        /**
         * datetime is also the column name that Orders uses for ORDER_UPDATE_TIMESTAMP, so a join
         * of task and orders must qualify it.
         */
        public static final String TASK_COMP_TIMESTAMP = "datetime";
        public static final String TASK_IMAGE = "img";
        public static final String TASK_RF_ID_SWIPE = "rfidSwipe";
        /**
         * o_id and ownerId are two separate columns of task, and both appear in the create
         * statement; Odm.OWNER_ID is o_id, while Task.OWNER_ID is ownerId.
         */
        public static final String TASK_OWNER_ID = "o_id";
        public static final String TASK_OWNER_TYPE = "o_ty";
        public static final String TASK_USER_TYPE = "ow_ty";
        public static final String TASK_EST_COMP_TIME = "ect";
        public static final String TASK_EARLY_STRT_TIME = "est";
        public static final String TASK_INST = "inst";
        public static final String OWNER_ID = "ownerId";
        public static final String TASK_NAME = "name";
        public static final String TASK_MOB = "mob";
        public static final String TASK_PR_ID = "pr_id";
        public static final String TASK_BARCODE_NO = "barcodeNo";

        /**
         * Does nothing when task is absent, so it can run ahead of TABLE_CREATE_TASK whether or
         * not the table was created before.
         */
        public static final String SQL_TASK = "DROP TABLE IF EXISTS task";

        /**
         * The column order here differs from the order of the constants above, so code that reads
         * a cursor by position must follow this statement; reading by name through the constants
         * does not depend on order. Spellings like String, string, long and boolean are all
         * accepted because SQLite derives a column affinity from any declared type name.
         */
        public static final String TABLE_CREATE_TASK = "create table " + TABLE_NAME + " (" + TASK_ID + " TEXT PRIMARY KEY," +
                TASK_ORDER_ID + " TEXT, " +
                TASK_TYPE + " INTEGER," +
                TASK_S_TYPE + " INTEGER," +
                TASK_TS_TYPE + " INTEGER," +
                TASK_OWNER_SEQ + " long," +
                TASK_STATUS + " INTEGER," +
                TASK_O_STS + " INTEGER," +
                TASK_ORDER_SEQ + " INTEGER," +
                TASK_KEY_LOC_ID + " TEXT," +
                TASK_PLAN_START + " long," +
                TASK_PLAN_END + " long," +
                TASK_COST + " FLOAT," +
                TASK_ACTION + " TEXT," +
                TASK_COMP_TIMESTAMP + " TEXT," +
                OWNER_ID + " text," +
                TASK_IMAGE + " String," +
                TASK_RF_ID_SWIPE + " TEXT, " +
                TASK_OWNER_TYPE + " int," +
                TASK_EST_COMP_TIME + " long," +
                TASK_INST + " String," +
                TASK_EARLY_STRT_TIME + " long," +
                TASK_OWNER_ID + " string," +
                TASK_NAME + " string," +
                TASK_MOB + " string," +
                TASK_PR_ID + " string," +
                TASK_ASSOC_ID + " string," +
                TASK_INTRECTION_TYPE + " int," +
                TASK_ACTIONABLE + " boolean," +
                TASK_USER_TYPE + " int," +
                TASK_BARCODE_NO + " string" +
                ");";

    }

    /**
     * Data base table to hold orders information
     */
    public static class Orders implements BaseColumns {
        /**
         * One row per order id with weights, item counts, prices, taxes, timestamps and document
         * fields.
         */
        public static final String TABLE_NAME = "orders";

        public static final Uri CONTENT_URI =
                Schema.BASE_CONTENT_URI.buildUpon().appendPath("orders").build();

        /**
         * ORDER_ID and ORDER_CUST_ID both hold id, and TABLE_CREATE_ORDER uses ORDER_CUST_ID for
         * the primary key, so either constant names that one column; ORDER_KEY_CUST_ID is the
         * separate custId column.
         */
        public static final String ORDER_ID = "id";
        public static final String ORDER_CUST_ID = "id";
        public static final String ORDER_SHIP_ID = "shipId";
        public static final String ORDER_RECV_ID = "recvId";
        public static final String ORDER_CATEGORY = "cat";
        public static final String ORDER_REF_NO = "ref_no";
        public static final String ORDER_STATUS = "status";
        public static final String ORDER_PERCENTES_STATUS = "c_per";
        public static final String ORDER_DESC = "desc";
        public static final String ORDER_IMAGE = "img";
        /**
         * wt_dcl, wt_act, pr_est and pr_act are declared text, so their values read back as
         * strings and need parsing, while the tax, labour and volumetric columns are declared
         * double.
         */
        public static final String ORDER_DCLR_WEIGHT = "wt_dcl";
        public static final String ORDER_ACTUAL_WEIGHT = "wt_act";
        public static final String ORDER_ACTUAL_VOLUME = "vol_act";
        public static final String ORDER_DECLR_ITEM = "it_dcl";
        public static final String ORDER_ACTUAL_ITEM = "it_act";
        public static final String ORDER_LARGE_ITEM = "it_lg";
        public static final String ORDER_SMALL_ITEM = "it_sm";
        public static final String ORDER_EST_PRICE = "pr_est";
        public static final String ORDER_ACTUAL_PRICE = "pr_act";
        public static final String ORDER_PRICE_SUR = "sur";
        public static final String ORDER_PRICE_PR_FIX = "pr_fx";
        public static final String ORDER_PRICE_PR_FTR = "pr_ftr";
        public static final String ORDER_PRICE_BILLING_TYPE = "pr_ty";
        public static final String ORDER_PRICE_PARAMS = "price_params";
        public static final String ORDER_S_PAY = "s_pay";
        public static final String ORDER_T_SUR = "pr_t_sur";
        public static final String ORDER_PR_V_SUR = "pr_v_sur";
        public static final String ORDER_VOL = "vol";
        public static final String ORDER_VOLUMETRIC_WEIGHT = "vol_wght";
        public static final String ORDER_DISTANCE = "dist";
        public static final String ORDER_TAX = "tax";
        public static final String ORDER_TAX_CGST = "taxCGST";
        public static final String ORDER_TAX_SGST = "taxSGST";
        public static final String ORDER_TAX_IGST = "taxIGST";
        public static final String ORDER_CONSIG_VALUE = "val_dcl";
        public static final String ORDER_BY_MOBILE = "byMobile";
        public static final String ORDER_KEY_CUST_ID = "custId";
        public static final String ORDER_EST_TIME = "eta";
        public static final String ORDER_EPT_TIME = "ept";
        public static final String ORDER_O_DT = "o_dt";
        public static final String ORDER_DW_VER = "d_ver";
        public static final String ORDER_P_VER = "p_ver";
        public static final String ORDER_KEY_PR_INIT = "pr_init";
        public static final String ORDER_DISC = "disc";
        public static final String ORDER_DISC_COUPON = "discCoupon";
        public static final String ORDER_PR_F = "pr_f";
        public static final String ORDER_LABOUR_CHARGE = "lb_ch";
        public static final String ORDER_DOCUMENT = "documents";
        public static final String ORDER_RF_ID_SWIPE = "rfidSwipe";
        public static final String ORDER_RFID = "rfid";
        public static final String ORDER_INVOICE_TOKEN = "invc_tok";
        public static final String ORDER_REC_ACK = "r_ack";
        public static final String ORDER_SHIPPER_ACK = "s_ack";
        public static final String ORDER_REC_PRICE = "pr_rcv";
        public static final String ORDER_UPDATED_TIME = "upd";
        public static final String ORDER_PICKUP_END_TIME = "end";
        public static final String ORDER_PCK = "pck";
        public static final String ORDER_SEC = "sec";
        public static final String ORDER_LGL = "lgl";
        /**
         * Same column name as Task.TASK_COMP_TIMESTAMP.
         */
        public static final String ORDER_UPDATE_TIMESTAMP = "datetime";
        public static final String ORDER_BAR_CODE = "barcode";
        public static final String ORDER_CAT_TAGS = "catTags";

        /**
         * These two statements are package-private, so only code in com.solrania.tusker.database
         * can rebuild the orders table. Running the create on an existing table fails, so the drop
         * has to run before it.
         */
        static final String TABLE_DROP_ORDER = "DROP TABLE IF EXISTS orders";

        /**
         * Every column except id is nullable, so an order can be inserted with only its id and
         * filled in later by updates.
         */
        static final String TABLE_CREATE_ORDER = "CREATE TABLE " + TABLE_NAME + "(" + ORDER_CUST_ID + " text PRIMARY KEY not null, " +
                ORDER_REF_NO + " text," +
                ORDER_STATUS + " integer," +
                ORDER_PERCENTES_STATUS + " integer," +
                ORDER_DESC + " text," +
                ORDER_BY_MOBILE + " boolean," +
                ORDER_IMAGE + " text," +
                ORDER_DCLR_WEIGHT + " text," +
                ORDER_ACTUAL_WEIGHT + " text," +
                ORDER_ACTUAL_VOLUME + " text," +
                ORDER_DECLR_ITEM + " integer," +
                ORDER_ACTUAL_ITEM + " integer," +
                ORDER_LARGE_ITEM + " integer," +
                ORDER_SMALL_ITEM + " integer," +
                ORDER_EST_PRICE + " text," +
                ORDER_ACTUAL_PRICE + " text, " +
                ORDER_CATEGORY + " int, " +
                ORDER_S_PAY + " boolean," +
                ORDER_PR_V_SUR + " float, " +
                ORDER_CONSIG_VALUE + " double, " +
                ORDER_T_SUR + " float," +
                ORDER_DISTANCE + " text, " +
                ORDER_P_VER + " text, " +
                ORDER_KEY_CUST_ID + " text," +
                ORDER_RECV_ID + " TEXT," +
                ORDER_SHIP_ID + " TEXT," +
                ORDER_UPDATE_TIMESTAMP + " TEXT," +
                ORDER_REC_PRICE + " TEXT," +
                ORDER_SHIPPER_ACK + " TEXT," +
                ORDER_REC_ACK + " TEXT," +
                ORDER_EST_TIME + " long," +
                ORDER_EPT_TIME + " long," +
                ORDER_O_DT + " long," +
                ORDER_INVOICE_TOKEN + " text," +
                ORDER_KEY_PR_INIT + " text," +
                ORDER_DISC + " text," +
                ORDER_DW_VER + " text," +
                ORDER_DISC_COUPON + " text," +
                ORDER_RFID + " text," +
                ORDER_RF_ID_SWIPE + " integer," +
                ORDER_UPDATED_TIME + " long," +
                ORDER_PICKUP_END_TIME + " long," +
                ORDER_VOL + " String," +
                ORDER_PCK + " boolean," +
                ORDER_SEC + " String," +
                ORDER_TAX + " double," +
                ORDER_TAX_CGST + " double," +
                ORDER_TAX_SGST + " double," +
                ORDER_TAX_IGST + " double," +
                ORDER_PR_F + " double," +
                ORDER_LABOUR_CHARGE + " double," +
                ORDER_VOLUMETRIC_WEIGHT + " double," +
                ORDER_PRICE_SUR + " double," +
                ORDER_PRICE_PR_FIX + " boolean," +
                ORDER_PRICE_PR_FTR + " double," +
                ORDER_PRICE_BILLING_TYPE + " int," +
                ORDER_DOCUMENT + " String," +
                ORDER_PRICE_PARAMS + " String," +
                ORDER_BAR_CODE + " String," +
                ORDER_CAT_TAGS + " String" +
                ")";
    }

    /**
     * Data base table to hold route distance information
     */

    public static class Distance implements BaseColumns {
        /**
         * One row per route string holding a distance.
         */
        public static final String TABLE_NAME = "distance";

        public static final Uri CONTENT_URI =
                Schema.BASE_CONTENT_URI.buildUpon().appendPath("distance").build();

        /**
         * src_dest is the whole primary key, so each route string maps to one distance; storing a
         * new value for a known route needs an update or replace, since a second insert is
         * rejected.
         */
        public static final String ROUTE = "src_dest";
        public static final String DISTANCE = "distance";

        /**
         * Both columns are not null, so an insert must supply the route and an int distance
         * together.
         */
        public static final String TABLE_CREATE_DISTANCE = "create table " + TABLE_NAME + "(" + ROUTE + " text PRIMARY KEY not null," +
                DISTANCE + " int not null" +
                ")";
    }

    /**
     * Holds geofence entries, one row per reqId. reqId is the primary key while id is only not
     * null, so several rows can share an id as long as their reqId values differ. radius is a
     * required integer; lat and long are declared text here, so coordinates read back as strings,
     * unlike Gps, which declares them double.
     */
    public static class GeoFence implements BaseColumns {
        public static final String TABLE_NAME = "geofence";

        public static final Uri CONTENT_URI =
                Schema.BASE_CONTENT_URI.buildUpon().appendPath("geofence").build();

        public static final String GEO_REQ_ID = "reqId";
        public static final String GEO_ID = "id";
        public static final String GEO_RADIUS = "radius";
        public static final String GEO_LAT = "lat";
        public static final String GEO_LONG = "long";
        public static final String GEO_STATUS = "status";


        public static final String TABLE_CREATE_GEOFENCE = "create table " + TABLE_NAME + "(" + GEO_REQ_ID + " text PRIMARY KEY not null," +
                GEO_ID + " text not null," +
                GEO_RADIUS + " integer not null," +
                GEO_LAT + " text," +
                GEO_LONG + " text," +
                GEO_STATUS + " int" +
                ")";
    }


    /**
     * Stores location fixes with coordinates, speed, accuracy, source, time and altitude. The
     * table has no key, so each insert adds a row and identical fixes can coexist; lat and long
     * are not null and must always be given, while the other five columns are optional.
     */
    public static class Gps implements BaseColumns {
        public static final String TABLE_NAME = "gps";

        public static final Uri CONTENT_URI = Schema.BASE_CONTENT_URI.buildUpon().
                appendPath("gps").build();

        public static final String GPS_LAT = "lat";
        public static final String GPS_LONGITUDE = "long";
        public static final String GPS_TIME = "time";
        public static final String GPS_ACCR = "accuracy";
        public static final String GPS_SPEED = "speed";
        public static final String GPS_SRC = "source";
        public static final String GPS_ALT = "alt";

        public static final String TABLE_CREATE_GPS = "create table " + TABLE_NAME + "(" + GPS_LAT + " double not null," +
                GPS_LONGITUDE + " double not null," +
                GPS_SPEED + " float," +
                GPS_ACCR + " double," +
                GPS_SRC + " text," +
                GPS_TIME + " long," +
                GPS_ALT + " double" +
                ")";
    }

    /**
     * Data base table to hold City and Pincode information
     */

    public static class CityPin implements BaseColumns {
        /**
         * One row per id, pairing a city and pincode with district, sub-district and locality.
         */
        public static final String TABLE_NAME = "cityPin";

        public static final Uri CONTENT_URI =
                Schema.BASE_CONTENT_URI.buildUpon().appendPath("cityPin").build();

        public static final String ID = "id";
        public static final String CITY = "city";
        public static final String SUB_DIST = "sub_district";
        public static final String PIN_CODE = "pincode";
        public static final String DIST = "dist";
        public static final String LOCALITY = "locality";

        /**
         * city, pincode and dist are not null, so a row needs all three plus id, while
         * sub_district and locality may be left empty.
         */
        public static final String TABLE_CREATE_CITY_PIN = "create table " + TABLE_NAME + "(" + ID + " text PRIMARY KEY not null," +
                CITY + " text not null," +
                SUB_DIST + " text," +
                PIN_CODE + " text not null," +
                DIST + " text not null," +
                LOCALITY + " text" +
                ")";
    }

    /**
     * Data base table to hold allocated orders information
     */

    public static class OrdersAct implements BaseColumns {
        /**
         * Table name and URI segment are the mixed-case OrdersAct; SQLite matches table names
         * without regard to case, while content URI paths are compared with case intact.
         */
        public static final String TABLE_NAME = "OrdersAct";

        public static final Uri CONTENT_URI =
                Schema.BASE_CONTENT_URI.buildUpon().appendPath("OrdersAct").build();

        public static final String ORDER_ACT_ID = "id";
        public static final String ORDER_ACT_ECT = "ect";
        public static final String ORDER_ACT_ACT = "act";
        public static final String ORDER_ACT_SEQ = "seq";
        public static final String ORDER_ACT_STS = "sts";
        public static final String ORDER_ACT_O_STS = "o_sts";
        public static final String ORDER_ACT_CITY = "city";
        public static final String ORDER_ACT_F_NAME = "f_name";
        public static final String ORDER_ACT_L_NAME = "l_name";
        public static final String ORDER_ACT_LAT = "lat";
        public static final String ORDER_ACT_LONG = "long";

        /**
         * id is not null but not a primary key, so several rows can share one id and are told
         * apart only by their other columns, such as seq.
         */
        public static final String TABLE_CREATE_ACTIVITY = "create table " + TABLE_NAME + "(" + ORDER_ACT_ID + " text not null," +
                ORDER_ACT_ECT + " long," +
                ORDER_ACT_ACT + " long," +
                ORDER_ACT_SEQ + " int," +
                ORDER_ACT_STS + " int," +
                ORDER_ACT_O_STS + " int," +
                ORDER_ACT_CITY + " text," +
                ORDER_ACT_F_NAME + " text," +
                ORDER_ACT_L_NAME + " text," +
                ORDER_ACT_LAT + " DOUBLE," +
                ORDER_ACT_LONG + " DOUBLE" +
                ")";
    }

    /**
     * Data base table to hold task action information
     */

    public static class TaskSequence implements BaseColumns {
        /**
         * Same columns as Sync plus id and actType, and like Sync it has no primary key.
         */
        public static final String TABLE_NAME = "taskSequence";

        public static final Uri CONTENT_URI =
                Schema.BASE_CONTENT_URI.buildUpon().appendPath("taskSequence").build();

        /**
         * Values deliberately match the Sync constants of the same names, so a row can be copied
         * between the two tables column for column.
         */
        public static final String SYNC_TASK_ID = "id";
        public static final String SYNC_ACT_TYPE = "actType";
        public static final String SYNC_JOB_TYPE = "jobType";
        public static final String SYNC_JOB_ID = "jobId";
        public static final String SYNC_PAYLOAD = "payload";
        public static final String SYNC_HEADER = "header";
        public static final String SYNC_URL = "url";
        public static final String SYNC_METHOD_TYPE = "method";
        public static final String SYNC_JOB_STATUS = "status";


        /**
         * actType and jobType are not null, so both must be supplied on insert; id may be null, so
         * rows not tied to a task are accepted.
         */
        public static final String TABLE_CREATE_SEQUENCE_TASK = "create table " + TABLE_NAME + "(" + SYNC_TASK_ID + " text," +
                SYNC_ACT_TYPE + " text not null," +
                SYNC_JOB_TYPE + " text not null," +
                SYNC_JOB_ID + " text," +
                SYNC_PAYLOAD + " text," +
                SYNC_HEADER + " text," +
                SYNC_URL + " text," +
                SYNC_METHOD_TYPE + " text," +
                SYNC_JOB_STATUS + " integer" +
                ")";
    }


    /**
     * Data base table to hold Odometer information
     */

    public static class Odm implements BaseColumns {
        /**
         * One row per id, each holding a reading's owner, units, read time and image reference.
         */
        public static final String TABLE_NAME = "odm";

        public static final Uri CONTENT_URI =
                Schema.BASE_CONTENT_URI.buildUpon().appendPath("odm").build();

        /**
         * TASK_ID is id and is the primary key, so only one reading can exist per id; a second
         * insert for the same id is rejected rather than added.
         */
        public static final String TASK_ID = "id";
        /**
         * o_ty and o_id match the values of Task.TASK_OWNER_TYPE and Task.TASK_OWNER_ID, so values
         * can be copied between the two tables under the same names.
         */
        public static final String OWNER_TYPE = "o_ty";
        public static final String OWNER_ID = "o_id";
        public static final String UNITS = "units";
        public static final String READ_TIME = "rd_time";
        public static final String IMG_REF = "img";

        public static final String TABLE_CREATE_ODO_METER = "create table " + TABLE_NAME + "(" + TASK_ID + " text PRIMARY KEY not null," +
                OWNER_ID + " text," +
                OWNER_TYPE + " int," +
                UNITS + " int," +
                READ_TIME + " long," +
                IMG_REF + " text" +
                ")";
    }

    /**
     * Data base table to hold Auction information
     */

    public static class Auction implements BaseColumns {
        /**
         * One row per auction id, with route, weight, timing, bid and status fields.
         */
        public static final String TABLE_NAME = "auction";

        public static final Uri CONTENT_URI =
                Schema.BASE_CONTENT_URI.buildUpon().appendPath("auction").build();

        /**
         * Every constant in this class is used in TABLE_CREATE_AUCTION, though in a different
         * order, so cursor reads by position must follow the create statement.
         */
        public static final String ID = "id";
        public static final String TYPE = "type";
        public static final String REF = "ref";
        public static final String SOURCE = "src";
        public static final String DESTINATION = "dest";
        public static final String CPTN = "cptn";
        public static final String WT = "wt";
        public static final String OC = "o_c";
        public static final String IC = "i_c";
        public static final String DIST = "dist";
        public static final String APR = "a_pr";
        public static final String STYPE = "s_type";
        public static final String DTYPE = "d_type";
        public static final String STS = "sts";
        public static final String START = "strt";
        public static final String END = "end";
        public static final String AUCTION_ID = "aucId";
        public static final String AMOUNT = "amnt";
        public static final String SOME = "some";
        public static final String COUNT = "cnt";
        public static final String MIN = "min";
        public static final String MAX = "max";
        public static final String SCORE = "score";
        public static final String BGN_TIME = "bgn";
        public static final String VLD_TIME = "vld";
        public static final String UPDTIME = "time";
        public static final String SUPPORT_BID_EDIT = "ch_ty";
        public static final String IMMEDIATE_DLVRY = "imd";
        public static final String B_DR = "b_dr";
        public static final String STATE_TYPE = "s_ty";
        public static final String DLVRY_FRQNCY = "dfq";
        public static final String RQ_COUNT = "rq_cnt";
        public static final String UQ_COUNT = "s_cnt";
        public static final String AUC_STS = "auc_sts";
        public static final String AUC_CRT_TIME = "crt";
        public static final String AUC_WIN_AMOUNT = "win";
        public static final String AUC_REQUIRED_CONTRACTOR = "rq_trptr";
        public static final String AUC_START_TIME = "s_time";
        public static final String AUC_END_TIME = "e_time";
        public static final String AUC_MIN_KM = "min_kms";
        public static final String AUC_PUBLISH_TIME = "pblsh";

        /**
         * aucId, score and amnt are not null alongside id, so an insert without a score or amount
         * fails even when the rest is present.
         */
        public static final String TABLE_CREATE_AUCTION = "create table " + TABLE_NAME + "(" + ID + " text PRIMARY KEY not null," +
                TYPE + " int," +
                REF + " text," +
                SOURCE + " Text," +
                DESTINATION + " Text," +
                CPTN + " Text," +
                WT + " int," +
                OC + " int," +
                IC + " int," +
                DIST + " int," +
                APR + " int," +
                STYPE + " int," +
                DTYPE + " int," +
                START + " long," +
                END + " long," +
                STS + " int," +
                AUCTION_ID + " Text not null," +
                AUC_STS + " int," +
                SCORE + " float not null," +
                AMOUNT + " float not null," +
                COUNT + " int," +
                MIN + " int," +
                MAX + " int," +
                SOME + " Text," +
                UPDTIME + " long," +
                VLD_TIME + " long," +
                BGN_TIME + " long," +
                SUPPORT_BID_EDIT + " int," +
                IMMEDIATE_DLVRY + " boolean," +
                STATE_TYPE + " int," +
                DLVRY_FRQNCY + " int," +
                B_DR + " int," +
                RQ_COUNT + " int," +
                UQ_COUNT + " int," +
                AUC_CRT_TIME + " long," +
                AUC_WIN_AMOUNT + " double," +
                AUC_REQUIRED_CONTRACTOR + " int," +
                AUC_START_TIME + " long," +
                AUC_END_TIME + " double," +
                AUC_MIN_KM + " int," +
                AUC_PUBLISH_TIME + " long" +
                ")";
    }

    /**
     * Data base table to hold auction status information
     */

    public static class AuctionStatus implements BaseColumns {
        /**
         * Holds per-auction bid summaries keyed by a_id.
         */
        public static final String TABLE_NAME = "auctionStatus";

        public static final Uri CONTENT_URI =
                Schema.BASE_CONTENT_URI.buildUpon().appendPath("auctionStatus").build();

        public static final String ID = "a_id";//auction id
        /**
         * some, cnt, min and max share their names and values with the matching Auction constants,
         * so the summary columns line up with those in auction.
         */
        public static final String SOME = "some";
        public static final String COUNT = "cnt";
        public static final String MIN = "min";
        public static final String MAX = "max";

        /**
         * a_id is the primary key, so each auction has one status row and refreshing it needs an
         * update or replace rather than another insert.
         */
        public static final String TABLE_CREATE_AUCTION_STATUS = "create table " + TABLE_NAME + "(" + ID + " text PRIMARY KEY not null," +
                COUNT + " int," +
                MIN + " int," +
                MAX + " int," +
                SOME + " Text" +
                ")";
    }

    /**
     * Data base table to hold collected amounts per order and task
     */

    public static class AmountCollection implements BaseColumns {
        /**
         * One row per id holding an amount tied to an order and a task.
         */
        public static final String TABLE_NAME = "amount";

        public static final Uri CONTENT_URI = Schema.BASE_CONTENT_URI.buildUpon().appendPath("amount").build();

        public static final String ID = "id";
        public static final String TASK_ID = "taskId";
        public static final String ORDER_ID = "oId";
        /**
         * The table and this column are both named amount, so SQL that mentions amount by itself
         * refers to the column only where a column is expected.
         */
        public static final String AMOUNT = "amount";

        public static final String TABLE_CREATE_AMOUNT = "create table " + TABLE_NAME + "(" + ID + " text PRIMARY KEY not null," +
                AMOUNT + " double," +
                ORDER_ID + " text," +
                TASK_ID + " text" +
                ")";
        /**
         * Unlike the package-private Orders pair, this drop and the create above are public, so
         * code outside the package can rebuild this table.
         */
        public static final String TABLE_DROP_AMOUNT = "DROP TABLE IF EXISTS " + TABLE_NAME;

    }

    /**
     * Data base table to hold Account Details
     */
    public static class Account implements BaseColumns {
        /**
         * One row per account id with balance, provisional balance, names and integer status, info
         * and type codes.
         */
        public static final String TABLE_NAME = "account";

        public static final Uri CONTENT_URI = Schema.BASE_CONTENT_URI.buildUpon().appendPath("account").build();

        public static final String ID = "id";
        public static final String USER_ID = "userId";
        public static final String BALANCE = "bal";
        public static final String FST_NAME = "name";
        public static final String LAST_NAME = "lastName";
        public static final String STATUS = "status";
        public static final String INFO = "info";
        public static final String ACC_TYPE = "accType";
        public static final String ACC_SUB_TYPE = "accSubType";
        public static final String PROVISIONAL_BALANCE = "pvsnl_bal";

        /**
         * Only id is constrained; bal and pvsnl_bal are both double and may be null, so readers
         * need to handle a missing balance.
         */
        public static final String TABLE_CREATE_ACCOUNT = "create table " + TABLE_NAME + "(" + ID + " String PRIMARY KEY not null," +
                USER_ID + " String," +
                BALANCE + " double," +
                PROVISIONAL_BALANCE + " double," +
                FST_NAME + " String," +
                LAST_NAME + " String," +
                STATUS + " integer," +
                INFO + " integer," +
                ACC_TYPE + " integer," +
                ACC_SUB_TYPE + " integer" +
                ")";
        /**
         * Has no effect when account is absent; running it before TABLE_CREATE_ACCOUNT rebuilds
         * the table empty.
         */
        public static final String TABLE_DROP_ACCOUNT = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }


    /**
     * Data base table to hold user Ledger
     */
    public static class Ledger implements BaseColumns {
        /**
         * One row per ledger entry id with account, owner, sequence, amounts, order reference,
         * names, type, timestamps and flags.
         */
        public static final String TABLE_NAME = "ledger";

        public static final Uri CONTENT_URI = Schema.BASE_CONTENT_URI.buildUpon().appendPath("ledger").build();

        public static final String ID = "id";
        public static final String ACCOUNT_ID = "accId";
        public static final String OWNER_ID = "ownerId";
        public static final String SEQ_NO = "seqNo";
        public static final String RUNNING_BALANCE = "runningBalance";
        public static final String AMOUNT = "amount";
        public static final String ACT_AMOUNT = "actAmt";
        public static final String ORDER_ID = "orderId";
        public static final String ORDER_NO = "orderNo";
        public static final String FST_NAME = "firstName";
        public static final String LAST_NAME = "lastName";
        public static final String TRANSACTION_TYPE = "transType";
        public static final String TRANSACTION_DATE_TIME = "transDateTime";
        public static final String CURRENCY = "currency";
        public static final String REMARKS = "remarks";
        public static final String APPROVAL_PENDING = "approvalPending";
        public static final String SYNC_STS = "isSynched";
        public static final String CRT = "crt";
        public static final String UPD = "upd";

        /**
         * seqNo, transDateTime, crt and upd are declared long and approvalPending and isSynched
         * boolean; SQLite stores the flags as integers, so they read back as 1 or 0.
         */
        public static final String TABLE_CREATE_LEDGER = "create table " + TABLE_NAME + "(" + ID + " String PRIMARY KEY not null," +
                ACCOUNT_ID + " String," +
                OWNER_ID + " String," +
                SEQ_NO + " long," +
                RUNNING_BALANCE + " double," +
                AMOUNT + " double," +
                ACT_AMOUNT + " double," +
                ORDER_ID + " String," +
                ORDER_NO + " String," +
                FST_NAME + " String," +
                LAST_NAME + " String," +
                TRANSACTION_TYPE + " integer," +
                TRANSACTION_DATE_TIME + " long," +
                CURRENCY + " String," +
                REMARKS + " text," +
                APPROVAL_PENDING + " boolean," +
                SYNC_STS + " boolean," +
                CRT + " long," +
                UPD + " long" +
                ")";
        /**
         * Drops only ledger; account and accountProvisional have their own drop statements.
         */
        public static final String TABLE_DROP_LEDGER = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Data Table to hold user Franchisee details
     */
    public static class Franchisee implements BaseColumns {
        /**
         * One row per franchisee id with first and last name.
         */
        public static final String TABLE_NAME = "franchisee";

        public static final Uri CONTENT_URI = Schema.BASE_CONTENT_URI.buildUpon().appendPath("franchisee").build();

        public static final String ID = "id";
        public static final String FST_NAME = "f_name";
        public static final String LST_NAME = "l_name";

        /**
         * Only id is constrained, so both names are optional.
         */
        public static final String TABLE_CREATE_FRANCHISEE = "create table " + TABLE_NAME + "(" + ID + " String PRIMARY KEY not null," +
                FST_NAME + " String," +
                LST_NAME + " String" +
                ")";
        /**
         * Running this drop and then TABLE_CREATE_FRANCHISEE leaves an empty franchisee table.
         */
        public static final String TABLE_DROP_FRANCHISEE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Holds provisional transfers between accounts, one row per id, with sender and receiver ids,
     * names and types, the amount, running balance, sequence number, dates, remarks, status and
     * sync and approval flags. bal and firstName reuse the column names of Account.BALANCE and
     * Ledger.FST_NAME, so joins with those tables must qualify them.
     */
    public static class AccountProvisional implements BaseColumns {
        public static final String TABLE_NAME = "accountProvisional";

        public static final Uri CONTENT_URI = Schema.BASE_CONTENT_URI.buildUpon().appendPath("accountProvisional").build();

        public static final String ID = "id";
        public static final String SENDER_ACC_ID = "senderAccId";
        public static final String RECEIVER_ACC_ID = "receiverAccId";
        public static final String SENDER_ID = "senderId";
        public static final String SENDER_NAME = "senderName";
        public static final String SENDER_TYPE = "senderType";
        public static final String RECV_ID = "recvId";
        public static final String RECV_TYPE = "recvType";
        public static final String RECEIVER_NAME = "receiverName";
        public static final String AMOUNT = "amt";
        public static final String RUNN_BALANCE = "bal";
        public static final String SEQNO = "seqNum";
        public static final String FST_NAME = "firstName";
        public static final String LAST_NAME = "lastName";
        public static final String TRANS_TYPE = "trans_ty";
        public static final String TYPE = "type";
        public static final String CURRENCY = "currency";
        public static final String TRANS_DATE = "trncn_date";
        public static final String PROCESS_DATE = "prcsd_dt";
        public static final String REMARKS = "rmks";
        public static final String STATUS = "status";
        public static final String IS_SYNC = "sync";
        public static final String IS_APPROVED = "approved";
        public static final String CRT = "crt";
        public static final String UPD = "upd";

        /**
         * Only id is constrained; every other column is nullable, and seqNum is declared String
         * here while Ledger declares seqNo long.
         */
        public static final String TABLE_CREATE_ACCOUNT_PROV = "create table " + TABLE_NAME + "(" + ID + " String PRIMARY KEY not null," +
                SENDER_ACC_ID + " String," +
                SENDER_ID + " String," +
                SENDER_TYPE + " int," +
                SENDER_NAME + " String," +
                RECEIVER_ACC_ID + " String," +
                RECV_ID + " String," +
                RECV_TYPE + " String," +
                RECEIVER_NAME + " String," +
                SEQNO + " String," +
                FST_NAME + " String," +
                LAST_NAME + " String," +
                AMOUNT + " double," +
                RUNN_BALANCE + " double," +
                TRANS_TYPE + " int," +
                TYPE + " int," +
                CURRENCY + " String," +
                TRANS_DATE + " long," +
                PROCESS_DATE + " long," +
                REMARKS + " text," +
                STATUS + " integer," +
                IS_SYNC + " boolean," +
                IS_APPROVED + " boolean," +
                CRT + " long," +
                UPD + " long" +
                ")";
        /**
         * Running this drop and then TABLE_CREATE_ACCOUNT_PROV leaves an empty accountProvisional
         * table.
         */
        public static final String TABLE_DROP_ACCOUNT_PROV = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Data Table to hold order and task documents
     */
    public static class Document implements BaseColumns {
        /**
         * Rows tie a document id to an order, a task, an image name, an upload flag and a JSON
         * payload.
         */
        public static final String TABLE_NAME = "document";

        public static final Uri CONTENT_URI = Schema.BASE_CONTENT_URI.buildUpon().
                appendPath("document").build();

        public static final String DOCUMENT_ID = "document_id";
        public static final String ORDER_ID = "order_id";
        public static final String TASK_ID = "task_id";
        public static final String IMAGE_NAME = "image_name";
        public static final String UPLOAD_FLAG = "upload_flag";//1 : true 0 false
        public static final String JSON_STR = "payload_json";

        /**
         * No column is a primary key or not null, so several rows can share a document_id;
         * upload_flag starts at 0 for any row inserted without it.
         */
        public static final String TABLE_CREATE_DOCUMENT = "create table " + TABLE_NAME + " (" + DOCUMENT_ID + " TEXT," +
                ORDER_ID + " TEXT," +
                TASK_ID + " TEXT," +
                IMAGE_NAME + " TEXT," +
                UPLOAD_FLAG + " INTEGER DEFAULT 0," +
                JSON_STR + " TEXT" +
                ")";
        /**
         * Running this drop before TABLE_CREATE_DOCUMENT empties the document table, upload flags
         * included.
         */
        public static final String TABLE_DROP_DOCUMENT = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }


    /**
     * Holds contacts, one row per id, with first and last name, mobile number and an integer type.
     * The table and URI segment are contact rather than the class name, so SQL and URIs must use
     * TABLE_NAME or contact. Only id is constrained, so the name, mobile and type fields may each
     * be null.
     */
    public static class TaskContact implements BaseColumns {
        public static final String TABLE_NAME = "contact";

        public static final Uri CONTENT_URI = Schema.BASE_CONTENT_URI.buildUpon().appendPath("contact").build();

        public static final String ID = "id";
        public static final String FST_NAME = "f_name";
        public static final String LST_NAME = "l_name";
        public static final String MOBILE = "mobile";
        public static final String TYPE = "type";

        /**
         * Running TABLE_DROP_CONTACT first and then this statement leaves an empty contact table.
         */
        public static final String TABLE_CREATE_CONTACT = "create table " + TABLE_NAME + "(" + ID + " String PRIMARY KEY not null," +
                FST_NAME + " String," +
                LST_NAME + " String," +
                MOBILE + " text," +
                TYPE + " int" +
                ")";
        public static final String TABLE_DROP_CONTACT = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * This table holds price overrides (surges), keyed by id.
     */
    public static class PriceOverride implements BaseColumns {
        /**
         * The table name is override, which differs from the class name PriceOverride.
         */
        public static final String TABLE_NAME = "override";

        public static final Uri CONTENT_URI = Schema.BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();
    }
}
