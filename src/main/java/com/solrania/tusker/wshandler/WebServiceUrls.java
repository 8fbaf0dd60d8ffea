/*
 * Collects the shared constants for building web service requests: HTTP method names, header keys
 * and values, and relative endpoint paths that callers join with a base URL and ids.
 */
package com.solrania.tusker.wshandler;

/**
 * Holds only static constants and is never instantiated by the shown code.
 */
public class WebServiceUrls {
    //=========== Request Type ===============
    public static final String METHOD_POST = "POST";
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_PATCH = "PATCH";
    public static final String METHOD_GET = "GET";
    //=========== Headers ==================
    public static final String HEADER_CONTENT_TYPE_KEY = "Content-type";
    public static final String HEADER_CONTENT_TYPE_VALUE = "application/json";
    /**
     * Custom header pair sent with every request to identify the calling app.
     */
    public static final String HEADER_RC_APP_KEY = "RC_APP";
    public static final String HEADER_RC_APP_VALUE = "PARTNER_APP";

    /**
     * Package-private header settings for level, user agent and token; the level value is an int
     * and must be converted to text before being set.
     */
    static final String HEADER_LM_LVL_KEY = "LM.LVL";
    static final int HEADER_LM_LVL_VALUE = 4;
    static final String HEADER_USER_AGENT_KEY = "User-Agent";
    /**
     * Name of the Java system property holding the default HTTP user agent, read to fill the
     * User-Agent header.
     */
    static final String HEADER_PROPERTY_HTTP_AGENT = "http.agent";
    /**
     * Header that carries the session token after sign-in.
     */
    static final String HEADER_TOKEN_KEY = "LM_TOKEN";


    //=== User Urilities===
    public static final String SIGNIN = "orch/auth";
    public static final String DEVICE_REGISTER = "devices";
    public static final String FCM_TOKEN_REGISTER = "devices/tokens";
    public static final String GET_CONFIGURATION = "configs/tusker";
    public static final String GET_PRICE_OVERRIDE = "pricing/overrides/search";
    /**
     * Cursor endpoints return results in pages that are fetched one after another.
     */
    public static final String GET_ORDER = "orders/search/cursor";
    public static final String GET_TASK = "tasks/search";
    /**
     * Paths ending in "/" expect an id or version appended directly, as with USER, UPDATE_BID,
     * UPDATE_ORDER, INVOICE and GET_APP_VNO.
     */
    public static final String USER = "orch/users/";
    public static final String GET_PERMISSION = "roles/search/permissions";

    public static final String GET_TASK_ASSOCIATED = "tasks/associations/search";
    public static final String GET_FRANCHISEE = "orch/containers/search";
    public static final String GET_LOCATION = "del-locs/search";
    public static final String GET_USER = "del-custs/search";
    public static final String GET_BIDS = "auctions/bids/search/cursor";
    public static final String UPDATE_BID_STATUS = "auctions/bids/statuses";
    public static final String UPDATE_BID_AMOUNT = "auctions/bids/amounts";
    public static final String UPDATE_BID = "auctions/bids/";
    public static final String GET_ORDER_REFNO = "orders/refs";
    public static final String FIND_ACCOUNT = "orch/accounting/accounts/search";
    public static final String FIND_LEDGER = "orch/accounting/accounts/ledger/search";
    public static final String ACCOUNT_PROVISIONAL = "orch/accounting/provisional-transactions";
    public static final String ACCOUNT_PROVISIONAL_SEARCH = "orch/accounting/provisional-transactions/search";
    public static final String TRANSPORTER_RE_SCHEDULE = "contracts/schedules";
    public static final String TASK_RE_SCHEDULE = "tasks/reschedule";
    public static final String ASSIGN_AND_DROP_CONSIGNMENT = "tasks/assign-n-drop";
    public static final String GET_TRACKING = "separation/search";
    public static final String UPDATE_BULK_ORDER = "bulk/orders";
    public static final String UPDATE_ORDER = "orders/";
    public static final String GET_APP_VNO = "tp/android/";
    public static final String TASK_INTRECTION = "orch/interactions";
    /**
     * Paths starting with "/" are suffixes appended after an id, as with REMARKS,
     * NEARBY_LIVE_ACTORS and OVERRIDE_TASKS_ROUTE.
     */
    public static final String UPDATE_MEDIA="/media";
    public static final String REMARKS="/remarks";

    /**
     * Same path as GET_FRANCHISEE, kept under a second name.
     */
    public static final String SEARCH_TRANSPORTERS = "orch/containers/search";
    public static final String TRANSPORTER_ACCOUNT_LEDGER = "account/ledger";
    public static final String UPDATE_BULK_TASK = "bulk/tasks";
    public static final String INVOICE = "orders/invoices/";
    public static final String GEO = "geo/msgs/bulk";
    public static final String READ_PRICE = "orders/pricing";
    public static final String CREATE_ORDER = "orders";
    public static final String SET_LOCATION = "locations";
    public static final String UPLOAD_DOCUMENTS = "documents";
    /**
     * Starts and ends with "/", so a transporter id follows and the base URL must not end in "/".
     */
    public static final String UPDATE_USER_STATUS = "/orch/containers/transporters/";
    public static final String ODM = "orch/containers/vehicles/123456/odometer/logs";
    public static final String NEARBY_LIVE_ACTORS ="/nearby-live-actors";
    public static final String OVERRIDE_TASKS_ROUTE = "/override-tasks-route";

}
