/*
 * Holds string keys for filter, sort and pairing options on provisional, ledger, task and geofence
 * data. The class holds only these constants and no logic.
 */
package com.solrania.tusker.database;

public class DbUtil {

    //provisional
    public static final String PROVISIONAL_FILTER_SENDER_ACC_ID = "senderAccId";

    //ledger
    public static final String LEDGER_FILTER_ORDER_NO = "orderNo";
    public static final String LEDGER_FILTER_PENDING_ORDER = "accId_PENDING_ORDERS";
    /**
     * Spelled the same as SQL's ascending sort keyword.
     */
    public static final String LEDGER_FILTER_ASC = "ASC";

    //task
    public static final String TASK_FILTER_ORDER_ID_TASK_TYPE = "scanByTaskTypeAndOrderId";
    public static final String TASK_FILTER_IMAGE_ID = "imageId";
    public static final String TASK_FILTER_OWNER_ID = "ownerId";
    public static final String TASK_FILTER_LOC_ID = "locId";
    public static final String TASK_FILTER_ORDER_ID = "orderId";
    public static final String TASK_FILTER_TASK_ID = "taskId";

    //Geofence
    public static final String GEOFENCE_FILTER_REQ_ID = "reqId";

    public static final String PAIR_ID = "prId";
}
