/*
 * Runs a single queue of server requests that download configuration, permissions, locations,
 * users, orders, tasks, auctions, accounts and related data, then writes the replies into the
 * content provider and preferences. Each dw* method builds a URLRequest with a numeric type and
 * puts it on dwLinkedList. getUrlReqData sends the request at the tail, which stays queued until
 * its reply or error is handled. success hands a reply to a background HandlerThread, which
 * dispatches on the current request's type to a process method that pops the tail, may queue the
 * next page, and then lets the next request go out. Incremental downloads keep their last server
 * time in ConfigPreference, and the UI hears about progress, results and network state through
 * AppMessenger and the task detail screen's handler.
 */
package com.solrania.tusker.controller;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.solrania.tusker.MyApplication;
import com.solrania.tusker.R;
import com.solrania.tusker.database.Schema;
import com.solrania.tusker.model.request.AccountLedgersRequest;
import com.solrania.tusker.model.request.AccountProvisionalRequest;
import com.solrania.tusker.model.request.AccountRequest;
import com.solrania.tusker.model.request.ActiveFrachiseeRequest;
import com.solrania.tusker.model.request.BidReq;
import com.solrania.tusker.model.request.Download;
import com.solrania.tusker.model.request.GetOrders;
import com.solrania.tusker.model.request.PriceOverrideReq;
import com.solrania.tusker.model.request.Tasks;
import com.solrania.tusker.model.request.TasksAssociated;
import com.solrania.tusker.model.response.AccountLedgersResponse;
import com.solrania.tusker.model.response.AccountProvisionalResponse;
import com.solrania.tusker.model.response.AccountResponse;
import com.solrania.tusker.model.response.AppVersion;
import com.solrania.tusker.model.response.Configurations;
import com.solrania.tusker.model.response.DepoUserResponse;
import com.solrania.tusker.model.response.Locations;
import com.solrania.tusker.model.response.OrderMediaResponse;
import com.solrania.tusker.model.response.OrdersResponse;
import com.solrania.tusker.model.response.PermissionResponse;
import com.solrania.tusker.model.response.PriceOverride;
import com.solrania.tusker.model.response.TaskResponse;
import com.solrania.tusker.model.response.Users;
import com.solrania.tusker.model.sync.TaskSync;
import com.solrania.tusker.preference.AppVersionPreference;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.preference.OrderRefPreference;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NotificationUtility;
import com.solrania.tusker.util.S3Util;
import com.solrania.tusker.view.activity.TaskDetailActivity;
import com.solrania.tusker.wshandler.HTTPConnector;
import com.solrania.tusker.wshandler.Header;
import com.solrania.tusker.wshandler.IResponseHandler;
import com.solrania.tusker.wshandler.NwTimeSync;
import com.solrania.tusker.wshandler.ResponseHandlingException;
import com.solrania.tusker.wshandler.S3Handler;
import com.solrania.tusker.wshandler.URLRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance both builds the download requests and receives their HTTP callbacks as the
 * IResponseHandler. addDataToQueue, getUrlReqData, both error methods and the success runnable all
 * lock on this instance while they touch the queue and the current request.
 */
public class DownloadHandler implements IResponseHandler {
    private static final String TAG = "DownloadHandler";
    /**
     * Page size asked for by users, transporter tasks and auctions. A reply count at or above it,
     * including ledger and provisional replies, is treated as a full page that may have more rows
     * after it.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Response header whose value success parses as a long and passes to the process methods as
     * currDwTime. That server time becomes the next since value once a download has no full page
     * left.
     */
    private static final String LST_DW_HEADER_KEY = "LM.SVC_IN";
    /**
     * Progress values sent to the UI under dwProgKey by setProgressBar. PROGRESS_START (500) and
     * PROGRESS_END (1000) are also used as their own keys in setProgressBar's switch.
     */
    private static final int PROGRESS_LOCATION = 40;
    private static final int PROGRESS_USER = 50;
    private static final int PROGRESS_CONFIG = 25;
    private static final int PROGRESS_TASK = 100;
    private static final int PROGRESS_ORDER = 80;
    private static final int PROGRESS_PERMISSION = 75;
    private static final int PROGRESS_PRICE_OVERRIDE = 50;
    private static final int PROGRESS_START = 500;
    private static final int PROGRESS_END = 1000;
    /**
     * Equals 864,000,000 ms, which still fits in an int (limit 2,147,483,647). dwTasks never asks
     * for tasks updated earlier than now minus this span.
     */
    private static final int TEN_DAYS_IN_MILLIS = 10 * 24 * 60 * 60 * 1000;
    /**
     * Singleton set by getDwHandler and cleared by clearQueue, so the next getDwHandler call after
     * a clear builds a fresh instance.
     */
    private static DownloadHandler dwHandler;
    /**
     * Marker for no stored last download time. Each dw method compares its stored time against it
     * and then either omits the since filter or picks a default start window.
     */
    private static long DEFALT_DW_TIME_STAMP = 1;
    /**
     * Count of consecutive 500 or 415 failures. It is static, so both codes and every request
     * share it, and it goes back to 0 only when it reaches 2 and the failing request is dropped.
     */
    private static int REQ_415_ERR = 0;
    private HTTPConnector httpConnector;
    private Context ctx;
    /**
     * The request most recently sent by startSyncToServer. success, error and the process methods
     * read its type, id, URL, job id, action and request info to interpret each reply.
     */
    private URLRequest urlReq;
    /**
     * True while the queue is idle, meaning the next startDownload must kick it off with
     * getUrlReqData. It is set false when sending starts and back to true when the queue empties
     * or after the -1, 401 and 503 errors.
     */
    private volatile boolean firstSyncRecord = true;
    /**
     * Pending requests. The tail is the one sent next and stays in the list while in flight; each
     * reply or handled error removes it with removeLast.
     */
    private final LinkedList<URLRequest> dwLinkedList = new LinkedList<>();
    /**
     * True during the post-login full download. It makes startSyncToServer report per-type
     * progress and is cleared, together with sending PROGRESS_END and saving the dwFsttime flag,
     * after the first task reply or task error.
     */
    private boolean isDwAllFstTime = false;
    /**
     * Created lazily on the first success call. All replies are posted to its looper, so they are
     * processed one at a time in arrival order.
     */
    private Handler mHandler = null;
    private HandlerThread mHandlerThread = null;

    /**
     * Only reachable through getDwHandler. The connector is fetched once here, and fetched again
     * in startSyncToServer if it is null.
     */
    private DownloadHandler(Context ctx) {
        this.ctx = ctx;
        httpConnector = HTTPConnector.getInstance(this.ctx);
    }

    // get Instance of Download Handler Class
    public static DownloadHandler getDwHandler(Context ctx) {
        // Lazy creation keeps the context from the first call. Later calls with a different
        // context get the same instance until clearQueue resets dwHandler to null.
        if (dwHandler == null) {
            dwHandler = new DownloadHandler(ctx);
        }
        return dwHandler;
    }

    /**
     * Queues the download for the given type and starts the queue when it is idle.
     **/
    public void startDownload(int dType, String jobId) {
        Log.d(TAG, "STARTDOWNLOAD: download Id = " + dType + ", data = " + jobId);
        // Each case only queues requests, and the locked block at the end decides whether sending
        // should start. Cases 12 and 50 queue nothing, and case 4 returns before reaching that
        // block.
        switch (dType) {
            case 1:
                dwLocation(false);
                break;
            case 2:

                dwUser(false);
                break;
            case 3:

                dwConfig();
                break;
            case 5:

                dwTasks(jobId, false);
                break;
            case 7:

                dwPriceOverride();
                break;
            case 8:

                dwOrders(false);
                break;
            case 4:

                // The def_dw_act flag skips the city and pin file download once and is then
                // cleared, so the next type 4 call downloads them.
                if (!ConfigPreference.getInstance().getBoolValue(ctx, "def_dw_act")) {

                    saveCityPin();
                } else {

                    ConfigPreference.getInstance().saveBoolValue(ctx, "def_dw_act", false);
                }

                // When device_time is false, the device clock is synced with the server. The same
                // flag makes dwAuctions and dwOrders take their first-download start from
                // NwTimeSync instead of the device clock.
                if (!ConfigPreference.getInstance().getBoolValue(ctx, "device_time")) {
                    new NwTimeSync(ctx).syncDevTimeWithServer();
                }
                // Type 4 queues no HTTP request, so it leaves without touching the queue or its
                // idle flag.
                return;
            case 14:
                processDwAfterLogin();
                break;
            case 16:
                readPrice(jobId);
                break;
            case 15:

                getCurrAppVersion();
                break;
            case 20:
                try {
                    // The boolean preference is boxed and unboxed again. Any error while reading
                    // it or queuing the auction request is logged, and the queue start below still
                    // runs.
                    if (Boolean.valueOf(ConfigPreference.getInstance().getBoolValue(ctx,
                            "auctn_enable"))) {
                        dwAuctions(jobId, false);
                    }
                } catch (Exception e) {
                    Logger.getInstance().error(TAG, e);
                }
                break;
            case 12:

                // Type 12 only shows the starting progress while the first full download has not
                // finished; it queues nothing of its own.
                if (!ConfigPreference.getInstance().getBoolValue(ctx, "dwFsttime")) {
                    setProgressBar(PROGRESS_START);
                }
                break;
            case 24:
                dwAccount(null, false, null);
                break;
            case 23:
                dwTracking(jobId);
                break;
            case 25:
                // Account, ledger and provisional requests are each added at the head, so they run
                // in this order after whatever is already queued. Each one returns early without
                // queuing while the account is not synced.
                dwAccount(null, false, jobId);
                dwLedger(jobId);
                dwProvisional(jobId, false);
                break;
            case 10:
                dwOrderRef();
                break;
            case 28:
                dwTransportersTasks(jobId, false);
                break;
            case 29:
                dwTransporterTasks(jobId, false, DEFALT_DW_TIME_STAMP);
                break;
            case 31:
                dwMedia(jobId);
                break;
            case 32:
                downloadRouteDepotsOrTransporters(jobId);
                break;
            case 33:
                confirmRouteOverride(jobId);
                break;
            case 50:
                // Type 50 stops periodic sync and tells the UI with type 50; nothing is queued.
                SyncUtils.removePeriodicSync();
                new AppMessenger().sendDataToUi(4, "type", 50);
                break;
            default:
                break;
        }

        // The flag is tested and cleared under the lock, so only one caller starts sending. A
        // startDownload that arrives while requests are running just leaves its request in the
        // list for getUrlReqData to pick up after the current reply.
        synchronized (this) {
            if (firstSyncRecord) {
                firstSyncRecord = false;
                getUrlReqData();
            }
        }
    }

    /*This method is used to fetch nearby drivers and transporters*/
    private void downloadRouteDepotsOrTransporters(String jobId) {
        try {
            // jobId is JSON holding TASK_ID plus the request body. Bad JSON or a missing TASK_ID
            // throws, is logged, and nothing is queued.
            JSONObject jsonObject = new JSONObject(jobId);
            String taskId = jsonObject.getString("TASK_ID");
            /*Adding url request for downloading nearby route*/
            URLRequest urlRequest = new URLRequest();
            String requestId = CommonUtil.getInstance().getUniqueId();
            urlRequest.setReqId(requestId);
            // The task id goes into the path and into the job id. The reply is handled as type 32
            // by processRouteDepotTransporterResponse, and a failure of type 32 is reported to the
            // task detail screen by error.
            urlRequest.setUrl("https://service.example/api/tasks/" + taskId + "/nearby-live-actors");
            urlRequest.setMethod("POST");
            urlRequest.setType(32);
            Map<String, String> nearbyRouteHeaders = Header.getInstance().addHeader(ctx, requestId);
            urlRequest.setHeaders(nearbyRouteHeaders);
            urlRequest.setJobId(taskId);
            /*Removing taskId from payload for download request*/
            jsonObject.remove("TASK_ID");
            urlRequest.setData(jsonObject);
            /*Adding new request to downloadQueue*/
            addDataToQueue(urlRequest, false);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /*Sends the route override confirmation for a task.
     * @param jobId - json holding TASK_ID and the request payload*/
    private void confirmRouteOverride(String jobId) {
        try {
            // Built the same way as downloadRouteDepotsOrTransporters but with type 33. Its reply
            // goes to processRouteConfirmationResponse, and parsed error fields reach the screen
            // through error(int, String, Map).
            JSONObject jsonObject = new JSONObject(jobId);
            String taskId = jsonObject.getString("TASK_ID");
            /*Adding url request to confirm over ride tasks*/
            URLRequest urlRequest = new URLRequest();
            String requestId = CommonUtil.getInstance().getUniqueId();
            urlRequest.setReqId(requestId);
            urlRequest.setUrl("https://service.example/api/tasks/" + taskId + "/override-tasks-route");
            urlRequest.setMethod("POST");
            urlRequest.setType(33);
            Map<String, String> nearbyRouteHeaders = Header.getInstance().addHeader(ctx, requestId);
            urlRequest.setHeaders(nearbyRouteHeaders);
            urlRequest.setJobId(taskId);
            /*Removing taskId from Json for override request*/
            jsonObject.remove("TASK_ID");
            urlRequest.setData(jsonObject);
            /*Add new request to downloadQueue*/
            addDataToQueue(urlRequest, false);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /*Queues all downloads needed after login*/
    private void processDwAfterLogin() {
        Log.d(TAG, "PROCESSDWAFTERLOGIN");
        // Marks the full post-login download. Each request sent from here on reports progress, and
        // the first task reply or task error ends it.
        isDwAllFstTime = true;
        //setting progress bar to visible
        setProgressBar(PROGRESS_START);
        // Requests are taken from the tail, so items added with addFirst run in the order they
        // were added. Config therefore goes first, then price override, then permission, after
        // anything already queued.
        dwConfig();
        dwPriceOverride();
        dwPermission();
        // Sending starts here, before the rest is queued, so the config request goes out at once.
        // Setting the flag false keeps the check at the end of startDownload from starting the
        // queue a second time.
        firstSyncRecord = false;
        getUrlReqData();
        // Tasks and every later request go to the head, behind the ones already there. The
        // resulting order is config, price override, permission, tasks, location, user, orders,
        // auctions (unless depot view), franchisee and app version.
        dwTasks(null, false);


        // Distance and city/pin data are saved only when missing, and the clock is synced when
        // device_time is false. A failure here is logged and the remaining downloads are still
        // queued.
        try {
            if (!new LocationHandler(ctx).isDistAvail())
                new LocationHandler(ctx).saveDistance();

            if (!new LocationHandler(ctx).isCityPinAvail())
                new LocationHandler(ctx).saveCityPin();

            if (!ConfigPreference.getInstance().getBoolValue(ctx, "device_time"))
                new NwTimeSync(ctx).syncDevTimeWithServer();

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }


        dwLocation(false);
        dwUser(false);
        dwOrders(false);
        //start auction only if it is not depot view
        if (!LoginPreference.getInstance(ctx).getBoolValue("depotView"))
            dwAuctions(null, false);

        dwFranchisee(false);

        getCurrAppVersion();
    }

    /**
     * download configuration
     */
    private void dwConfig() {
        Log.d("config", "download start");
        // A stored time other than 1 adds a since parameter so only configuration changed after
        // that server time is returned; e.g. a stored 5000 gives ?since=5000, while 1 asks for
        // everything.
        long jsonCfg = ConfigPreference.getInstance().getLongValue(ctx, "config");
        URLRequest urlReq = new URLRequest();
        urlReq.setReqId(CommonUtil.getInstance().getUniqueId());
        if (jsonCfg != DEFALT_DW_TIME_STAMP) {
            urlReq.setUrl("https://service.example/api/configs/tusker?since=" + jsonCfg);
        } else {
            urlReq.setUrl("https://service.example/api/configs/tusker");
        }
        urlReq.setMethod("GET");
        urlReq.setType(3);
        // addUrlReqToTransactionQueue builds the headers from the request id and adds a JSON
        // content type before queuing at the head.
        addUrlReqToTransactionQueue(urlReq, false);
    }


    /**
     * Download permission.
     */
    private void dwPermission() {
        // Posts with no body. The reply is handled as type 21 by processPermisionResponse, and a
        // 403 on this request still ends the progress bar.
        URLRequest urlReq = new URLRequest();
        urlReq.setReqId(CommonUtil.getInstance().getUniqueId());
        urlReq.setUrl("https://service.example/api/roles/search/permissions");
        urlReq.setMethod("POST");
        urlReq.setType(21);
        addUrlReqToTransactionQueue(urlReq, false);
    }

    /**
     * Get android app current version.
     */
    private void getCurrAppVersion() {
        try {
            // The versionName and versionCode are joined with an underscore as the last path
            // segment, e.g. name 2.3 and code 45 give 2.3_45. A package lookup failure is logged
            // and nothing is queued.
            String ver = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            int versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
            URLRequest urlReq = new URLRequest();
            urlReq.setReqId(CommonUtil.getInstance().getUniqueId());
            urlReq.setUrl("https://service.example/api/tp/android/" + ver + "_" + versionCode);
            urlReq.setMethod("GET");
            urlReq.setType(15);
            addUrlReqToTransactionQueue(urlReq, false);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Read price.
     */
    private void readPrice(String jobId) {
        try {
            URLRequest urlReq = new URLRequest();
            String reqId = CommonUtil.getInstance().getUniqueId();
            urlReq.setReqId(reqId);
            urlReq.setUrl("https://service.example/api/orders/pricing");
            urlReq.setMethod("POST");
            urlReq.setType(16);
            Map<String, String> headers = Header.getInstance().addHeader(ctx, reqId);
            urlReq.setHeaders(headers);
            // jobId is the pricing request JSON; bad JSON or a missing priceType throws and is
            // logged without queuing.
            JSONObject data = new JSONObject(jobId);

            urlReq.setJobId(data.getString("priceType"));
            //price type goes into the job id, not into the payload
            data.remove("priceType");
            urlReq.setData(data);

            // isNext true puts this request at the tail, so it is the next one sent. Its whole
            // reply goes to the UI as type 16 text.
            addDataToQueue(urlReq, true);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }


    /**
     * Download Location.
     */
    private void dwLocation(boolean isNextReq) {

        Download dw = new Download();
        Download.Pl ob = new Download.Pl();

        // Both 1 and 0 count as no stored time, so the first download sends a null f_dt and gets
        // all locations. Otherwise f_dt is the time processLocResponse saved.
        long lstDwTime = ConfigPreference.getInstance().getLongValue(ctx, "location");
        if ((lstDwTime != DEFALT_DW_TIME_STAMP) && (lstDwTime != 0)) {
            ob.f_dt = lstDwTime;
        } else {
            ob.f_dt = null;
        }
        // Always page 0: later pages come from moving f_dt forward in processLocResponse, not from
        // pg_no.
        ob.pg_no = 0;
        ob.u_id = LoginPreference.getInstance(ctx).getStringValue("ownerId");
        // 100 rows, the same number processLocResponse uses to decide that a page was full.
        ob.size = 100;
        ob.s_by = "upd";
        ob.s_dir = 0;
        dw.pl = ob;

        URLRequest urlReq = new URLRequest();
        String reqId = CommonUtil.getInstance().getUniqueId();
        urlReq.setReqId(reqId);
        urlReq.setUrl("https://service.example/api/orch/users/del-locs/search");
        urlReq.setMethod("POST");
        urlReq.setType(1);
        try {
            Gson locGson = new Gson();
            String dwLs = locGson.toJson(dw);
            JSONObject locObj = new JSONObject(dwLs);
            urlReq.setData(locObj);
            Map<String, String> headers = Header.getInstance().addHeader(ctx, reqId);
            urlReq.setHeaders(headers);
            // isNextReq is true when processLocResponse asks for the next page, which places it at
            // the tail so it is sent right after the current reply.
            addDataToQueue(urlReq, isNextReq);

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Download User.
     */
    private void dwUser(boolean isNextReq) {

        Download dw = new Download();
        Download.Pl ob = new Download.Pl();

        // Uses the same scheme as dwLocation but asks for PAGE_SIZE rows. processUserResponse
        // compares the reply count with PAGE_SIZE and stores the user time.
        long lstDwTime = ConfigPreference.getInstance().getLongValue(ctx, "user");
        if ((lstDwTime != DEFALT_DW_TIME_STAMP) && (lstDwTime != 0)) {
            ob.f_dt = lstDwTime;
        } else {
            ob.f_dt = null;
        }
        ob.pg_no = 0;
        ob.u_id = LoginPreference.getInstance(ctx).getStringValue("ownerId");
        ob.size = PAGE_SIZE;
        ob.s_by = "upd";
        ob.s_dir = 0;
        dw.pl = ob;

        URLRequest urlReq = new URLRequest();
        String reqId = CommonUtil.getInstance().getUniqueId();
        urlReq.setReqId(reqId);
        urlReq.setUrl("https://service.example/api/orch/users/del-custs/search");
        urlReq.setMethod("POST");
        urlReq.setType(2);
        try {
            Gson userGson = new Gson();
            String dwLs = userGson.toJson(dw);
            JSONObject userObj = new JSONObject(dwLs);
            urlReq.setData(userObj);
            Map<String, String> headers = Header.getInstance().addHeader(ctx, reqId);
            urlReq.setHeaders(headers);
            addDataToQueue(urlReq, isNextReq);

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }


    /**
     * download price override.
     */
    private void dwPriceOverride() {
        try {
            PriceOverrideReq dwPriceOverride = new PriceOverrideReq();
            PriceOverrideReq.Pl ob = new PriceOverrideReq.Pl();
            long lstDwTime = ConfigPreference.getInstance().getLongValue(ctx, "override");

            // Only 1 counts as no stored time here; any other stored value, including 0, is sent
            // as f_dt.
            if (lstDwTime != DEFALT_DW_TIME_STAMP) {
                ob.f_dt = lstDwTime;
            } else {
                ob.f_dt = null;
            }
            dwPriceOverride.pl = ob;

            URLRequest urlReq = new URLRequest();
            String reqId = CommonUtil.getInstance().getUniqueId();
            urlReq.setReqId(reqId);
            urlReq.setUrl("https://service.example/api/pricing/overrides/search");
            urlReq.setMethod("POST");
            urlReq.setType(7);
            String dwLs = new Gson().toJson(dwPriceOverride);
            JSONObject userObj = new JSONObject(dwLs);
            urlReq.setData(userObj);
            Map<String, String> headers = Header.getInstance().addHeader(ctx, reqId);
            urlReq.setHeaders(headers);
            addDataToQueue(urlReq, false);

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Download Tasks.
     */
    private void dwTasks(String jobId, boolean isNextReq) {

        try {
            Tasks dw = new Tasks();
            Tasks.Pl ob = new Tasks.Pl();

            long lstDwTime = ConfigPreference.getInstance().getLongValue(ctx, "lastDwTime");

            // Floor of the since window: now minus ten days. With a stored time of 15 days ago,
            // f_dt becomes the floor; with a stored time of 2 days ago, the stored time is kept.
            long lastSevenDaysDownTime = System.currentTimeMillis() - (TEN_DAYS_IN_MILLIS);
            Log.d(TAG, "DWTASKS: lastDownloadTime = " + DateTimeUtil.getDateTimeForLog(lstDwTime));
            if (lstDwTime != DEFALT_DW_TIME_STAMP) {
                if (lstDwTime >= lastSevenDaysDownTime) {
                    ob.f_dt = lstDwTime;
                } else
                    ob.f_dt = lastSevenDaysDownTime;

            } else {
                // With no stored time the window starts at the floor and t_sts limits the search
                // to status 0.
                ob.f_dt = lastSevenDaysDownTime;
                List<Integer> t_sts = new ArrayList();
                t_sts.add(0);
                ob.t_sts = t_sts;
            }

            // 100 rows per page, matching the full-page test in processTasksResponse.
            ob.size = 100;
            ob.s_dir = 0;
            ob.pg_no = 0;
            ob.s_by = "upd";
            ob.cnt = true;
            ob.informationLog = true;
            int prt[] = {1, 3};
            ob.prts = prt;

            dw.pl = ob;

            URLRequest urlReq = new URLRequest();
            String reqId = CommonUtil.getInstance().getUniqueId();
            urlReq.setReqId(reqId);
            // A jobId is TaskSync JSON. Its reqType becomes the request action and the JSON is
            // kept as request info, which saveOrders reads to decide whether to track new and
            // cancelled tasks and processTasksResponse passes on for the next page. It also
            // selects the user=true search.
            if (jobId != null) {
                TaskSync taskSync = new Gson().fromJson(jobId, TaskSync.class);
                urlReq.setReqAction(taskSync.reqType);
                urlReq.setReqInfo(jobId);
                urlReq.setUrl("https://service.example/api/tasks/search?user=true");
            } else {
                urlReq.setUrl("https://service.example/api/tasks/search");
            }
            urlReq.setMethod("POST");
            urlReq.setType(5);
            String dwLs = new Gson().toJson(dw);
            JSONObject userObj = new JSONObject(dwLs);
            urlReq.setData(userObj);
            Map<String, String> headers = Header.getInstance().addHeader(ctx, reqId);
            urlReq.setHeaders(headers);
            Log.d(TAG, "DWTASKS: URL = " + urlReq.getUrl() +
                    ", taskInfo = " + jobId +
                    ", isLast = " + isNextReq +
                    ", tasks payload = " + dwLs +
                    ", f_dt = " + DateTimeUtil.getDateTimeForLog(ob.f_dt) );
            addDataToQueue(urlReq, isNextReq);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /*download tasks for transporters */
    private void dwTransporterTasks(String jobId, boolean isNextReq, long fDate) {
        try {
            Tasks dwTask = new Tasks();
            Tasks.Pl ob = new Tasks.Pl();


            // An fDate of 1 means first download: no since time and a status 0 filter. Otherwise
            // fDate is used directly, e.g. the previous page's lst plus 1000 from
            // processTransporterTasksResponse; nothing is stored in preferences for this download.
            if (fDate != DEFALT_DW_TIME_STAMP) {
                ob.f_dt = fDate;
            } else {
                ob.f_dt = null;
                List<Integer> t_sts = new ArrayList();
                t_sts.add(0);
                ob.t_sts = t_sts;
            }

            ob.size = PAGE_SIZE;
            ob.s_dir = 0;
            ob.pg_no = 0;
            ob.s_by = "upd";
            ob.cnt = true;
            int prt[] = {1, 3};
            ob.prts = prt;

            dwTask.pl = ob;

            URLRequest urlReq = new URLRequest();
            String reqId = CommonUtil.getInstance().getUniqueId();
            urlReq.setReqId(reqId);
            // The owner id and type from the TaskSync JSON narrow the search to that owner, and
            // the JSON is kept as request info for the next page.
            if (jobId != null) {
                TaskSync taskSync = new Gson().fromJson(jobId, TaskSync.class);
                ob.taskOwnerId = taskSync.ownerId;
                ob.taskOwnerType = taskSync.ownerType;
                urlReq.setReqAction(taskSync.reqType);
                urlReq.setReqInfo(jobId);
                urlReq.setUrl("https://service.example/api/tasks/search?user=true");
            }
            urlReq.setMethod("POST");
            urlReq.setType(29);
            String dwLs = new Gson().toJson(dwTask);
            JSONObject userObj = new JSONObject(dwLs);
            urlReq.setData(userObj);
            Map<String, String> headers = Header.getInstance().addHeader(ctx, reqId);
            urlReq.setHeaders(headers);
            addDataToQueue(urlReq, isNextReq);

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }


    /**
     * Download Auctions.
     */
    private void dwAuctions(String jobId, boolean isPulltoRef) {
        try {
            BidReq dwAuction = new BidReq();
            BidReq.Payload ob = new BidReq.Payload();
            BidReq.Bddr bidAddr = new BidReq.Bddr();
            long lstDwTime = ConfigPreference.getInstance().getLongValue(ctx, "bidLstDwTime");

            // A stored bid time of 1 means first download, which starts one calendar month before
            // the current time.
            if (lstDwTime != DEFALT_DW_TIME_STAMP) {
                ob.f_dt = lstDwTime;
            } else {
                //first download starts one month back
                Calendar bidTimeCal = Calendar.getInstance();

                // When device_time is false, the current time comes from NwTimeSync instead of the
                // device clock. Calendar.add clamps the day of month when the earlier month is
                // shorter.
                if (!ConfigPreference.getInstance().getBoolValue(ctx, "device_time")) {
                    long time = new NwTimeSync(ctx).getCurrTime();

                    bidTimeCal.setTime(new Date(time));
                    bidTimeCal.add(Calendar.MONTH, -1);
                } else {
                    bidTimeCal.setTime(new Date());
                    bidTimeCal.add(Calendar.MONTH, -1);
                }

                ob.f_dt = bidTimeCal.getTime().getTime();
            }

            // The bidder filter is the stored transPotrId with owner type 8.
            bidAddr.o_id = LoginPreference.getInstance(ctx).getStringValue("transPotrId");
            bidAddr.o_ty = 8;
            ob.bddr = bidAddr;
            ob.size = PAGE_SIZE;
            ob.s_dir = 0;
            ob.auctn = true;
            ob.pg_no = 0;
            ob.s_by = "upd";
            dwAuction.pl = ob;

            URLRequest urlReq = new URLRequest();
            String reqId = CommonUtil.getInstance().getUniqueId();
            urlReq.setReqId(reqId);
            // Any non-null jobId selects the user=true search. processAucResponse passes PAGE_SIZE
            // as text only so the next page keeps that choice.
            if (jobId != null) {
                urlReq.setUrl("https://service.example/api/auctions/bids/search/cursor?user=true");
            } else {
                urlReq.setUrl("https://service.example/api/auctions/bids/search/cursor");
            }
            urlReq.setMethod("POST");
            urlReq.setType(20);

            String dwLs = new Gson().toJson(dwAuction);
            JSONObject userObj = new JSONObject(dwLs);
            urlReq.setData(userObj);
            Map<String, String> headers = Header.getInstance().addHeader(ctx, reqId);
            urlReq.setHeaders(headers);
            // isPulltoRef decides tail or head placement, the way isNext does in the other
            // download methods.
            addDataToQueue(urlReq, isPulltoRef);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /*this will download all pages*/
    private void dwOrders(boolean isNextReq) {
        try {
            GetOrders dwGetOrder = new GetOrders();
            GetOrders.Pl ob = new GetOrders.Pl();

            long lstDwTime = ConfigPreference.getInstance().getLongValue(ctx, "orders");

            // Orders use their stored time when there is one. The first download starts one
            // calendar day back, using server time when device_time is false.
            if (lstDwTime != DEFALT_DW_TIME_STAMP) {
                ob.f_dt = lstDwTime;

            } else {
                Calendar bidTimeCal = Calendar.getInstance();
                if (!ConfigPreference.getInstance().getBoolValue(ctx, "device_time")) {
                    long time = new NwTimeSync(ctx).getCurrTime();

                    bidTimeCal.setTime(new Date(time));
                    bidTimeCal.add(Calendar.DATE, -1);
                } else {
                    bidTimeCal.setTime(new Date());
                    bidTimeCal.add(Calendar.DATE, -1);
                }
                ob.f_dt = bidTimeCal.getTime().getTime();
                ob.t_dt = null;
            }

            ob.crt_id = LoginPreference.getInstance(ctx).getStringValue("ownerId");
            // 10 per page, the full-page threshold processOrderResponse uses.
            ob.size = 10;
            ob.s_dir = 0;
            ob.pg_no = 0;
            ob.s_by = "upd";
            ob.actvty = true;
            dwGetOrder.pl = ob;

            URLRequest urlReq = new URLRequest();
            String reqId = CommonUtil.getInstance().getUniqueId();
            urlReq.setReqId(reqId);
            urlReq.setUrl("https://service.example/api/orders/search/cursor");
            urlReq.setMethod("POST");
            urlReq.setType(8);
            String dwLs = new Gson().toJson(dwGetOrder);
            JSONObject userObj = new JSONObject(dwLs);
            urlReq.setData(userObj);
            Map<String, String> headers = Header.getInstance().addHeader(ctx, reqId);
            urlReq.setHeaders(headers);
            addDataToQueue(urlReq, isNextReq);

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Order ref.
     */
    private void dwOrderRef() {
        try {
            // PUT asking for 50 references for the owner. When type 10 succeeds, the whole reply
            // is stored by OrderRefPreference.
            URLRequest urlReq = new URLRequest();
            String reqId = CommonUtil.getInstance().getUniqueId();
            urlReq.setReqId(reqId);
            urlReq.setUrl("https://service.example/api/orders/refs");
            urlReq.setMethod("PUT");
            urlReq.setType(10);
            JSONObject resourceObj = new JSONObject();
            resourceObj.put("size", 50);
            resourceObj.put("app", "O_REF");
            String id = LoginPreference.getInstance(ctx).getStringValue("ownerId");
            resourceObj.put("usr", id);
            JSONObject getObj = new JSONObject();
            getObj.put("pl", resourceObj);

            urlReq.setData(getObj);
            Map<String, String> headers = Header.getInstance().addHeader(ctx, reqId);
            urlReq.setHeaders(headers);
            addDataToQueue(urlReq, false);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Download Tracking info.
     */
    private void dwTracking(String jobId) {
        try {
            // jobId is the search body itself, and the job id is fixed as tracking. isNext true
            // makes this the next request sent, and its reply goes to the UI as type 23.
            URLRequest urlReq = new URLRequest();
            String reqId = CommonUtil.getInstance().getUniqueId();
            urlReq.setReqId(reqId);
            urlReq.setUrl("https://service.example/api/separation/search");
            urlReq.setMethod("POST");
            urlReq.setType(23);
            urlReq.setJobId("tracking");
            JSONObject userObj = new JSONObject(jobId);
            urlReq.setData(userObj);
            Map<String, String> headers = Header.getInstance().addHeader(ctx, reqId);
            urlReq.setHeaders(headers);
            addDataToQueue(urlReq, true);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Download Account.
     */
    private void dwAccount(String pgNo, boolean isNextReq, String jobIdStr) {
        try {
            AccountController mTransactionController = new AccountController();
            // Nothing is queued until the account is synced; the same check guards dwLedger and
            // dwProvisional.
            if (!mTransactionController.isAccountSynced(ctx)) {
                return;
            }
            AccountRequest accountReq = new AccountRequest();
            AccountRequest.Payload pl = new AccountRequest.Payload();
            AccountRequest.User userArr[] = new AccountRequest.User[1];
            AccountRequest.User us = new AccountRequest.User();
            AccountRequest.Owner accOwner = new AccountRequest.Owner();
            String id = LoginPreference.getInstance(ctx).getStringValue("ownerId");

            // Outside depot view the search is by the logged-in user. In depot view it is by
            // owner, unless the jobId JSON has myAccount, which switches back to the user search.
            if (!LoginPreference.getInstance(ctx).getBoolValue("depotView")) {
                us.usr_id = id;
                us.usr_ty = "USER";
                userArr[0] = us;
                pl.usrs = userArr;
            } else {
                if (jobIdStr != null) {
                    if (new JSONObject(jobIdStr).has("myAccount")) {
                        us.usr_id = id;
                        us.usr_ty = "USER";
                        userArr[0] = us;
                        pl.usrs = userArr;
                    } else {
                        accOwner.o_id = id;
                        accOwner.o_ty = 4;
                        pl.owner = accOwner;
                    }
                } else {
                    accOwner.o_id = id;
                    accOwner.o_ty = 4;
                    pl.owner = accOwner;
                }
            }

            // pgNo is the page just received, so the next page is pgNo plus one; e.g. a reply with
            // curr 2 gives pg_no 3. With no pgNo the first page is 1.
            if (pgNo != null) {
                int tmpPage = Integer.parseInt(pgNo);
                tmpPage++;
                pl.pg_no = tmpPage;
            } else {
                pl.pg_no = 1;
            }
            pl.acc_ty = 20;
            pl.acc_sub_ty = 4;

            // Up to 200 accounts per page. Further pages are driven by curr and pages in
            // processAccountResponse, not by this size.
            pl.size = 200;
            pl.acc_usr_flg = true;
            pl.target_id = "TGT_1";

            accountReq.pl = pl;

            URLRequest urlReq = new URLRequest();
            String reqId = CommonUtil.getInstance().getUniqueId();
            urlReq.setReqId(reqId);

            urlReq.setUrl("https://service.example/api/orch/accounting/accounts/search");

            urlReq.setMethod("POST");
            urlReq.setType(24);
            String dwAcc = new Gson().toJson(accountReq);
            JSONObject accSendObj = new JSONObject(dwAcc);
            urlReq.setData(accSendObj);
            Map<String, String> headers = Header.getInstance().addHeader(ctx, reqId);
            urlReq.setHeaders(headers);
            addDataToQueue(urlReq, isNextReq);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Get Ledger details.
     */
    private void dwLedger(String jobId) {
        try {
            //nothing to download until the account is synced
            AccountController mTransactionController = new AccountController();
            if (!mTransactionController.isAccountSynced(ctx)) {
                return;
            }
            AccountLedgersRequest accountLedger = new AccountLedgersRequest();
            AccountLedgersRequest.Payload pl = new AccountLedgersRequest.Payload();
            AccountLedgersRequest.User usr = new AccountLedgersRequest.User();
            AccountLedgersRequest.AccUser acc_usr = new AccountLedgersRequest.AccUser();
            AccountLedgersRequest.Account acc = new AccountLedgersRequest.Account();
            URLRequest urlReq = new URLRequest();

            // jobId holds userScroll, type and an optional accId. A scroll sets request action 1
            // and uses the time from getOldLedgerTime as the upper bound; a refresh sends no time
            // bounds.
            if (jobId != null) {
                JSONObject data = new JSONObject(jobId);
                boolean isUserScrl = data.getBoolean("userScroll");
                int type = data.getInt("type");
                String accId = data.optString("accId");
                if (isUserScrl) {
                    urlReq.setReqAction(1);
                    pl.c_f_dt = null;
                    pl.c_t_dt = new AccountController().getOldLedgerTime(ctx);
                } else {
                    pl.c_f_dt = null;
                    pl.c_t_dt = null;
                }
                // Type 4 with an accId searches that user and keeps the id as the job id for
                // saveLedgers. Type 4 without one uses ownerId with the user type text "4", and
                // other types use the logged-in id as a USER.
                if (type == 4) {
                    if (accId != null && !accId.equalsIgnoreCase("")) {
                        usr.usr_id = accId;
                        usr.usr_ty = "USER";
                        urlReq.setJobId(accId);
                    } else {
                        String usrId = LoginPreference.getInstance(ctx).getStringValue("ownerId");
                        String accountType = String.valueOf(4);
                        usr.usr_id = usrId;
                        usr.usr_ty = accountType;
                    }
                } else {
                    usr.usr_id = LoginPreference.getInstance(ctx).getStringValue("id");
                    usr.usr_ty = "USER";
                }
            }
            // Always page 0 with 20 rows, the count procLedgerResponse compares with PAGE_SIZE.
            pl.pg_no = 0;
            pl.acc_usr_flg = true;
            acc_usr.acc_ty = 20;
            acc_usr.acc_sub_ty = 4;
            acc_usr.target_id = "TGT_1";
            acc_usr.usr = usr;
            acc.acc_usr = acc_usr;
            pl.acc = acc;
            pl.size = 20;
            pl.s_dir = 1;
            pl.s_by = "crt";
            accountLedger.pl = pl;

            String reqId = CommonUtil.getInstance().getUniqueId();
            urlReq.setReqId(reqId);
            urlReq.setUrl("https://service.example/api/orch/accounting/accounts/ledger/search");
            urlReq.setMethod("POST");
            urlReq.setType(25);
            String accDataStr = new Gson().toJson(accountLedger);
            JSONObject accLedgObj = new JSONObject(accDataStr);
            urlReq.setData(accLedgObj);
            Map<String, String> headers = Header.getInstance().addHeader(ctx, reqId);
            urlReq.setHeaders(headers);
            addDataToQueue(urlReq, false);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Get Account provisional.
     */
    private void dwProvisional(String jobId, boolean isNext) {
        try {
            AccountController mTransactionController = new AccountController();
            if (!mTransactionController.isAccountSynced(ctx)) {
                return;
            }
            AccountProvisionalRequest accountProv = new AccountProvisionalRequest();
            AccountProvisionalRequest.Sender sender = new AccountProvisionalRequest.Sender();
            AccountProvisionalRequest.Receiver receiver = new AccountProvisionalRequest.Receiver();
            AccountProvisionalRequest.Payload pl = new AccountProvisionalRequest.Payload();
            AccountProvisionalRequest.User usr = new AccountProvisionalRequest.User();
            AccountProvisionalRequest.AccUser acc_usr = new AccountProvisionalRequest.AccUser();
            // updTime starts at the marker 1, so f_dt stays null unless isNext asks for the next
            // page.
            long updTime = DEFALT_DW_TIME_STAMP;
            URLRequest urlReq = new URLRequest();
            if (jobId != null) {
                JSONObject data = new JSONObject(jobId);
                int type = data.getInt("type");
                String accId = data.optString("accId");
                // The next page starts 100 ms after the time from getUpdProvTime, e.g. 5000 gives
                // an f_dt of 5100. Request action 1 makes procProvResponse pass false to
                // saveAccountProvisional.
                if (isNext) {
                    updTime = new AccountController().getUpdProvTime(ctx);
                    updTime = updTime + 100;
                    urlReq.setReqAction(1);
                }
                if (updTime != DEFALT_DW_TIME_STAMP) {
                    pl.f_dt = updTime;
                } else {
                    pl.f_dt = null;
                }
                usr.usr_ty = "USER";
                acc_usr.usr = usr;
                acc_usr.acc_ty = 20;
                acc_usr.acc_sub_ty = 4;
                acc_usr.usr = usr;
                sender.acc_usr = acc_usr;
                acc_usr.target_id = "TGT_1";
                pl.sndr_acc = sender;
                // For type 4 the sender is accId's user when one is given and the receiver is the
                // logged-in id; myAccount without an accId sets job id 1. Other types make the
                // logged-in id the sender.
                if (type == 4) {
                    if (accId != null && !accId.equalsIgnoreCase("")) {
                        usr.usr_id = accId;
                        urlReq.setJobId(accId);
                    } else {
                        if (data.has("myAccount")) {
                            urlReq.setJobId("1");
                        }
                    }
                    AccountProvisionalRequest.User usrReceive = new AccountProvisionalRequest.User();
                    AccountProvisionalRequest.AccUser acc_Receiveusr = new AccountProvisionalRequest.AccUser();
                    usrReceive.usr_id = LoginPreference.getInstance(ctx).getStringValue("id");
                    usrReceive.usr_ty = "USER";
                    acc_Receiveusr.acc_ty = 20;
                    acc_Receiveusr.acc_sub_ty = 4;
                    acc_Receiveusr.usr = usrReceive;
                    receiver.acc_usr = acc_Receiveusr;
                    acc_Receiveusr.target_id = "TGT_1";
                    pl.rcvr_acc = receiver;
                } else {
                    usr.usr_id = LoginPreference.getInstance(ctx).getStringValue("id");
                }
            }
            pl.acc_usr_flg = true;
            // Status filter 0 and 2, with 20 rows per page, which procProvResponse treats as a
            // full page at PAGE_SIZE.
            List<Integer> status = new ArrayList<>();
            status.add(0);
            status.add(2);
            pl.status = status;
            pl.size = 20;
            pl.s_dir = 1;
            pl.pg_no = 0;
            pl.s_by = "upd";
            pl.sndr_acc = sender;
            accountProv.pl = pl;

            String reqId = CommonUtil.getInstance().getUniqueId();
            urlReq.setReqId(reqId);
            urlReq.setUrl("https://service.example/api/orch/accounting/provisional-transactions/search");
            urlReq.setMethod("POST");
            urlReq.setType(26);
            String dwAccProv = new Gson().toJson(accountProv);
            JSONObject accLedgObj = new JSONObject(dwAccProv);
            urlReq.setData(accLedgObj);
            Map<String, String> headers = Header.getInstance().addHeader(ctx, reqId);
            urlReq.setHeaders(headers);
            addDataToQueue(urlReq, isNext);

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /*Download the active franchisee list*/
    private void dwFranchisee(boolean isNextReq) {
        try {
            // Posts a fixed container search; procFranchiseeResp saves the reply as franchisees
            // and there is no paging.
            ActiveFrachiseeRequest activeFrachiseeRequest = new ActiveFrachiseeRequest();
            ActiveFrachiseeRequest.Payload payload = new ActiveFrachiseeRequest.Payload();
            payload.type = 4;
            payload.mob = true;
            List<Integer> status = new ArrayList<>();
            status.add(0);
            payload.stts = status;
            activeFrachiseeRequest.pl = payload;


            URLRequest urlReq = new URLRequest();
            String reqId = CommonUtil.getInstance().getUniqueId();
            urlReq.setReqId(reqId);
            urlReq.setUrl("https://service.example/api/orch/containers/search");
            urlReq.setMethod("POST");
            urlReq.setType(27);
            String dwDepoUsr = new Gson().toJson(activeFrachiseeRequest);
            JSONObject depoObject = new JSONObject(dwDepoUsr);
            urlReq.setData(depoObject);
            Map<String, String> headers = Header.getInstance().addHeader(ctx, reqId);
            urlReq.setHeaders(headers);
            addDataToQueue(urlReq, isNextReq);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }


    /*pass to download queue to get all transporters tasks*/
    private void dwTransportersTasks(String jobId, boolean isNextReq) {
        try {
            TasksAssociated dwTask = new TasksAssociated();
            TasksAssociated.Pl ob = new TasksAssociated.Pl();


            // start of the day
            Calendar cal1 = new GregorianCalendar();
            cal1.set(Calendar.HOUR_OF_DAY, 0);
            cal1.set(Calendar.MINUTE, 0);
            cal1.set(Calendar.SECOND, 0);
            cal1.set(Calendar.MILLISECOND, 0);

            // end of the day
            Calendar cal2 = new GregorianCalendar();
            cal2.set(Calendar.HOUR_OF_DAY, 23);
            cal2.set(Calendar.MINUTE, 59);
            cal2.set(Calendar.SECOND, 59);
            cal2.set(Calendar.MILLISECOND, 0);

            // est_f and est_t bound the search to today in the default time zone. The end keeps
            // millisecond 0, so the last 999 ms of the day fall outside it.
            ob.est_f = cal1.getTimeInMillis();
            ob.est_t = cal2.getTimeInMillis();

            ob.t_sts = new int[]{0};
            // Without a jobId the owner is the stored franchiseeId; otherwise jobId is itself the
            // owner id.
            if (jobId == null)
                ob.t_own_ids = new String[]{LoginPreference.getInstance(ctx).getStringValue("franchiseeId")};
            else
                ob.t_own_ids = new String[]{jobId};
            ob.t_own_type = String.valueOf(4);
            ob.lim_owner = 1;
            ob.s_dir = 0;
            ob.pg_no = 0;
            ob.s_by = "owsn";
            ob.min_owner = true;

            int prt[] = {1};
            ob.prts = prt;
            dwTask.pl = ob;

            URLRequest urlReq = new URLRequest();

            String reqId = CommonUtil.getInstance().getUniqueId();
            urlReq.setReqId(reqId);
            urlReq.setUrl("https://service.example/api/tasks/associations/search");

            urlReq.setMethod("POST");
            urlReq.setType(28);
            String dwLs = new Gson().toJson(dwTask);
            JSONObject userObj = new JSONObject(dwLs);
            urlReq.setData(userObj);
            Map<String, String> headers = Header.getInstance().addHeader(ctx, reqId);
            urlReq.setHeaders(headers);
            addDataToQueue(urlReq, isNextReq);

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /*Download media details for an order*/
    private void dwMedia(String jobId) {
        try {
            // jobId is the order id. It is used in the path and kept as the job id, so
            // processMediaResponse knows which order to update.
            URLRequest urlReq = new URLRequest();
            String reqId = CommonUtil.getInstance().getUniqueId();
            urlReq.setReqId(reqId);
            urlReq.setUrl("https://service.example/api/orders/" + jobId + "/media");
            urlReq.setMethod("GET");
            urlReq.setType(31);
            urlReq.setJobId(jobId);
            addUrlReqToTransactionQueue(urlReq, false);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }


    /**
     * Handle pass/fail response.
     */

    @Override
    public void success(final Object dwResponse) throws ResponseHandlingException {
        // Created on first use and reused, so replies are handled on one background thread in the
        // order they arrive rather than on the HTTP caller's thread.
        if (mHandler == null) {
            mHandlerThread = new HandlerThread("HandlerThread");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
        }


        final Runnable r = new Runnable() {
            public void run() {
                // Holding the instance lock keeps queue changes in the process methods from
                // interleaving with addDataToQueue, error and getUrlReqData.
                synchronized (DownloadHandler.this) {
                try {
                    Gson resGson = new Gson();
                    JSONObject dwResponseObj = (JSONObject) dwResponse;
                    // The response headers arrive in a TreeMap under header. It is removed so the
                    // Gson parsing below sees only the body.
                    TreeMap tree = (TreeMap) dwResponseObj.get("header");
                    dwResponseObj.remove("header");
                    String reqId = (String) tree.get("LM_REQ_ID");
                    // The server time header is a decimal string. A missing or bad value throws
                    // and is logged by the catch below.
                    long currDwTime = Long.parseLong((String) tree.get(LST_DW_HEADER_KEY));

                    // A reply whose id does not match the current request is neither dispatched
                    // nor popped, and getUrlReqData below then sends the tail again.
                    if (reqId.equalsIgnoreCase(urlReq.getReqId())) {
                        switch (urlReq.getType()) {
                            case 1:
                                processLocResponse(dwResponseObj, currDwTime);
                                break;
                            case 2:
                                processUserResponse(dwResponseObj, currDwTime);
                                break;
                            case 3:
                                processConfigResponse(dwResponseObj, currDwTime);
                                break;
                            case 5:
                                processTasksResponse(dwResponseObj, currDwTime);
                                break;
                            case 7:
                                processPriceOverRideResponse(dwResponseObj, currDwTime);
                                break;
                            case 8:
                                processOrderResponse(dwResponseObj, currDwTime);
                                break;
                            // Types 10, 15, 16 and 23 have no process method; they are stored or
                            // forwarded inline and popped here.
                            case 10:
                                OrderRefPreference.getInstance(ctx).saveOrderRef(dwResponseObj);
                                if (!dwLinkedList.isEmpty()) {
                                    dwLinkedList.removeLast();
                                }
                                break;
                            case 15:
                                AppVersion resAppVersion = resGson.fromJson(dwResponseObj.toString(), AppVersion.class);
                                AppVersionPreference cfg = new AppVersionPreference(ctx);
                                cfg.saveAppVno(resAppVersion);
                                if (!dwLinkedList.isEmpty()) {
                                    dwLinkedList.removeLast();
                                }
                                break;
                            case 16:
                                new AppMessenger().sendDataToUi(16, "data", dwResponseObj.toString());
                                if (!dwLinkedList.isEmpty()) {
                                    dwLinkedList.removeLast();
                                }
                                break;

                            case 20:
                                processAucResponse(dwResponseObj, currDwTime);
                                break;

                            case 21:
                                processPermisionResponse(dwResponseObj, currDwTime);
                                break;
                            case 23:
                                sendTrackingRespToUi(dwResponseObj.toString());
                                if (!dwLinkedList.isEmpty()) {
                                    dwLinkedList.removeLast();
                                }
                                break;

                            case 24:
                                processAccountResponse(dwResponseObj, currDwTime);
                                break;
                            case 25:
                                procLedgerResponse(dwResponseObj, currDwTime);
                                break;
                            case 26:
                                procProvResponse(dwResponseObj, currDwTime);
                                break;
                            case 27:
                                procFranchiseeResp(dwResponseObj);
                                break;
                            case 28:
                                procAssociatedTasks(dwResponseObj);
                                break;
                            case 29:
                                processTransporterTasksResponse(dwResponseObj);
                                break;
                            case 31:
                                processMediaResponse(dwResponseObj);
                                break;
                            case 32:
                                processRouteDepotTransporterResponse(dwResponseObj);
                                break;
                            case 33:
                                processRouteConfirmationResponse(dwResponseObj);
                                break;
                            default:
                                break;

                        }
                    }
                    // After each handled reply, the tail is sent: either the next queued request
                    // or a next page just added. An empty list marks the queue idle instead.
                    getUrlReqData();
                    // A reply shows the server was reached, so an offline flag left by an error -1
                    // is cleared.
                    networkSts();
                } catch (Exception e) {
                    Logger.getInstance().error(TAG, e);
                }
                }
            }
        };
        // The caller returns at once; parsing and storing happen later on the handler thread.
        mHandler.post(r);
    }

    /**
     * Forwards the tracking reply as message 23. In depot view, the search body that was sent is
     * added under req.
     */
    private void sendTrackingRespToUi(String s) {
        if (urlReq.getType() == 23) {
            Bundle data = new Bundle();
            data.putString("data", s);
            if (LoginPreference.getInstance(ctx).getBoolValue("depotView")) {
                data.putString("req", urlReq.getData().toString());
            }
            new AppMessenger().sendBundleToUi(23, data);
        }
    }

    /**
     * Writes every order in the reply as an insert in one content provider batch, saving shipper
     * and receiver locations and the customer along the way. For task or transporter downloads it
     * also saves the tasks nested in each order and, for task downloads, those in pl.oth. A
     * failure is logged and ends the save; task batches written by saveTasks before it stay in
     * place.
     */
    private void saveOrders(OrdersResponse dwOrdersRes, boolean isFromTask, boolean isTransPort, boolean isAssociatedTask) {
        ArrayList<ContentProviderOperation> orderCntProOper = new ArrayList<>();
        try {
            LinkedHashSet<String> appliedTasks = null;
            LinkedHashSet<String> canceledTasks = null;
            if (dwOrdersRes.pl.orders != null) {

                // task status update to server
                LinkedHashSet<String> taskStsRefIds = new LinkedHashSet<>();
                //new and cancelled tasks are only tracked for user triggered downloads
                if (urlReq.getReqInfo() != null && new Gson().fromJson(urlReq.getReqInfo(), TaskSync.class).reqType == 2) {
                    canceledTasks = new LinkedHashSet<>();
                    appliedTasks = new LinkedHashSet<>();
                }

                for (OrdersResponse.OrdersData newOrds : dwOrdersRes.pl.orders) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Schema.Orders.CONTENT_URI);
                    builder.withValue("id", newOrds.id)
                            .withValue("eta", newOrds.eta)
                            .withValue("ept", newOrds.ept)
                            .withValue("o_dt", newOrds.orderDate)
                            .withValue("status", newOrds.status)
                            .withValue("ref_no", newOrds.refNo)
                            .withValue("c_per", newOrds.c_per)
                            .withValue("invc_tok", newOrds.invoiceToken)
                            .withValue("img", newOrds.consgt.image)
                            .withValue("cat", newOrds.consgt.category)
                            .withValue("desc", newOrds.consgt.description)
                            .withValue("wt_dcl", newOrds.consgt.weightDeclare.toString())
                            .withValue("val_dcl", newOrds.consgt.valueDeclare)
                            .withValue("wt_act", newOrds.consgt.weightActual.toString())
                            .withValue("vol_act", newOrds.consgt.volumeActual)
                            .withValue("it_dcl", newOrds.consgt.itemDeclare)
                            .withValue("it_act", newOrds.consgt.itemActual)
                            .withValue("it_lg", newOrds.consgt.itemLarge)
                            .withValue("it_sm", newOrds.consgt.itemSmall)
                            .withValue("pr_est", newOrds.price.priceEstimated)
                            .withValue("pr_act", newOrds.price.priceAct)
                            .withValue("pr_rcv", newOrds.price.priceReceived)
                            .withValue("s_pay", newOrds.consgt.shipperPay)
                            .withValue("pr_v_sur", newOrds.price.priceVolSurCharge)
                            .withValue("pr_t_sur", newOrds.price.priceTimeSurcharge)
                            .withValue("dist", newOrds.price.distance)
                            .withValue("p_ver", newOrds.price.priceVersion)
                            .withValue("s_ack", newOrds.legal.shipperAck)
                            .withValue("r_ack", newOrds.legal.recvAck)
                            .withValue("custId", newOrds.customer.id)
                            .withValue("recvId", newOrds.receiver.id)
                            .withValue("shipId", newOrds.shipper.id)
                            .withValue("pr_init", newOrds.price.priceInit)
                            .withValue("d_ver", newOrds.price.downloadVersion)
                            .withValue("disc", newOrds.price.discount)
                            .withValue("discCoupon", newOrds.price.discountCode)
                            .withValue("upd", newOrds.update)
                            .withValue("pck", newOrds.pck)
                            .withValue("sec", newOrds.sec.toString())
                            .withValue("tax", newOrds.price.tax)
                            .withValue("taxCGST", newOrds.attributes.taxCGST)
                            .withValue("taxSGST", newOrds.attributes.taxSGST)
                            .withValue("taxIGST", newOrds.attributes.taxIGST)
                            .withValue("pr_f", newOrds.price.priceFinal)
                            .withValue("lb_ch", newOrds.price.labourCharge)
                            .withValue("sur", newOrds.price.sur)
                            .withValue("pr_fx", newOrds.price.priceFix)
                            .withValue("pr_ty", newOrds.price.priceBillingType)
                            .withValue("barcode", newOrds.barcode)
                            .withValue("vol_wght", newOrds.consgt.weightEffective);

                    // documents is stored as its toString text, or as null when it is absent or
                    // its text is empty.
                    if (newOrds.documents != null && !newOrds.documents.toString().isEmpty()) {
                        builder.withValue("documents", newOrds.documents.toString());
                    } else builder.withValue("documents", null);

                    if (newOrds.consgt.categoryTags != null) {
                        builder.withValue("catTags", newOrds.consgt.categoryTags.toString());
                    }

                    // A missing priceFTR is stored as 1.
                    if (newOrds.price.priceFTR != null) {
                        builder.withValue("pr_ftr", newOrds.price.priceFTR);
                    } else {
                        builder.withValue("pr_ftr", 1);
                    }

                    if (newOrds.trackerIds != null && !newOrds.trackerIds.isEmpty())
                        builder.withValue("rfid", newOrds.trackerIds.toString());

                    if (newOrds.ept_w != null) {
                        builder.withValue("end", newOrds.ept_w.end);
                    }

                    // Volume is stored as length, breath and height joined by commas, e.g.
                    // 10,20,30.
                    if (newOrds.consgt.volume != null) {
                        builder.withValue("vol", newOrds.consgt.volume.length + ","
                                + newOrds.consgt.volume.breath + ","
                                + newOrds.consgt.volume.height);
                    }

                    if (newOrds.price.params != null) {
                        builder.withValue("price_params", newOrds.price.params.toJSONString());
                    }

                    // Each order's locations and customer are saved through their own handlers
                    // before the order batch is applied.
                    LocationHandler dwLocation = new LocationHandler(ctx);
                    dwLocation.saveUserLocation(newOrds.shipper, null);
                    dwLocation.saveUserLocation(newOrds.receiver, null);

                    UserHandler userHandler = new UserHandler(ctx);
                    userHandler.saveUser(newOrds.customer, isFromTask);
                    // Task and transporter downloads set byMobile only when OrderHandler reports
                    // the order as created by this user; plain order downloads always set it.
                    if (isFromTask || isTransPort) {
                        //orders created from this device are marked as created by mobile
                        OrderHandler orderHandler = new OrderHandler(ctx);
                        if (orderHandler.isOrderCreatedByUser(newOrds.id)) {
                            builder.withValue("byMobile", true);
                        }

                        //save tasks  from order->tasks parsing
                        if (newOrds.tasks != null) {
                            // The sync observer is detached before the nested tasks are written.
                            // registerSyncObserver reattaches it only after the order batch, so
                            // one detach can cover many orders.
                            SyncUtils.unRegisterSyncObserver(ctx);
                            saveTasks(newOrds.tasks.tasks, newOrds.refNo, appliedTasks, canceledTasks, isTransPort, isAssociatedTask, taskStsRefIds);
                        }
                    } else {
                        builder.withValue("byMobile", true);
                    }

                    orderCntProOper.add(builder.build());

                    if (newOrds.activity != null) {
                        OrderHandler activityHandler = new OrderHandler(ctx);
                        activityHandler.saveActivity(newOrds.activity, newOrds.id);
                    }
                }
                // All order inserts are applied at once here, after every order's nested tasks
                // were already written by saveTasks.
                ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", orderCntProOper);
                registerSyncObserver(isFromTask, isTransPort);

                // Transporter downloads raise no notifications and queue no acknowledgements.
                if (!isTransPort) {
                    //New task notification.
                    taskNotification(appliedTasks, dwOrdersRes.pl.hashCode(), ctx.getString(R.string.new_lbl).toUpperCase());
                    // its own id, so that it doesn't replace the new-task notification of the same download
                    taskNotification(canceledTasks, dwOrdersRes.pl.hashCode() + 1, ctx.getString(R.string.cancel).toUpperCase());

                    // report received tasks to the server
                    TaskHandlerUpdate.getTaskHandler().addTaskMobStsToSync(ctx, 9, taskStsRefIds);
                }
            }

            // pl.oth holds tasks outside any order. They are saved only for task downloads,
            // without new or cancelled tracking, and their acknowledgements are queued only when
            // there are some.
            if (dwOrdersRes.pl.oth != null) {
                if (isFromTask) {
                    LinkedHashSet<String> taskStsAckRefIds = new LinkedHashSet<>();
                    SyncUtils.unRegisterSyncObserver(ctx);
                    saveTasks(dwOrdersRes.pl.oth, null, null, null, isTransPort, isAssociatedTask, taskStsAckRefIds);

                    if (!isTransPort && !taskStsAckRefIds.isEmpty()) {
                        TaskHandlerUpdate.getTaskHandler().addTaskMobStsToSync(ctx, 9, taskStsAckRefIds);
                    }
                }
                registerSyncObserver(isFromTask, isTransPort);
            }

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Reattaches the observer for the tables just written and calls notifyChange with
     * syncToNetwork false: task and geofence tables for task or transporter downloads, orders
     * otherwise.
     */
    private void registerSyncObserver(boolean isFromTask, boolean isTransPort) {
        if (isFromTask || isTransPort) {
            SyncUtils.registerObserver(ctx, Schema.Task.CONTENT_URI);
            ctx.getContentResolver().notifyChange(Schema.Task.CONTENT_URI, null, false);
            SyncUtils.registerObserver(ctx, Schema.GeoFence.CONTENT_URI);
            ctx.getContentResolver().notifyChange(Schema.GeoFence.CONTENT_URI, null, false);
        } else {
            SyncUtils.registerObserver(ctx, Schema.Orders.CONTENT_URI);
            ctx.getContentResolver().notifyChange(Schema.Orders.CONTENT_URI, null, false);
        }
    }

    /**
     * Builds one notification listing up to five order reference numbers, shows it with the given
     * id, and sends the same text to the UI as type 333. A null or empty set does nothing.
     */
    private void taskNotification(LinkedHashSet<String> orderIds, int notificationId, String statusMessage) {
        if (orderIds != null && !orderIds.isEmpty()) {
            // At most five ids are listed, for i from 0 to 4. When more ids remain after the fifth,
            // "..." and a count of totalCnt - 5 follow. Every id except the last is followed by ", ".
            // For example, with 7 ids the text holds the first five, then "...", then the count 2.
            int i = 0;
            int totalCnt = orderIds.size();
            StringBuilder tasksRefIds = new StringBuilder();
            String order = ctx.getString(R.string.order_no);
            tasksRefIds.append(statusMessage).append(" ").append(order);
            tasksRefIds.append("\n");
            for (String odId : orderIds) {
                tasksRefIds.append(odId);
                if (i != totalCnt - 1) {
                    //add breaks
                    tasksRefIds.append(", ");
                }
                // With exactly 5 ids the fifth is also the last, so all five appear without the
                // ellipsis. With 6 ids, the fifth is followed by a comma, "...", a line break and
                // a count of 1.
                if (i > 3 && i != totalCnt - 1) {
                    //show more order for final record
                    tasksRefIds.append("...");
                    tasksRefIds.append("\n");
                    tasksRefIds.append(String.valueOf(totalCnt - 5)).append(" ").append(ctx.getString(R.string.more_order));
                    break;
                }
                i++;
            }

            String notificationMsg = tasksRefIds.toString();
            NotificationUtility notUtil = new NotificationUtility();
            notUtil.showNotification(ctx, notificationMsg, notificationId, 1,
                    ContextCompat.getColor(ctx, R.color.ic_green_87), false);

            new AppMessenger().sendDataToUi(333, "taskNotification", notificationMsg);
        }
    }

    private void addOrder(OrdersResponse.OrdersData newOrds) {
    }

    /**
     * With no parsed error fields this falls back to the two-argument error. For a route override
     * (type 33) the code and message go to the task detail screen, the request is dropped and the
     * next one is sent; other types fall back as well.
     */
    @Override
    public synchronized void error(int errCode, String errBody, Map<String, String> jsonErrBodyVarMap) {
        if (jsonErrBodyVarMap == null) {
            error(errCode, errBody);
        } else if (Objects.equals(urlReq.getType(), 33)) {
            // The screen handler is static and may be null; then nothing is sent, but the request
            // is still dropped.
            if (TaskDetailActivity.handler != null) {
                Message msg = TaskDetailActivity.handler.obtainMessage(33);
                Bundle bundle = new Bundle();
                bundle.putString("code", jsonErrBodyVarMap.get("code"));
                bundle.putString("message", jsonErrBodyVarMap.get("message"));
                bundle.putBoolean("isSuccess", false);
                msg.setData(bundle);
                TaskDetailActivity.handler.sendMessage(msg);
            }

            if (!dwLinkedList.isEmpty()) {
                dwLinkedList.removeLast();
            }
            getUrlReqData();
        } else {
            error(errCode, errBody);
        }
    }

    /**
     * Handles a failure by HTTP code; the request at the tail is the one that failed.
     */
    @Override
    public synchronized void error(int errCode, String errBody) {
        try {

            // Route requests (types 32 and 33) tell the task detail screen of the failure before
            // the code-specific handling.
            if (Objects.equals(urlReq.getType(), 32) || Objects.equals(urlReq.getType(), 33)) {
                int type = urlReq.getType();
                if (TaskDetailActivity.handler != null) {
                    Message msg = TaskDetailActivity.handler.obtainMessage(type);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isSuccess", false);
                    msg.setData(bundle);
                    TaskDetailActivity.handler.sendMessage(msg);
                }
            }

            JSONObject jobId = urlReq.getData();
            switch (errCode) {
                // -1 leaves the request queued, marks the queue idle, schedules sync type 12 and
                // flags the app offline once. It returns before the log and the progress check
                // below.
                case -1:
                    firstSyncRecord = true;
                    SyncUtils.SyncReq(12);
                    if (CommonUtil.getInstance().isOnline()) {
                        CommonUtil.getInstance().setIsOnline(false);
                        new AppMessenger().sendDataToUi(44, "network_status", false);
                    }
                    return;
                // 409 drops the request and moves on. For a task request it also ends the
                // first-download progress and sends UI type 108, the same signal an empty task
                // reply sends.
                case 409:
                    firstSyncRecord = false;
                    if (!dwLinkedList.isEmpty()) {
                        dwLinkedList.removeLast();
                    }
                    if (isDwAllFstTime && urlReq.getType() == 5) {
                        isDwAllFstTime = false;
                        setProgressBar(PROGRESS_END);
                        ConfigPreference.getInstance().saveBoolValue(ctx, "dwFsttime", true);
                    }
                    if (urlReq.getType() == 5) {
                        new AppMessenger().sendDataToUi(4, "type", 108);
                    }
                    getUrlReqData();
                    break;
                // 401 keeps the request queued and sends nothing further; doLogin decides whether
                // the queue counts as idle.
                case 401: //In case of unauthorized access Redirect to Login.
                    Logger.getInstance().error(TAG, "status-401->redirect to login");
                    doLogin();
                    break;
                // 403 drops the request and moves on; for the permission request it also ends the
                // progress bar.
                case 403:
                    if (urlReq.getType() == 21) {
                        setProgressBar(PROGRESS_END);
                    }
                    if (!dwLinkedList.isEmpty()) {
                        dwLinkedList.removeLast();
                    }
                    getUrlReqData();
                    break;
                case 404:
                    firstSyncRecord = false;
                    if (!dwLinkedList.isEmpty()) {
                        dwLinkedList.removeLast();
                    }
                    getUrlReqData();
                    break;
                case 400://Bad Request.
                    if (!dwLinkedList.isEmpty()) {
                        dwLinkedList.removeLast();
                    }
                    getUrlReqData();
                    break;
                // 500 and 415 resend the same request twice before dropping it. The count goes 0
                // to 1 and 1 to 2 on the first two failures; the third failure finds 2, resets it
                // to 0 and pops the request.
                case 500:
                    if (REQ_415_ERR == 2) {
                        REQ_415_ERR = 0;
                        if (!dwLinkedList.isEmpty()) {
                            dwLinkedList.removeLast();
                        }
                    } else {
                        REQ_415_ERR++;
                    }
                    getUrlReqData();
                    break;
                // 503 keeps the request and sends nothing. The queue is marked idle, so the next
                // startDownload resends the tail.
                case 503:
                    firstSyncRecord = true;
                    break;
                case 415:
                    if (REQ_415_ERR == 2) {
                        REQ_415_ERR = 0;
                        if (!dwLinkedList.isEmpty()) {
                            dwLinkedList.removeLast();
                        }
                    } else {
                        REQ_415_ERR++;
                    }
                    getUrlReqData();
                    break;
                default:
                    if (!dwLinkedList.isEmpty()) {
                        dwLinkedList.removeLast();
                    }
                    getUrlReqData();
                    break;
            }
            // The logged line includes the request body and type when there is a body.
            if (jobId != null) {
                Logger.getInstance().error(TAG, " :error->" + errCode + "," + errBody + "," + jobId.toString() + ",req type:" + urlReq.getType());
            } else {
                Logger.getInstance().error(TAG, " :error->" + errCode + "," + errBody);
            }


            // A failed task request during the first download ends the progress the same way a
            // reply would. After 409 the flag is already clear, so this runs only once.
            if (isDwAllFstTime && urlReq.getType() == 5) {
                isDwAllFstTime = false;
                setProgressBar(PROGRESS_END);
                ConfigPreference.getInstance().saveBoolValue(ctx, "dwFsttime", true);
            }

        } catch (Exception ex) {
            Log.e("dwErr", ex.getMessage());
        }
    }

    /**
     * Adds a request to the download queue. Requests are taken from the tail,
     * so isNext puts the request next in line; otherwise it goes to the head.
     *
     * @param urlRequest
     */
    private void addDataToQueue(URLRequest urlRequest, boolean isNext) {
        Log.d(TAG, "ADDDATATOQUEUE: URL = " + urlRequest.getUrl() + ", body: " + new Gson().toJson(urlRequest.getData()));
        // E.g. with [B, A] where A is in flight, addFirst(C) gives [C, B, A] and C is sent after
        // B. addLast(C) gives [B, A, C], which is why the process methods pop the finished request
        // before adding its next page with isNext.
        synchronized (this) {
            if (isNext) {
                dwLinkedList.addLast(urlRequest);
            } else {
                dwLinkedList.addFirst(urlRequest);
            }
        }
    }

    private void startSyncToServer(URLRequest urlReq) {
        try {
            // The request becomes current before jsonRequest is called, so the callbacks for it
            // read the right type and id.
            this.urlReq = urlReq;
            if (httpConnector == null) {
                httpConnector = HTTPConnector.getInstance(ctx);
            }
            httpConnector.jsonRequest(urlReq, this, false);
            // UI type 106 is sent only when sync is not already marked active.
            if (!CommonUtil.getInstance().isSyncActive()) {
                //showing sync active
                new AppMessenger().sendDataToUi(4, "type", 106);
            }
            if (isDwAllFstTime) {
                // The request's type is the setProgressBar key, e.g. type 8 sends PROGRESS_ORDER
                // (80). Types without a case there, such as 1 and 2, send nothing.
                setProgressBar(urlReq.getType());
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    private synchronized void getUrlReqData() {
        if (!dwLinkedList.isEmpty()) {
            // The tail is read, not removed; it leaves the list only when its reply or error is
            // handled.
            URLRequest urlReq = dwLinkedList.getLast();
            // Headers are checked before every send, including resends of the same request.
            Header.getInstance().validHeaderCheck(ctx, urlReq);
            startSyncToServer(urlReq);
        } else {
            // An empty list marks the queue idle for the next startDownload and tells the UI with
            // type 105.
            firstSyncRecord = true;
            new AppMessenger().sendDataToUi(4, "type", 105);
        }
    }

    /**
     * Download the city and pin code files from S3.
     */
    private void saveCityPin() {
        try {
            // Runs only when an S3 key is available and SyncUtils.handler exists. Each
            // beginDownload writes to a file in the app's files directory and reports to that
            // handler with its own code, 4 or 5.
            if (S3Util.isS3KeyAvailable(ctx)) {
                File mCityFile = new File(ctx.getFilesDir(), "dist.csv.zip");
                File mPinFile = new File(ctx.getFilesDir(), "pin.csv.zip");
                if (SyncUtils.handler == null) {
                    return;
                }

                S3Handler.getS3Handler(ctx).beginDownload(mCityFile, "dharwad.csv.zip", SyncUtils.handler, 4);
                S3Handler.getS3Handler(ctx).beginDownload(mPinFile, "dharwad.csv.zip", SyncUtils.handler, 5);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Save task.
     *
     * @param tasks          the tasks array
     * @param refId          reference id
     * @param newEntryTasks  collects reference ids of new tasks
     * @param cancelledTasks collects reference ids of delivered or cancelled tasks
     * @param taskStsAckIds  collects ids of tasks to acknowledge to the server
     */
    private void saveTasks(TaskResponse.TasksData[] tasks, String refId, HashSet newEntryTasks, LinkedHashSet
            cancelledTasks, boolean transPort, boolean isAssociatedTask, HashSet taskStsAckIds) {
        // Builds one insert per task into a batch that is applied only after the loop. Contact
        // rows for the task's contact and owner are each applied at once in their own batch; a
        // failure there is logged and the task is still saved.
        try {
            ArrayList<ContentProviderOperation> tskPro = new ArrayList<>();
            for (TaskResponse.TasksData taskData : tasks) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Schema.Task.CONTENT_URI);
                builder.withValue("id", taskData.id);
                builder.withValue("od_id", taskData.od_id);
                builder.withValue("type", taskData.type);
                builder.withValue("status", taskData.status);
                builder.withValue("od_seq", taskData.od_seq);
                builder.withValue("ow_seq", taskData.ow_seq_l);
                builder.withValue("ect", taskData.ect);
                builder.withValue("est", taskData.est);
                builder.withValue("s_type", taskData.s_type);
                builder.withValue("o_sts", taskData.o_sts);
                builder.withValue("pr_id", taskData.pr_id);
                builder.withValue("actionable", taskData.actionable);
                builder.withValue("ow_ty", taskData.ow_ty);

                if (taskData.plan != null) {
                    builder.withValue("p_start", taskData.plan.start);
                    builder.withValue("p_end", taskData.plan.end);
                }

                if (taskData.acts != null) {
                    // acts and inst are stored as JSON array text produced by Gson.
                    JsonArray listAsJsonArray = new Gson().toJsonTree(taskData.acts, new TypeToken<ArrayList>() {
                    }.getType()).getAsJsonArray();
                    builder.withValue("acts", listAsJsonArray.toString());
                }

                if (taskData.inst != null) {
                    JsonArray listAsJsonArray = new Gson().toJsonTree(taskData.inst, new TypeToken<ArrayList>() {
                    }.getType()).getAsJsonArray();
                    builder.withValue("inst", listAsJsonArray.toString());
                }

                if (taskData.cntct != null) {
                    builder.withValue("o_id", taskData.cntct.o_id);
                    try {
                        ArrayList<ContentProviderOperation> tskContactPro = new ArrayList<>();
                        ContentProviderOperation.Builder builder1 = ContentProviderOperation.newInsert(Schema.TaskContact.CONTENT_URI);
                        builder1.withValue("id", taskData.cntct.o_id);
                        builder1.withValue("f_name", taskData.cntct.name);
                        builder1.withValue("mobile", taskData.cntct.mob);
                        builder1.withValue("type", taskData.cntct.o_ty);
                        tskContactPro.add(builder1.build());
                        ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", tskContactPro);
                    } catch (Exception e) {
                        Logger.getInstance().error(TAG, e);
                    }


                }


                if (taskData.addn != null) {
                    builder.withValue("ts_typ", taskData.addn.ts_typ);
                }

                if (taskData.loc != null) {
                    builder.withValue("locId", taskData.loc.id);
                }
                if (taskData.addn != null && taskData.addn.f_dl != null) {
                    builder.withValue("TASK_REPLACE", taskData.addn.f_dl);
                }
                // Only when both sets are given: a task not yet known (state -1) and not in status
                // 12 counts as new. A known task moving into 6, 8 or 12 from any state other than
                // those and 4 counts as cancelled, and its route override is cleared. Both sets
                // hold order references, so several tasks of one order are listed once.
                if (newEntryTasks != null && cancelledTasks != null) {
                    //check if any order is cancelled or added after order placement
                    int oldTaskState = TaskHandlerUpdate.getTaskHandler().isNewTask(ctx, taskData.id);
                    if (oldTaskState == -1 && taskData.status != 12) {
                        newEntryTasks.add(refId);
                    } else if (oldTaskState != 6 && oldTaskState != 8
                            && oldTaskState != 12
                            && oldTaskState != 4 && oldTaskState != -1
                            && (taskData.status == 6 || taskData.status == 8
                            || taskData.status == 12)) {
                        cancelledTasks.add(refId);
                        RouteOverrideController routeOverrideController = new RouteOverrideController();
                        routeOverrideController.clearRouteOverrideTask(ctx, taskData.id);
                    }
                }

                // The owner id comes from the transporter when there is one, otherwise from the
                // franchisee; the associated id and the contact row come from that owner's own
                // owner.
                if (taskData.ownr != null) {
                    if (taskData.ownr.tptr != null) {
                        builder.withValue("ownerId", taskData.ownr.tptr.id);
                        if (taskData.ownr.tptr.ownr != null) {
                            builder.withValue("assocId", taskData.ownr.tptr.ownr.id);
                            try {
                                ArrayList<ContentProviderOperation> tskContactPro = new ArrayList<>();
                                ContentProviderOperation.Builder builder1 = ContentProviderOperation.newInsert(Schema.TaskContact.CONTENT_URI);
                                builder1.withValue("id", taskData.ownr.tptr.id);
                                builder1.withValue("f_name", taskData.ownr.tptr.ownr.cntct.firstName);
                                builder1.withValue("l_name", taskData.ownr.tptr.ownr.cntct.lastName);
                                builder1.withValue("mobile", taskData.ownr.tptr.ownr.cntct.primaryMob);
                                builder1.withValue("type", taskData.ownr.exu_type);
                                tskContactPro.add(builder1.build());
                                ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", tskContactPro);
                            } catch (Exception e) {
                                Logger.getInstance().error(TAG, e);
                            }


                        }
                    } else if (taskData.ownr.frnc != null) {
                        builder.withValue("ownerId", taskData.ownr.frnc.id);
                        if (taskData.ownr.frnc.ownr != null) {
                            builder.withValue("assocId", taskData.ownr.frnc.ownr.id);
                            try {
                                ArrayList<ContentProviderOperation> tskContactPro = new ArrayList<>();
                                ContentProviderOperation.Builder builder1 = ContentProviderOperation.newInsert(Schema.TaskContact.CONTENT_URI);
                                builder1.withValue("id", taskData.ownr.frnc.ownr.id);
                                builder1.withValue("f_name", taskData.ownr.frnc.ownr.cntct.firstName);
                                builder1.withValue("l_name", taskData.ownr.frnc.ownr.cntct.lastName);
                                builder1.withValue("mobile", taskData.ownr.frnc.ownr.cntct.primaryMob);
                                builder1.withValue("type", taskData.ownr.exu_type);
                                tskContactPro.add(builder1.build());
                                ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", tskContactPro);
                            } catch (Exception e) {
                                Logger.getInstance().error(TAG, e);
                            }
                        }
                    }
                }

                // The state is read again here; the task rows from this loop are only written
                // after it ends.
                int oldTaskState = TaskHandlerUpdate.getTaskHandler().isNewTask(ctx, taskData.id);
                // An interaction log sets intr_type from its first entry. Without one, a task not
                // yet known gets intr_type 9 and its id is added for acknowledgement, while a
                // known task gets no intr_type in this insert.
                if (taskData.aud != null) {
                    if (taskData.aud.intrctionLogs != null && taskData.aud.intrctionLogs.length > 0) {
                        builder.withValue("intr_type", taskData.aud.intrctionLogs[0].interactionType);
                    } else if (oldTaskState == -1) {
                        taskStsAckIds.add(taskData.id);
                        //acknowledge status to server default
                        builder.withValue("intr_type", 9);
                    }
                } else {
                    if (oldTaskState == -1) {
                        taskStsAckIds.add(taskData.id);
                        //acknowledge status to server default
                        builder.withValue("intr_type", 9);
                    }
                }

                tskPro.add(builder.build());
                // The task location is saved with the task status passed as text.
                new LocationHandler(ctx).saveUserLocation(taskData.loc, String.valueOf(taskData.status));

            }
            // All task inserts from this call are applied together here.
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", tskPro);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }


    /**
     * Clears the session expiry and asks the UI to log in again.
     */
    private void doLogin() {
        // Clearing expTime leaves the failed request queued. Without SyncUtils.handler the queue
        // stays marked busy; with it the queue is marked idle and the UI gets type 99.
        try {
            LoginPreference.getInstance(ctx).saveStringValue("expTime", null);
            if (SyncUtils.handler == null) {
                firstSyncRecord = false;
            } else {
                firstSyncRecord = true;
                new AppMessenger().sendDataToUi(4, "type", 99);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Does nothing when the list is already empty. Otherwise it empties the list, drops the
     * singleton so getDwHandler builds a fresh instance, and asks the reply thread to quit after
     * its pending work.
     */
    public void clearQueue() {
        if (!dwLinkedList.isEmpty()) {
            dwLinkedList.clear();
            dwHandler = null;
            firstSyncRecord = true;
            if (mHandlerThread != null) {
                mHandlerThread.quitSafely();
            }
        }
    }

    /**
     * Hands each pending request's type, tail first, to SyncUtils.SyncReq and removes it, leaving
     * the list empty; a type queued twice is handed over twice.
     */
    public void registerDwReqOnAppKill() {
        if (!dwLinkedList.isEmpty()) {
            do {

                SyncUtils.SyncReq(dwLinkedList.getLast().getType());
                dwLinkedList.removeLast();

            } while (!dwLinkedList.isEmpty());
        }
    }

    /**
     * Maps a key to the progress value sent to the UI. The keys are request types 3, 5, 7, 8, 20
     * and 21 from startSyncToServer, and the values 40, 50, 100, 500 and 1000 passed directly;
     * type 20 reuses PROGRESS_PRICE_OVERRIDE.
     */
    private void setProgressBar(int type) {
        switch (type) {
            case 40:
                new AppMessenger().sendDataToUi(107, "dwProgKey", PROGRESS_LOCATION);
                break;
            case 50:
                new AppMessenger().sendDataToUi(107, "dwProgKey", PROGRESS_USER);
                break;
            case 5:
                new AppMessenger().sendDataToUi(107, "dwProgKey", PROGRESS_TASK);
                break;
            case 500:
                new AppMessenger().sendDataToUi(107, "dwProgKey", PROGRESS_START);
                break;
            case 3:
                new AppMessenger().sendDataToUi(107, "dwProgKey", PROGRESS_CONFIG);
                break;
            case 21:
                new AppMessenger().sendDataToUi(107, "dwProgKey", PROGRESS_PERMISSION);
                break;
            case 7:
                new AppMessenger().sendDataToUi(107, "dwProgKey", PROGRESS_PRICE_OVERRIDE);
                break;
            case 8:
                new AppMessenger().sendDataToUi(107, "dwProgKey", PROGRESS_ORDER);
                break;
            case 20:
                new AppMessenger().sendDataToUi(107, "dwProgKey", PROGRESS_PRICE_OVERRIDE);
                break;
            case 100:
                new AppMessenger().sendDataToUi(107, "dwProgKey", PROGRESS_TASK);
                break;
            case 1000:
                new AppMessenger().sendDataToUi(107, "dwProgKey", PROGRESS_END);
                break;
            default:
                break;
        }

    }

    /**
     * Used for requests built without a body. Their headers get a JSON content type before the
     * request is queued.
     */
    private void addUrlReqToTransactionQueue(URLRequest urlReq, boolean isNext) {
        try {
            Map<String, String> headers = Header.getInstance().addHeader(ctx, urlReq.getReqId());
            headers.put("Content-type", "application/json");
            urlReq.setHeaders(headers);
            addDataToQueue(urlReq, isNext);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    private void processLocResponse(JSONObject dwResponseObj, long currDwTime) {
        Gson locGson = new Gson();
        Locations dwLoc = locGson.fromJson(dwResponseObj.toString(), Locations.class);
        int totRec = dwLoc.pl.tot;
        long lastDwTime = dwLoc.pl.lst;
        if (totRec != 0) {
            new LocationHandler(ctx).saveLocations(dwLoc);
        }
        // A tot of 100, the page size asked for, counts as a full page: the since time moves to
        // lst plus 1000 ms, e.g. lst 5000 gives 6000, and the next page is queued. A short page
        // ends the run and stores the server time from the header instead.
        if (totRec >= 100) {
            ConfigPreference.getInstance().saveLongValue(ctx, "location", lastDwTime + 1000L);
            // The finished request is popped before dwLocation(true) adds the next page at the
            // tail; in the other order the new page would be popped instead.
            if (!dwLinkedList.isEmpty()) {
                dwLinkedList.removeLast();
            }
            dwLocation(true);
        } else {
            if (!dwLinkedList.isEmpty()) {
                dwLinkedList.removeLast();
            }
            ConfigPreference.getInstance().saveLongValue(ctx, "location", currDwTime);
        }
    }

    private void processUserResponse(JSONObject dwResponseObj, long currDwTime) {
        Gson userGson = new Gson();
        Users dwUser = userGson.fromJson(dwResponseObj.toString(), Users.class);
        int totRec = dwUser.pl.tot;
        long lastDwTime = dwUser.pl.lst;
        if (totRec != 0) {
            new UserHandler(ctx).saveUsers(dwUser);
        }
        // Same paging as locations, with the full-page threshold at PAGE_SIZE to match dwUser.
        if (totRec >= PAGE_SIZE) {
            ConfigPreference.getInstance().saveLongValue(ctx, "user", lastDwTime + 1000L);
            if (!dwLinkedList.isEmpty()) {
                dwLinkedList.removeLast();
            }
            dwUser(true);
        } else {
            if (!dwLinkedList.isEmpty()) {
                dwLinkedList.removeLast();
            }
            ConfigPreference.getInstance().saveLongValue(ctx, "user", currDwTime);
        }
    }

    private void processConfigResponse(JSONObject dwResponseObj, long currDwTime) {
        Log.d("config", "download done," + dwResponseObj.toString());
        Gson cfgGson = new Gson();
        Configurations dwCfg = cfgGson.fromJson(dwResponseObj.toString(), Configurations.class);
        ConfigurationHandler cfg = new ConfigurationHandler(ctx);
        cfg.saveConfig(dwCfg);
        if (!dwLinkedList.isEmpty()) {
            dwLinkedList.removeLast();
        }
        // Config has no paging: one reply is saved and the header server time becomes the next
        // since value.
        ConfigPreference.getInstance().saveLongValue(ctx, "config", currDwTime);
    }

    private void processTasksResponse(JSONObject dwResponseObj, long currDwTime) {
        Log.d(TAG, "PROCESSTASKRESPONSE...");
        try {
            Gson taskGson = new Gson();
            OrdersResponse dwTasks = taskGson.fromJson(dwResponseObj.toString(), OrdersResponse.class);
            int totRec = dwTasks.pl.tot;
            long lastDwTime = dwTasks.pl.lst;
            Log.d(TAG, "PROCESSTASKsRESPONSE: tot = " + totRec +
                    ", lst = " + DateTimeUtil.getDateTimeForLog(lastDwTime) +
                    ", dwLinkedList size = " + dwLinkedList.size() +
                    ", isDwFirstTime: " + isDwAllFstTime);

            // The refresh time is the device time of this reply, stored even when the reply holds
            // no tasks.
            MyApplication.getInstance().getAppComponent().getSharedPref()
                    .putLong("taskRefreshTime", System.currentTimeMillis());

            if (totRec != 0) {
                // With isFromTask true, nested tasks are saved and new, cancelled and
                // acknowledgement handling follows.
                saveOrders(dwTasks, true, false, false);
            }

            // A full page is 100, matching dwTasks. The next page keeps the user search by passing
            // on the request info when the URL contains user.
            if (totRec >= 100) {
                ConfigPreference.getInstance().saveLongValue(ctx, "lastDwTime", lastDwTime + 1000L);
                if (!dwLinkedList.isEmpty()) {
                    dwLinkedList.removeLast();
                }
                if (urlReq.getUrl().contains("user"))
                    dwTasks(urlReq.getReqInfo(), true);
                else
                    dwTasks(null, true);
            } else {

                Log.d(TAG, "PROCESSTASKsRESPONSE: tot < 100; dwLinkedList size = " + dwLinkedList.size() +
                        ", timeStamp = " + DateTimeUtil.getDateTimeForLog(currDwTime)) ;

                if (!dwLinkedList.isEmpty()) {
                    dwLinkedList.removeLast();
                }
                ConfigPreference.getInstance().saveLongValue(ctx, "lastDwTime", currDwTime);

            }

            // The first-download progress ends on the first task reply, whether or not the page
            // was full.
            if (isDwAllFstTime) {
                isDwAllFstTime = false;
                setProgressBar(PROGRESS_END);
                ConfigPreference.getInstance().saveBoolValue(ctx, "dwFsttime", true);
            }

            if (totRec == 0) {
                // UI type 108 for an empty reply, the same signal error 409 sends for tasks.
                new AppMessenger().sendDataToUi(4, "type", 108);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    private void processTransporterTasksResponse(JSONObject dwResponseObj) {
        try {
            Gson taskGson = new Gson();
            OrdersResponse dwTasks = taskGson.fromJson(dwResponseObj.toString(), OrdersResponse.class);
            int totRec = dwTasks.pl.tot;
            long lastDwTime = dwTasks.pl.lst;

            if (totRec != 0) {
                saveOrders(dwTasks, false, true, true);
            }

            // A full page of PAGE_SIZE asks for the next one only for the user search, with lst
            // plus 1000 passed straight as its since time.
            if (totRec >= PAGE_SIZE) {
                if (!dwLinkedList.isEmpty())
                    dwLinkedList.removeLast();

                if (urlReq.getUrl().contains("user"))
                    dwTransporterTasks(urlReq.getReqInfo(), true, lastDwTime + 1000L);
            } else {
                if (!dwLinkedList.isEmpty())
                    dwLinkedList.removeLast();
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    private void processPriceOverRideResponse(JSONObject dwResponseObj, long currDwTime) {
        Gson userGson = new Gson();
        PriceOverride dwPrice = userGson.fromJson(dwResponseObj.toString(), PriceOverride.class);
        Long lastDwTime = dwPrice.pl.lst;
        ConfigurationHandler cfg = new ConfigurationHandler(ctx);
        cfg.savePriceOverride(dwPrice);
        if (!dwLinkedList.isEmpty()) {
            dwLinkedList.removeLast();
        }
        // The reply's lst is preferred as the next since time; the header server time is used only
        // when lst is absent.
        if (lastDwTime != null) {
            ConfigPreference.getInstance().saveLongValue(ctx, "override", lastDwTime);
        } else {

            ConfigPreference.getInstance().saveLongValue(ctx, "override", currDwTime);

        }
    }

    private void processOrderResponse(JSONObject dwResponseObj, long currDwTime) {
        Gson orderGson = new Gson();
        OrdersResponse dwOrder = orderGson.fromJson(dwResponseObj.toString(), OrdersResponse.class);
        int totRec = dwOrder.pl.tot;
        long lastDwTime = dwOrder.pl.lst;
        if (totRec != 0) {
            saveOrders(dwOrder, false, false, false);
        }

        // A full page is 10, the size dwOrders asks for; otherwise the header time is stored.
        if (totRec >= 10) {
            ConfigPreference.getInstance().saveLongValue(ctx, "orders", lastDwTime + 1000L);
            if (!dwLinkedList.isEmpty()) {
                dwLinkedList.removeLast();
            }
            dwOrders(true);
        } else {
            if (!dwLinkedList.isEmpty()) {
                dwLinkedList.removeLast();
            }
            ConfigPreference.getInstance().saveLongValue(ctx, "orders", currDwTime);
        }
    }

    private void processAucResponse(JSONObject dwResponseObj, long currDwTime) {
        try {
            JSONObject dwAuc = dwResponseObj.getJSONObject("pl");
            int totRec = dwAuc.getInt("tot");
            // lst is read only when bids came back. With tot 0 the else branch below stores the
            // header time, so this 0 is never saved.
            long lastDownTime = 0;
            if (totRec != 0) {
                JSONArray dwBids = dwAuc.getJSONArray("bids");
                int bidSze = dwBids.length();
                // Every bid is saved on its own, and the push observer is re-registered and a
                // change notified after each one.
                for (int i = 0; i < bidSze; i++) {
                    JSONObject dwBid = dwBids.getJSONObject(i);
                    AuctionHandler auction = new AuctionHandler(ctx);
                    auction.saveAuctions(dwBid.toString(), bidSze, 100, false);
                    SyncUtils.unregisterPushObserver(ctx);
                    SyncUtils.registerPushObserver(ctx, Schema.Auction.CONTENT_URI);
                    ctx.getContentResolver().notifyChange(Schema.Auction.CONTENT_URI, null, false);
                }
                lastDownTime = dwAuc.getLong("lst");
            }

            if (totRec >= PAGE_SIZE) {
                ConfigPreference.getInstance().saveLongValue(ctx, "bidLstDwTime", lastDownTime + 1000L);
                if (!dwLinkedList.isEmpty()) {
                    dwLinkedList.removeLast();
                }
                // A user-triggered run passes PAGE_SIZE as text only so dwAuctions picks the user
                // URL again.
                if (urlReq.getUrl().contains("user")) {
                    dwAuctions(String.valueOf(PAGE_SIZE), true);
                } else
                    dwAuctions(null, true);
            } else {
                if (!dwLinkedList.isEmpty()) {
                    dwLinkedList.removeLast();
                }
                ConfigPreference.getInstance().saveLongValue(ctx, "bidLstDwTime", currDwTime);
            }

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }

    }

    private void processPermisionResponse(JSONObject dwResponseObj, long currDwTime) {
        try {
            Gson resGson = new Gson();
            PermissionResponse resPermisstion = resGson.fromJson(dwResponseObj.toString(), PermissionResponse.class);
            ConfigPreference.getInstance().savePermission(resPermisstion);
            if (!dwLinkedList.isEmpty()) {
                dwLinkedList.removeLast();
            }
            // UI type 21 tells the screens that permissions were stored.
            new AppMessenger().sendDataToUi(4, "type", 21);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    private void processAccountResponse(JSONObject dwResponseObj, long currDwTime) {
        try {
            Gson userGson = new Gson();
            AccountResponse dwAccountTransaction = userGson.fromJson(dwResponseObj.toString(), AccountResponse.class);
            long totalPages = dwAccountTransaction.pl.pages;
            int totRec = dwAccountTransaction.pl.tot;
            long cPage = dwAccountTransaction.pl.curr;
            if (totRec != 0) {
                AccountController transactionController = new AccountController();
                transactionController.saveAccount(ctx, dwAccountTransaction);
            }

            if (!dwLinkedList.isEmpty()) {
                dwLinkedList.removeLast();
            }
            // Paging comes from curr and pages: when curr is below pages, the next page is queued
            // after popping, e.g. curr 2 of 5 asks for page 3.
            if (cPage < totalPages) {
                dwAccount(String.valueOf(cPage), true, null);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }


    private void procLedgerResponse(JSONObject dwResponseObj, long currDwTime) {
        try {
            Gson userGson = new Gson();
            AccountLedgersResponse dwAccountLedger = userGson.fromJson(dwResponseObj.toString(), AccountLedgersResponse.class);
            int recCnt = dwAccountLedger.pl.tot;
            Integer reqAction = urlReq.getReqAction();
            if (recCnt != 0 || reqAction == null || reqAction != 1) {
                // reqAction 1 marks a scroll request from dwLedger and passes false to
                // saveLedgers; a refresh passes true. jobId carries the account id when one was
                // given. A refresh with no rows still clears the last account's rows, and the
                // open ledger screen is told to reload.
                if (reqAction != null && reqAction == 1) {
                    new AccountController().saveLedgers(ctx, dwAccountLedger, false, urlReq.getJobId());
                } else {
                    new AccountController().saveLedgers(ctx, dwAccountLedger, true, urlReq.getJobId());
                }
            }
            // The ledger flag is true after a short page (e.g. 12 rows) and false after a full one
            // of 20 or more.
            if (recCnt < PAGE_SIZE) {
                ConfigPreference.getInstance().saveBoolValue(ctx, "ledger", true);
            } else {
                ConfigPreference.getInstance().saveBoolValue(ctx, "ledger", false);
            }
            if (!dwLinkedList.isEmpty()) {
                dwLinkedList.removeLast();
            }
            // An empty reply also tells the UI with type 109.
            if (recCnt == 0) {
                new AppMessenger().sendDataToUi(4, "type", 109);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }


    private void procProvResponse(JSONObject dwResponseObj, long time) {
        try {
            Gson userGson = new Gson();
            AccountProvisionalResponse dwAccountProv = userGson.fromJson(dwResponseObj.toString(), AccountProvisionalResponse.class);
            int recCnt = dwAccountProv.pl.tot;
            Integer reqAction = urlReq.getReqAction();
            // Request action 1 (a next page) passes false to saveAccountProvisional. A first page
            // resets accountProv to 1 and passes true.
            if (recCnt != 0) {
                if (reqAction != null && reqAction == 1) {
                    new AccountController().saveAccountProvisional(ctx, dwAccountProv, false);
                } else {
                    ConfigPreference.getInstance().saveLongValue(ctx, "accountProv", 1L);
                    new AccountController().saveAccountProvisional(ctx, dwAccountProv, true);
                }
            }
            // A full page of PAGE_SIZE stores the time from getUpdProvTime plus 1000 and asks for
            // the next page, using a jobId rebuilt by AccountController from the current job id.
            if (recCnt >= PAGE_SIZE) {
                long updTime = new AccountController().getUpdProvTime(ctx);
                updTime = updTime + 1000;
                ConfigPreference.getInstance().saveLongValue(ctx, "accountProv", updTime);
                if (!dwLinkedList.isEmpty()) {
                    dwLinkedList.removeLast();
                }
                String jobId = new AccountController().dwAccount(ctx, urlReq.getJobId());
                dwProvisional(jobId, true);
            } else {
                // A short page stores the header time, but only when the list still held the
                // finished request.
                if (!dwLinkedList.isEmpty()) {
                    dwLinkedList.removeLast();
                    ConfigPreference.getInstance().saveLongValue(ctx, "accountProv", time);
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    private void procFranchiseeResp(JSONObject dwResponseObj) {
        try {
            Gson userGson = new Gson();
            DepoUserResponse dwAccountProv = userGson.fromJson(dwResponseObj.toString(), DepoUserResponse.class);
            new AccountController().saveFranchisees(ctx, dwAccountProv);
            if (!dwLinkedList.isEmpty()) {
                dwLinkedList.removeLast();
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    private void procAssociatedTasks(JSONObject dwResponseObj) {
        Gson taskGson = new Gson();
        OrdersResponse dwTasks = taskGson.fromJson(dwResponseObj.toString(), OrdersResponse.class);
        int totRec = dwTasks.pl.tot;

        // Today's associated tasks are saved as transporter data, so no notifications or
        // acknowledgements follow, and there is no next page.
        if (totRec != 0) {
            saveOrders(dwTasks, false, true, false);
        }
        if (!dwLinkedList.isEmpty()) {
            dwLinkedList.removeLast();
        }

    }

    /*Process media response and save images name for order*/
    private void processMediaResponse(JSONObject dwResponseObj) {
        try {
            Gson mediaGson = new Gson();
            OrderMediaResponse orderMediaResponse = mediaGson.fromJson(dwResponseObj.toString(), OrderMediaResponse.class);
            // Only the first image of each media item is kept. The names are joined by
            // Arrays.toString, e.g. [a.jpg, b.jpg], stored in the order's img column and sent to
            // the task detail screen as message 111.
            String[] consigImagesArray = new String[orderMediaResponse.pl.media.length];
            int index = 0;
            for (OrderMediaResponse.Media media : orderMediaResponse.pl.media) {
                consigImagesArray[index] = media.imgs[0];
                index++;
            }
            String orderId = urlReq.getJobId();
            if (orderId != null) {
                ContentValues values = new ContentValues();
                String consigImgs = Arrays.toString(consigImagesArray);
                values.put("img", consigImgs);
                OrderHandler orderHandler = new OrderHandler(ctx);
                orderHandler.updateOrderDataToDB(values, orderId);
                if (TaskDetailActivity.handler != null) {
                    Message msg = TaskDetailActivity.handler.obtainMessage(111);
                    Bundle data = new Bundle();
                    data.putString("consigImgsName", consigImgs);
                    msg.setData(data);
                    TaskDetailActivity.handler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a media item with no images, skips the update, but the request
            // is still popped below.
            e.printStackTrace();
        }

        if (!dwLinkedList.isEmpty())
            dwLinkedList.removeLast();

    }


    /*Process route override confirmation response and pass it to the task details screen*/
    private void processRouteConfirmationResponse(JSONObject dwResponseObj) {
        try {
            // The reply JSON goes to the task detail screen as message 33 when its handler exists;
            // the request is popped either way.
            if (dwResponseObj != null) {
                System.out.println(dwResponseObj.toString());
                if (TaskDetailActivity.handler != null) {
                    Message msg = TaskDetailActivity.handler.obtainMessage(33);
                    Bundle data = new Bundle();
                    data.putString("data", dwResponseObj.toString());
                    msg.setData(data);
                    TaskDetailActivity.handler.sendMessage(msg);
                }
            }
            if (!dwLinkedList.isEmpty())
                dwLinkedList.removeLast();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /*Process nearby route response
     *return either driver lists or transporters list to populate in interim drivers */

    private void processRouteDepotTransporterResponse(JSONObject dwResponseObj) {
        try {
            // The reply JSON goes to the task detail screen as message 32 with isSuccess true; the
            // request is popped either way.
            if (dwResponseObj != null) {
                System.out.println(dwResponseObj.toString());
                if (TaskDetailActivity.handler != null) {
                    Message msg = TaskDetailActivity.handler.obtainMessage(32);
                    Bundle data = new Bundle();
                    data.putString("nearbyRoute", dwResponseObj.toString());
                    data.putBoolean("isSuccess", true);
                    msg.setData(data);
                    TaskDetailActivity.handler.sendMessage(msg);
                }
            }

            if (!dwLinkedList.isEmpty())
                dwLinkedList.removeLast();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }


    private void networkSts() {
        // The UI hears about going online only once, when the flag changes from offline.
        if (!CommonUtil.getInstance().isOnline()) {
            CommonUtil.getInstance().setIsOnline(true);
            new AppMessenger().sendDataToUi(44, "network_status", true);
        }
    }

}
