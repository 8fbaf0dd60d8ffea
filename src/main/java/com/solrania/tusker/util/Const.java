/*
 * Holds the app's shared constants: request codes, screen and fragment ids, status and type codes,
 * config keys, folder names and feature switches. Codes form families whose numbers overlap, so a
 * value has meaning only within its own family; for example, 6 is both TASK_STATUS_FAIL and
 * TASK_ORDER_SHIPPER_WALKIN_STATUS. Every field except APP_DIRECTORY and the two GEO_STATUS fields
 * is a compile-time constant, which Java copies into each class that reads it, so changing one
 * means rebuilding its readers.
 */
package com.solrania.tusker.util;

import android.os.Environment;

import java.io.File;

public class Const {
    /**
     * Compile-time false, so the compiler drops any branch guarded only by this flag; turning it
     * on takes an edit here and a rebuild.
     */
    public static final boolean isTrackingEnable = false;

    public static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 1;
    /**
     * Permission request codes here and further down take the distinct values 100 to 104, so one
     * result handler can switch on them; a new code needs an unused value.
     */
    public static final int MY_PERMISSIONS_CAMERA_REQUEST = 101;
    public static final int MY_PERMISSIONS_WRITE_REQUEST = 102;

    public static final String DATE_TYPE = "DATE";
    public static final String STRING_TYPE = "STRING";
    public static final String NUMBER_TYPE = "NUMBER";
    public static final String IMAGE_PICKER_TYPE = "IMAGES";
    public static final String APP_LOG_FOLDER = "logs";
    public static final String APP_LOG_FILENAME = "debug.txt";
    public static final String APP_SERVER_LOG = "debug";
    public static final String APP_DW_FOLDER = "download";
    public static final String APP_UPLOAD_FOLDER = "upload";
    /**
     * Built once, when this class is initialised, as the external storage root plus a folder named
     * tusker; creating the File object does not create the folder. Reading this field triggers
     * that initialisation, while reading a compile-time constant here does not.
     */
    public static final File APP_DIRECTORY = new File(Environment.getExternalStorageDirectory(), "tusker");


    public static final int MY_PERMISSIONS_REQUEST = 100;

    public static final String BAR_CODE_IDENTIFIER = "O-";
    public static final String QR_CODE_IDENTIFIER = "Tus_QR";
    public static final String BAR_CODE_NO = "barcodeNo";

    public static final int LOGIN_WS_ID = 0;
    public static final int ORDER_WS_ID = 2;
    public static final int TASK_WS_ID = 1;

    public static final int DISPLAY_IMG = 2;

    public static final int TOEKN_INVALID = 99;

    public static final int SET_LOC_WITHOUT_TASK_COMPLETION = 0;

    public static final int TASK_SIGNATURE_FRAGMENT = 20;
    public static final int TASK_PICTURE_FRAGMENT = 19;
    public static final int TASK_LABEL_FRAGMENT = 17;
    public static final int TASK_NEARBY_DELIVERY_FRAGMENT = 32;
    public static final int GPS_ALARM_ID = 0;
    public static final int SYNC_ALARM_ID = 1;
    /**
     * TASK_FRAGMENT and PICKUP_FRAGMENT both hold 1, so a switch using both as case labels will
     * not compile. Every other *_FRAGMENT value is distinct, and 0 to 38 plus 99 are all taken, so
     * a new fragment id should start at 39.
     */
    public static final int TASK_FRAGMENT = 1;
    /**
     * Task statuses are 0, 4, 6, 8 and 12, and no two share a value.
     */
    public static final int TASK_STATUS_PENDING = 0;
    public static final int TASK_STATUS_DONE = 4;
    public static final int TASK_STATUS_FAIL = 6;
    public static final int TASK_STATUS_CANCELLED = 8;
    public static final int TASK_STATUS_TERMINATED = 12;
    public static final int TASK_ORDER_SHIPPER_WALKIN_STATUS = 6;
    public static final int TASK_ORDER_RECEIVER_WALKIN_STATUS = 21;
    public static final int TASK_BARCODE_ID = 14;
    public static final int TASK_TRACKER_ID = 13;
    public static final int TASK_DOCUMENT_ID = 20;
    public static final String TASK_NOTIFICATION = "taskNotification";
    public static final int TASKS_LOCATION_FRAGMENT = 0;
    public static final int TASKS_UN_ACTIONABLE = 0;
    public static final int TASKS_PARTIAL_UN_ACTIONABLE = 1;
    public static final int TASKS_ALL_UN_ACTIONABLE = 2;
    public static final int TASKS_BLANK_FRAGMENT = 99;
    public static final int TASK_TAG_FRAGMENT = 18;
    public static final int TASK_DETAIL_FRAGMENT = 3;
    public static final int TASK_MANIFEST_FRAGMENT = 16;
    public static final int TASK_CONSIGNMENT_FRAGMENT = 15;
    public static final int TASK_MANIFEST_TAG_FRAGMENT = 21;
    public static final int TASK_DEPO_FRAGMENT = 2;
    public static final int PICKUP_FRAGMENT = 1;
    public static final int PICKUP_FRAG_TYPE = 1;
    public static final int SIGNATURE_FRAGMENT = 4;
    /**
     * Menu entries run consecutively from TASK 0 to SIGN_OUT 8, and DB_SYNC jumps to 10, so no
     * entry holds 9.
     */
    public static final int ORDER = 1;
    public static final int TRANSPORT = 2;
    public static final int MONEY = 3;
    public static final int MY_ACCOUNT = 4;
    public static final int TRANSPORTER = 5;
    public static final int SETTINGS = 6;
    public static final int TASK = 0;
    public static final int CALL_SUPPORT = 7;
    public static final int SIGN_OUT = 8;
    public static final int DB_SYNC = 10;
    public static final int ORDER_LIST_FRAGMENT = 5;
    public static final int ORDER_DETAIL_FRAGMENT = 6;
    public static final int NEW_ORDER_FRAGMENT = 7;
    public static final int NEW_ORDER_CONSIG_FRAGMENT = 8;
    public static final int AUCTIONS_FRAGMENT = 9;
    public static final int AUCTION_DETAIL_FRAGMENT = 13;
    public static final int TODAY_AUCTION_LIST_FRAGMENT = 10;
    public static final int WON_AUCTION_LIST_FRAGMENT = 11;
    public static final int HISTORY_AUCTION_LIST_FRAGMENT = 12;
    public static final int SETTING_FRAGMENT = 14;
    public static final int TASK_START_FRAGMENT = 24;

    public static final int TASK_SEARCH = 1;

    //TASK TYPE
    public static final String TASK_TYPE_HOME = "Home";
    /**
     * These task type names are case-sensitive strings, unrelated to the integer TASK_TYPE_* codes
     * below that share their prefix.
     */
    public static final String TASK_TYPE_LUNCH = "Lunch";
    public static final String TASK_TYPE_DEPOT = "Depot";
    public static final String TASK_TYPE_HOLD = "Hold";

    public static final int TASK_TYPE_BLANK = 99;

    public static final int TASK_TYPE_ADDTN_HOME = 0;
    public static final int TASK_TYPE_ADDTN_DEPOT = 10;
    public static final int TASK_TYPE_ADDTN_LUNCH = 50;
    public static final int TASK_TYPE_ADDTN_WORK_HOLD = 40;

    /**
     * TASK_TYPE_ALL is 0, the same value as TASK_TYPE_ADDTN_HOME, so these two groups of codes
     * must not be compared against each other.
     */
    public static final int TASK_TYPE_ALL = 0;
    public static final int TASK_TYPE_PICKUP = 2;
    public static final int TASK_TYPE_DROP = 4;
    public static final int TASK_TYPE_REACH = 10;
    public static final int TASK_TYPE_STAY_START = 12;
    public static final int TASK_TYPE_STAY_END = 14;

    //ACCOUNT TYPE
    public static final int ACCOUNT_TYPE_2 = 2;
    public static final int ACCOUNT_TYPE_ASSET = 20;
    public static final int ACCOUNT_TYPE_4 = 4;
    public static final int ACCOUNT_HAND_OUT_FRAGMENT = 27;

    public static final int ACCOUNT_PAYMENT_FRAGMENT = 28;
    public static final int ACCOUNT_TOT_OUTSTANDING_FRAGMENT = 29;

    //USER TYPE
    public static final int USER_TYPE_CUSTOMER = 2;
    /**
     * Each user type is a separate power of two (2, 4, 8, 16), so each would occupy its own bit if
     * the types were combined.
     */
    public static final int USER_TYPE_TRANSPORTER = 8;
    public static final int USER_TYPE_DEPOT = 4;
    public static final int USER_TYPE_LOCATION = 16;

    //PROVISION STATUS
    public static final int PROV_STATUS_PENDING = 0;
    public static final int PROV_STATUS_REJECTED = 2;
    public static final int PROV_STATUS_DONE = 4;
    public static final int TRPTR_PRV_ACC_INIT = 0;
    public static final int DEPO_PRV_ACC_REJECT = 2;
    public static final int DEPO_PRV_ACC_CONF = 4;

    //TRANSACTION TYPE
    public static final int TRANS_TYPE_CREDIT = 2;
    public static final int TRANS_TYPE_DEBIT = 4;

    public static final String NEW_LOC_USER_IDFY = "new_";
    public static final String GPS_STATUS_STR = "gps_status";
    public static final String NETWORK_STATUS_STR = "network_status";
    public static final String GEOFENCE_REMOVE = "geoRemove";

    /**
     * GPS_ID reuses 101, the value of MY_PERMISSIONS_CAMERA_REQUEST, so the two stay
     * distinguishable only while no single handler receives both.
     */
    public static final int GPS_ID = 101;
    public static final int DW_UPDATE = 4;
    public static final int DW_PROG = 107;
    public static final String DW_PROG_KEY = "dwProgKey";
    public static final int DW_NO_TASKS_AVAILABLE = 108;
    public static final int DW_NO_LEDGERS_AVAILABLE = 109;
    public static final int GPS_STATUS = 110;
    public static final int NETWORK_STATUS = 44;


    public static final int REF_BTN_STOP = 105;
    public static final int REF_BTN_START = 106;
    public static final int FCM_PUSH_MSG_TASK = 333;
    public static final int FCM_PUSH_MSG = 33;

    public static final int ROUTE_OVERRIDE_CONFIRMATION_FRAGMENT = 33;
    public static final int ROUTE_OVERRIDE_TRANSPORTERS_FRAGMENT = 34;
    public static final int TASK_ORDER_DOCUMENT_FRAGMENT = 35;
    public static final int TASK_SCAN_FRAGMENT = 36;
    public static final int TASK_ROUTINE_FRAGMENT = 22;
    public static final int TASK_CASH_COLL_FRAGMENT = 38;
    public static final int TASKS_ALL_LOCATIONS_FRAGMENT = 23;
    public static final int ERROR_FRAGMENT = 37;

    /**
     * Interaction codes step by four, from receive 9 through viewed 13 and accepted 17 to
     * responded 21, although they are declared in a different order.
     */
    public static final int TASK_INTRECTION_VIEWED = 13;
    public static final int TASK_INTRECTION_RECEIVE = 9;
    public static final int TASK_INTRECTION_ACCEPTED = 17;
    public static final int TASK_INTRECTION_RESPONDED = 21;

    public static final String TASK_CANCEL_STR = "cancelTask";
    public static final int TASK_LARGE_ITEM = 11;
    public static final int TASK_SMALL_ITEM = 12;
    public static final int TASK_SET_LOCATION_FRAGMENT = 31;
    public static final int TASK_ACT_PRIO_BLOCKING = 1;
    public static final int TASK_ACT_PRIO_NON_BLOCKING = 3;
    public static final int TASK_ACT_PRIO_OPTIONAL = 5;
    public static final int SET_LOCATION_DONE_MSG = 11;

//  CAMERA CAPTURE CONSIGNMENT IMAGE FILE NAME
    public static final int CONSIG_IMG_NAME_DOWNLOADED = 111;
    public static final int TASK_MAP_FRAGMENT = 26;
    public static final String MOZ_CALL_PRIMARY_SUPPORT_NO = "+258 800000001";
    public static final String MOZ_CALL_SECONDARY_SUPPORT_NO = "+258 800000002";
    public static final String TUSKER_CALL_SUPPORT_NO = "1800000000";

    /**
     * These two are not final. Any code can reassign them at run time, and every reader then sees
     * the new value. GEOFENCE_STATUS_ACTIVE and GEOFENCE_STATUS_INACTIVE hold the same 1 and 0 as
     * final values.
     */
    public static int GEO_STATUS_ACTIVE = 1;
    public static int GEO_STATUS_INACTIVE = 0;
    public static final String CONFIG_KEY_FEATURE = "m_app_features";
    public static final String CONFIG_UNIT_TIME = "time";
    public static final String CONFIG_UNIT_WEIGHT = "weight";
    public static final String CONFIG_UNIT_CURRENCY = "currency";
    public static final String CONFIG_KEY_UNITS = "units";
    public static final int GEOFENCE_STATUS_ACTIVE = 1;
    public static final int GEOFENCE_STATUS_INACTIVE = 0;
    public static final int GEOFENCE_STATUS_RE_REGISTER = 2;
    public static final int KEY_GEOFENCE = 51;
    public static final int TASK_INVOICE_FRAGMENT = 25;
    public static final String LOGIN_RESPONSE_ERROR = "responseError";
    public static final int TASK_TRANSPORTER_DEPOT_FRAGMENT = 30;
    public static final boolean BLUETOOTH_PRINTER_ENABLED = true;
    public static final boolean ELASTIC_LOGGING_ENABLED = true;

    /**
     * ISO 639-1 language codes: en and kn here, and LANGUAGE_MOZAMBIC further down holds pt.
     */
    public static final String LANGUAGE_ENGLISH = "en";
    public static final String LANGUAGE_KANNADA = "kn";
    public static final int JOB_TYPE_ALARM_MANAGER = 1;
    public static final int JOB_TYPE_FIREBASE_JOB_DISPATCHER = 2;
    /**
     * Task action types use 1 to 5, 7 to 10, 17 and 22, so 6, 11 to 16 and 18 to 21 are free for
     * new types.
     */
    public static final int TASK_ACT_TYPE_SHIPPER_ACK = 1;
    public static final int TASK_ACT_TYPE_RECEIVER_ACK = 2;
    public static final int TASK_ACT_TYPE_CALC_WEIGHT = 3;
    public static final int TASK_ACT_TYPE_RCV_PYMNT = 4;
    public static final int TASK_ACT_TYPE_RCV_CNSGN_PIC = 5;
    public static final int TASK_ACT_TYPE_RCV_TAG = 17;
    public static final int TASK_ACT_TYPE_BARCODE = 22;
    public static final int TASK_ACT_TYPE_ITEM = 7;
    public static final int TASK_ACT_TYPE_VOL_EXCEED = 8;
    public static final int TASK_ACT_TYPE_EMERGENCY = 9;
    public static final int TASK_ACT_TYPE_PRICE_PAID_IDENTI = 10;
    static final public String LANGUAGE_MOZAMBIC = "pt";
    public static final int MY_PERMISSIONS_PHONE_REQUEST = 103;
    public static final int MY_PERMISSIONS_READ_PHONE_STATE = 104;
    public static final int  AUC_BID_RESPONDED = 4;
    public static final int  AUC_BID_TERMINATED = 20;

    //Auction
    public static final int AUC_BID_PUBLISH = 1;
    /**
     * Auction and bid statuses share one number range and clash: AUC_ACTIVE and AUC_BID_RESPONDED
     * are both 4, AUC_RANKING_ACTIVE and AUC_BID_WON are both 10, and AUC_WINNER_SELECTED and
     * AUC_BID_ACCEPTED are both 16. Compare an auction status only with AUC_ values and a bid
     * status only with AUC_BID_ values.
     */
    public static final int AUC_PUBLISH = 2;
    public static final int AUC_ACTIVE = 4;
    public static final int AUC_CLOSE = 8;
    public static final int AUC_RANKING_CLOSED = 12;
    public static final int AUC_RANKING_ACTIVE = 10;
    public static final int AUC_WINNER_SELECTED = 16;
    public static final int AUC_WINNER_NOTIFIED = 18;
    public static final int AUC_WINNER_REJECTED = 22;
    public static final int AUC_TERMINATED = 32;
    public static final int AUC_BID_LOST = 11;
    public static final int AUC_BID_WON = 10;
    public static final int AUC_BID_NOT_RESPONDED = 7;
    public static final int AUC_BID_ACCEPTED = 16;
    public static final int AUC_BID_REJECTED = 13;
    public static final int AUC_BID_WITHDRAWN = 14;
    /**
     * In each local or global pair, descending sits 5 above ascending (10/15 and 20/25), and ANY
     * stands apart at 50.
     */
    public static final int AUC_CH_TY_LOCAL_ASC = 10;
    public static final int AUC_CH_TY_GLOBAL_ASC = 20;
    public static final int AUC_CH_TY_LOCAL_DESC = 15;
    public static final int AUC_CH_TY_GLOBAL_DESC = 25;
    public static final int AUC_CH_TY_ANY = 50;
}
