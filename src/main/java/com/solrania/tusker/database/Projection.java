package com.solrania.tusker.database;

/**
 * Column lists for queries, one array per table or query. Each entry goes into the SELECT list as
 * written, so every name has to match a column of the table it is used with.
 */
public class Projection {

    /**
     * Its seven names are the last seven of TASK_SEQUENCE_PROJECTION, in the same order. Renaming
     * one of these columns means changing both arrays.
     */
    public static final String[] SYNC_PROJECTION = new String[]{"jobType",
            "jobId",
            "payload",
            "header",
            "url",
            "method",
            "status"};

    public static final String[] ORDERS_PROJECTION = new String[]{
            "id",
            "status", "ref_no",
            "o_dt", "c_per", "img",
            "wt_dcl", "wt_act",
            "it_dcl", "it_act",
            "it_lg", "it_sm",
            "pr_est", "pr_act",
            "desc", "pr_rcv",
            "custId",
            "recvId", "shipId",
            "byMobile",
            "img", "invc_tok",
            "pr_init", "d_ver",
            "disc",
            "discCoupon", "dist",
            "rfid",
            "rfidSwipe", "val_dcl",
            "upd", "end",
            "s_pay", "vol_wght", "sur",
            "pr_fx", "pr_ftr", "pr_ty",
            "documents", "barcode", "catTags"};

    public static final String[] LOCATION_PROJECTION = new String[]{"id",
            "f_name",
            "l_name", "p_mob", "a_l1",
            "city", "pin", "state",
            "cntry", "plc_id", "loc",
            "s_dist", "dst", "lat",
            "long", "p_alt", "desc",
            "src", "lmrk"};

    public static final String[] USER_PROJECTION = new String[]{"id",
            "f_name",
            "p_mob",
            "locId", "isLocAvail"};

    public static final String[] ORDERACT_PROJECTION = new String[]{"act",
            "city", "ect",
            "seq", "sts", "o_sts"};

    public static final String[] CITYPIN_PROJECTION = new String[]{"city",
            "pincode", "locality",
            "id", "sub_district",
            "dist"};

    /**
     * This entry is an expression, not a column name. It reads as SELECT DISTINCT city, so each
     * city comes back once. Any entry added after it would make DISTINCT apply to the combination
     * of columns, not to city alone.
     */
    public static final String[] CITY_PROJECTION = new String[]{"DISTINCT city"};

    public static final String[] CONFIG_PROJECTION = new String[]{"key",
            "val"};

    public static final String[] TASK_PROJECTION = new String[]{"id",
            "od_id",
            "locId", "acts",
            "od_seq", "status",
            "type", "val",
            "img",
            "rfidSwipe", "ect",
            "ow_seq", "inst",
            "est", "o_id",
            "o_ty", "name"
            , "mob",
            "ts_typ",
            "p_start",
            "p_end",
            "s_type", "o_sts", "pr_id", "ownerId", "intr_type", "actionable",
            "ow_ty", "datetime", "barcodeNo"};

    /**
     * This overlaps ORDERS_PROJECTION but is not a superset of it. c_per is only there, while the
     * tax, ack and surcharge columns are only here, so one array can't stand in for the other.
     */
    public static final String[] TASK_ORDERS_PROJECTION = new String[]{"id"
            , "custId",
            "recvId",
            "shipId", "cat",
            "pr_v_sur", "pr_t_sur",
            "pr_act",
            "s_ack", "r_ack", "pr_rcv"
            , "pr_est", "wt_dcl",
            "wt_act",
            "it_dcl", "it_act",
            "it_lg", "it_sm",
            "ref_no", "o_dt", "img", "invc_tok",
            "pr_init", "d_ver",
            "disc",
            "discCoupon", "dist",
            "rfid",
            "rfidSwipe", "val_dcl",
            "upd", "end",
            "s_pay", "pck", "vol", "sec", "tax", "taxCGST", "taxSGST", "taxIGST", "pr_f", "lb_ch",
            "vol_wght", "sur",
            "pr_fx", "pr_ftr", "pr_ty", "documents", "price_params", "status", "barcode", "desc", "catTags"};

    public static final String[] GEOFENCE_PROJECTION = new String[]{"id"
            , "lat",
            "long",
            "reqId", "status",
            "radius"};

    public static final String[] GPS_PROJECTION = new String[]{"lat"
            , "long",
            "speed",
            "accuracy", "time",
            "source", "alt"};

    public static final String[] PRICE_OVERRIDE_PROJECTION = new String[]{"id",
            "src", "dst", "cat",
            "surge", "toTime", "fromTime",
            "status"};

    public static final String[] DISTANCE_PROJECTION = new String[]{"src_dest",
            "distance"};

    public static final String[] AUCTION_PROJECTION = new String[]{"id",
            "aucId", "wt", "i_c",
            "src", "dest", "auc_sts",
            "sts", "dist", "strt",
            "end", "min", "max",
            "amnt", "cnt", "a_pr",
            "cptn", "time", "vld",
            "bgn", "ch_ty", "imd",
            "s_ty", "dfq", "b_dr",
            "rq_cnt", "s_cnt", "win",
            "rq_trptr", "s_time", "e_time",
            "min_kms", "pblsh"};

    public static final String[] TASK_SEQUENCE_PROJECTION = new String[]{"id",
            "actType", "jobType",
            "jobId", "payload",
            "header", "url",
            "method", "status"};

   public   static final String[] ODO_PROJECTION = new String[]{
            "id", "o_id",
            "o_ty", "units",
            "img", "rd_time"};

    public static final String[] LEDGER_PROJECTION = new String[]{
            "id",
            "amount", "isSynched", "approvalPending",
            "transDateTime", "firstName", "runningBalance",
            "accId", "orderNo", "orderId",
            "crt", "upd",
            "transType", "actAmt"};


    public static final String[] ACCOUNT_PROJECTION = new String[]{
            "id",
            "userId",
            "bal",
            "pvsnl_bal", "name", "lastName", "status", "accType", "accSubType"
    };


    public static final String[] ACCOUNT_PROV_PROJECTION = new String[]{
            "id",
            "senderAccId",
            "receiverAccId",
            "amt",
            "senderName", "receiverName",
            "bal",
            "prcsd_dt",
            "trncn_date",
            "sync",
            "approved",
            "crt",
            "upd",
            "status"
    };


    public static final String[] FRANCHISEE_PROJECTION = new String[]{"id",
            "f_name",
            "l_name"};

    public static final String[] TASK_CONTACT_PROJECTION = new String[]{"id", "f_name", "l_name", "mobile", "type"};

    public static final String[] TASK_DOCUMENT_PROJECTION = new String[]{"document_id", "order_id", "task_id", "image_name", "upload_flag", "payload_json"};
}
