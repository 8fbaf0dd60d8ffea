/*
 * Holds the string keys shared by the screens that put and read intent extras and bundle entries,
 * such as login, task, order, scan and route values. Sender and receiver must use the same
 * constant, or the lookup finds nothing.
 */
package com.solrania.tusker.util;

public class IntentExtraConstant {

    public static final String EXTRA_LOGIN ="login";

    public static final String EXTRA_CHECK_IN_ENABLE ="checkInEnable";

    public static final String EXTRA_TASK_FINISH ="taskFinish";

    public static final String EXTRA_TASK_LOCATION_ID ="taskLocId";

    public static final String EXTRA_TASK_ID ="taskId";
    public static final String BUNDLE_CONSIG_IMGS_NAME = "consigImgsName";


    public static final String BAR_CODE_NO = "barCodeNo";
    public static final String CODE = "code";
    public static final String MESSAGE = "message";
    public static final String TAG_ID = "rfId";

    public static final String TOT_PKG = "totPkg";
    public static final String ORDER_LAST_DROP_TASK = "isLastDrop";
    public static final String ORDER_NO = "orderNo";
    public static final String IS_SUCCESS = "isSuccess";
    public static final String SCAN = "isScan";

    public static final String BUNDLE_NEARBY_ROUTE_DATA = "nearbyRoute";

    public static final String EXTRA_IS_PERIODIC ="isPeriodic";
}
