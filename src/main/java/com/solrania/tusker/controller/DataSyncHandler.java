/*
 * Sends pending sync rows from the local content provider to the server, one HTTP request at a
 * time, through a single shared instance. startSync loads each job type's rows with getSyncData.
 * getSyncData groups the rows into payloads, stamps each row with a request id and marks it
 * transient. procReqInQueue then turns each group into a URLRequest pushed on the head of
 * syncQueueList. Requests are sent from the tail, so they leave in the order they were queued, and
 * the one last sent is held in urlReq. The success and error callbacks use the status and request
 * type to decide whether to delete the rows, run follow-up local updates, drop or keep the
 * request, and send the next one, while firstSyncRecord tells startSync whether the sending chain
 * has stopped and must be restarted.
 */
package com.solrania.tusker.controller;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrania.tusker.database.Projection;
import com.solrania.tusker.database.Schema;
import com.solrania.tusker.messaging.TokenRegister;
import com.solrania.tusker.model.request.SyncRequest;
import com.solrania.tusker.model.response.DeviceRegResponse;
import com.solrania.tusker.model.response.OrderResponse;
import com.solrania.tusker.preference.AnalyticsPreference;
import com.solrania.tusker.preference.FcmPreference;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.wshandler.HTTPConnector;
import com.solrania.tusker.wshandler.Header;
import com.solrania.tusker.wshandler.IResponseHandler;
import com.solrania.tusker.wshandler.ResponseHandlingException;
import com.solrania.tusker.wshandler.S3Handler;
import com.solrania.tusker.wshandler.URLRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSyncHandler implements IResponseHandler {
    private static final String TAG = "DataSyncHandler";
    /**
     * Pending requests. procReqInQueue adds at the head and getUrlReqData sends from the tail, so
     * the tail is the request last sent and the callbacks remove it with removeLast.
     */
    private final LinkedList<URLRequest> syncQueueList = new LinkedList<>();
    /**
     * Stats of the sync run that last started the chain; error() counts network failures (status
     * -1) into it.
     */
    private SyncResult syncResult;
    private Context ctx;
    /**
     * Request last sent, set by startSyncToServer; success and error read its reqId, type, url and
     * data, because the response itself only carries the request id.
     */
    private URLRequest urlReq;
    /**
     * Marks a request with no explicit type; procReqInQueue then leaves the type unset unless a
     * bulk payload mentions priceReceived.
     */
    private static final int DEFAULT_TYPE = -1;
    /**
     * Type given to bulk requests whose grouped payload contains priceReceived; success refreshes
     * ledgers for these.
     */
    private static final int ACCOUNT_TYPE = 100;
    private S3Handler s3Handler;
    /**
     * Records are grouped up to maxPayloadCount per request and sent as an object holding the
     * group under SyncRequest.payload.
     */
    private static final int BULK_TRANSACTION = 0;
    /**
     * One record per request, sent as the bare record object.
     */
    private static final int SINGLE_TRANSACTION = 1;
    /**
     * Largest number of records getSyncData packs into one bulk request.
     */
    private int maxPayloadCount = 5;
    /**
     * True when no request chain is running; startSync begins sending only when it is true, and
     * getUrlReqData on an empty queue, error codes -1 and 503 and the login redirect set it back.
     */
    private boolean firstSyncRecord = true;

    /**
     * Count of 415 responses, static and shared by every request; error() resets it only when it
     * reaches 2, at which point it drops the request.
     */
    private static int REQ_415_ERR = 0;


    private static DataSyncHandler dataSyncHandler = null;

    private HTTPConnector httpConnector;

    private DataSyncHandler(Context context) {
        ctx = context;
        httpConnector = HTTPConnector.getInstance(ctx);
    }

    /**
     * Creates the instance on the first call with that context; later calls return the same
     * instance and ignore their argument.
     */
    public static DataSyncHandler getInstance(Context context) {
        if (dataSyncHandler == null)
            dataSyncHandler = new DataSyncHandler(context);
        return dataSyncHandler;
    }

    //sync data from DB to server
    public void startSync(SyncResult result, int type) {
        try {
            // Type 13 loads only the 13-prefixed jobs, and only when nothing is queued. Any other
            // type first loads the 13-prefixed jobs when the queue is empty, then always loads its
            // own jobs, so new rows can join the queue while a request is in flight.
            if (type == 13) {
                if (syncQueueList != null && syncQueueList.isEmpty())
                    getSyncReqFromDbByType(type);
            } else {
                if (syncQueueList != null && syncQueueList.isEmpty())
                    getSyncReqFromDbByType(13);
                getSyncReqFromDbByType(type);
            }

            // Only the call that finds the chain stopped sends anything; later calls just enqueue,
            // because each callback sends the next request itself. syncResult is also replaced
            // only here.
            if (firstSyncRecord) {
                firstSyncRecord = false;
                getUrlReqData();
                syncResult = result;
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    //call all sync method
    private void getSyncReqFromDbByType(int type) {
        // Job types are enqueued in this order and the queue is first-in first-out, so device
        // registration and the FCM token go out before bid, order and task data.
        regDeviceToServer(type);
        regFcmTokenToServer(type);

        sendBidACKDataToServer(type);
        sendBidUpdateDataToServer(type);
        sendBidUpdateStatusToServer(type);

        sendNewOrderDataToServer(type);
        // Retries stored S3 uploads through S3Handler, outside the request queue and whatever the
        // type.
        sendS3SyncData();

        sendMediaData(type);
        sendOrderDataToServer(type);
        sendOdmToServer(type);
        sendBulkOrderDataToServer(type);
        sendRemarksData(type);
        sendTaskDataToServer(type);
        sendBulkTaskDataToServer(type);
        sendProvAccountDataToServer(type);
        sendAccountProvApproveDataToServer(type);
        sendPckpNtRdyToServer(type);
        sendTrptrNtWrkngToServer(type);
        sendBulkGeoDataToServer(type);
        sendUserUpdateToServer(type);
        sendTaskIntrectionToServer(type);
        sendTaskSetLocationUpdateToServer(type);
        sendDocumentDataToServer(type);
    }

    //send fcm registration request
    private void regFcmTokenToServer(int type) {
        // Tagged 17; success has no branch for this type, so a matching response only deletes its
        // sync rows.
        procReqInQueue(SINGLE_TRANSACTION, 17, getSyncData("fcmToken", type), false);
    }

    //send device registration request
    private void regDeviceToServer(int type) {
        // Tagged 18 so that success stores the returned device id and then registers the FCM
        // token.
        procReqInQueue(SINGLE_TRANSACTION, 18, getSyncData("deviceRegister", type), false);
    }

    //send user update request
    private void sendUserUpdateToServer(int type) {
        procReqInQueue(SINGLE_TRANSACTION, DEFAULT_TYPE, getSyncData("updateSts", type), false);
    }

    //send bulk order request
    private void sendBulkOrderDataToServer(int type) {
        procReqInQueue(SINGLE_TRANSACTION, DEFAULT_TYPE, getSyncData("bulkorder", type), false);
    }
    //send new e-way bill
    private void sendDocumentDataToServer(int type) {
        // Passes true because getSyncData joins each eWayDocuments row's url with the _tusker
        // separator; procReqInQueue splits them back, one per request.
        procReqInQueue(SINGLE_TRANSACTION, DEFAULT_TYPE, getSyncData("eWayDocuments", type), true);
    }

    //sned bulk task create request
    private void sendBulkTaskDataToServer(int type) {
        procReqInQueue(SINGLE_TRANSACTION, DEFAULT_TYPE, getSyncData("bulktask", type), false);
    }

    //send odometer update
    private void sendOdmToServer(int type) {
        procReqInQueue(SINGLE_TRANSACTION, DEFAULT_TYPE, getSyncData("odo", type), false);
    }

    //to dropped not ready for pickup
    private void sendPckpNtRdyToServer(int type) {
        procReqInQueue(SINGLE_TRANSACTION, DEFAULT_TYPE, getSyncData("pckupNtRdy", type), false);
    }

    //send bulk geo location
    private void sendBulkGeoDataToServer(int type) {
        JSONObject jsonObject = getSyncData("geoLoc", type);
        // Skips the call when getSyncData found no rows or failed.
        if (jsonObject != null) {
            procReqInQueue(SINGLE_TRANSACTION, DEFAULT_TYPE, jsonObject, false);
        }
    }

    //to update transporter not working at a particular time
    private void sendTrptrNtWrkngToServer(int type) {
        procReqInQueue(SINGLE_TRANSACTION, DEFAULT_TYPE, getSyncData("trprtNtWrkng", type), false);
    }

    //sync new order
    private void sendNewOrderDataToServer(int type) {
        // Tagged 9 so that success replaces the locally created order with the server's copy.
        procReqInQueue(SINGLE_TRANSACTION, 9, getSyncData("newOrder", type), false);
    }

    //send confirm vendor for sell mode order
    private void sendBidACKDataToServer(int type) {
        // Bulk job: up to maxPayloadCount rows share one request and one reqId, and getSyncData
        // renames each record's keys through changeBulkKey.
        procReqInQueue(BULK_TRANSACTION, DEFAULT_TYPE, getSyncData("updateBid", type), false);
    }

    private void sendBidUpdateDataToServer(int type) {
        // Bulk, but getSyncData keeps these records unchanged and addresses their rows by the
        // jobId column instead of oid; the same applies to updateBidStatus below.
        procReqInQueue(BULK_TRANSACTION, DEFAULT_TYPE, getSyncData("updateBidAmount", type), false);
    }

    private void sendBidUpdateStatusToServer(int type) {
        procReqInQueue(BULK_TRANSACTION, DEFAULT_TYPE, getSyncData("updateBidStatus", type), false);
    }

    private void sendOrderDataToServer(int type) {
        // Bulk with changeBulkKey, so each record's oid addresses its sync row; task below works
        // the same way.
        procReqInQueue(BULK_TRANSACTION, DEFAULT_TYPE, getSyncData("order", type), false);
    }

    private void sendTaskDataToServer(int type) {
        procReqInQueue(BULK_TRANSACTION, DEFAULT_TYPE, getSyncData("task", type), false);
    }

    private void sendProvAccountDataToServer(int type) {
        // Tagged 26 so that success writes the server's id into the provisional account.
        procReqInQueue(SINGLE_TRANSACTION, 26, getSyncData("createProvAcc", type), false);
    }

    private void sendAccountProvApproveDataToServer(int type) {
        // Same tag as account creation; passes true since updProvAcc rows each carry their own
        // url.
        procReqInQueue(SINGLE_TRANSACTION, 26, getSyncData("updProvAcc", type), true);
    }

    private void sendS3SyncData() {
        // The S3Handler is fetched on first use and kept for later runs.
        if (s3Handler == null)
            s3Handler = S3Handler.getS3Handler(ctx);

        s3Handler.retryFailedS3Data();
    }

    private void sendMediaData(int type) {
        // Transaction type -1 matches neither constant, so each request takes the single-record
        // path. Tagged 1, for which success has no branch; bulkmedia urls are joined per row,
        // hence true.
        procReqInQueue(-1, 1, getSyncData("bulkmedia", type), true);
    }

    private void sendTaskIntrectionToServer(int type) {
        procReqInQueue(SINGLE_TRANSACTION, DEFAULT_TYPE, getSyncData("updateMobTaskSts", type), false);
    }

    private void sendTaskSetLocationUpdateToServer(int type) {
        procReqInQueue(SINGLE_TRANSACTION, DEFAULT_TYPE, getSyncData("setLocation", type), false);
    }

    private void sendRemarksData(int type) {
        // Passes true since dropRemarks rows each carry their own url.
        procReqInQueue(SINGLE_TRANSACTION, DEFAULT_TYPE, getSyncData("dropRemarks", type), true);
    }

    //process data based on the transaction type
    private void procReqInQueue(int transactionType, int type, JSONObject json, boolean isConcat) {
        // A null json means getSyncData found no rows for the job or failed, so nothing is queued.
        if (null == json) {
            return;
        }

        try {
            JSONObject payloadObj = null;
            Gson gson = null;
            Type headerType = new TypeToken<Map<String, String>>() {
            }.getType();
            // payload holds one entry per request and reqId one id per request, at matching
            // indexes; i below walks both together.
            JSONArray payload = json.getJSONArray(SyncRequest.payload);
            String method = json.getString("method");
            String urlString = json.getString("url");
            json.remove("method");
            json.remove("url");
            JSONArray reqIds = json.getJSONArray("reqId");
            int length = payload.length();
            String[] url = null;

            // Splitting gives url[i] for payload i. This lines up because, for the four job types
            // that join urls, getSyncData appends one url per row and makes one request per row.
            if (isConcat)
                url = urlString.split("_tusker");

            for (int i = 0; i < length; i++) {
                gson = new Gson();
                // The header map is parsed again on each pass, so the per-request headers added
                // below never carry over to the next request.
                Map<String, String> header = gson.fromJson(json.getString("header"), headerType);

                URLRequest urlReq = new URLRequest();
                header.put("LM_REQ_ID", reqIds.getString(i));
                // LM_DVC_OUT holds the time the request was built, in epoch milliseconds.
                header.put("LM_DVC_OUT", String.valueOf(new Date().getTime()));
                urlReq.setHeaders(header);
                urlReq.setMethod(method);
                if (isConcat)
                    urlReq.setUrl(url[i]);
                else
                    urlReq.setUrl(urlString);
                urlReq.setReqId(reqIds.getString(i));

                // Bulk: data is the group of records, such as five records under
                // SyncRequest.payload. Single: data is the record itself, the only element of its
                // inner array.
                if (transactionType == BULK_TRANSACTION) {
                    payloadObj = new JSONObject();
                    payloadObj.put(SyncRequest.payload, payload.get(i));
                    urlReq.setData(payloadObj);
                } else {
                    JSONArray payloadarray = payload.getJSONArray(i);
                    urlReq.setData(payloadarray.getJSONObject(0));
                }
                // payloadObj is set only on the bulk path, so ACCOUNT_TYPE can apply only to bulk
                // requests. It is a plain substring test on the serialized group.
                if (type != DEFAULT_TYPE)
                    urlReq.setType(type);
                else if (payloadObj != null && payloadObj.toString().contains("priceReceived"))
                    urlReq.setType(ACCOUNT_TYPE);// if it is account else null

                // Added at the head, behind every request already queued.
                addDataToQueue(urlReq);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    //get data from data Table
    private JSONObject getSyncData(String jobType, int type) {
        Cursor cursor = null;
        try {
            ContentResolver resolver = ctx.getContentResolver();
            Uri contentUri;
            // Type 13 queries rows under the path "13" followed by jobType; any other type queries
            // under jobType alone, so which other type is passed does not change the query.
            if (type == 13)
                contentUri = Schema.Sync.CONTENT_URI.buildUpon().appendPath(type + "" + jobType).build();
            else
                contentUri = Schema.Sync.CONTENT_URI.buildUpon().appendPath(String.valueOf(jobType)).build();

            cursor = resolver.query(contentUri,
                    Projection.SYNC_PROJECTION, null, null, null);

            // A missing or empty cursor returns null and the job type is skipped.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                String jobid = null, url = null, header = null, method = null;
                JSONObject jobObj = new JSONObject();
                JSONArray payloads = new JSONArray();
                JSONArray reqIds = new JSONArray();
                JSONArray payloadsArray = new JSONArray();
                ArrayList<ContentProviderOperation> batch = new ArrayList<>();
                // payloadCount is the 1-based position of the current row in the cursor; counter
                // is the position within the group currently open.
                int payloadCount = 1, counter = 1;
                String reqId = CommonUtil.getInstance().getUniqueId();
                do {
                    String payload = cursor.getString(cursor.getColumnIndex("payload"));

                    // header, url and method come from the first row and are shared by every
                    // request of the job. The exception is the four job types below, where each
                    // later row's url is appended after _tusker.
                    if (url == null) {
                        header = cursor.getString(cursor.getColumnIndex("header"));
                        url = cursor.getString(cursor.getColumnIndex("url"));
                        method = cursor.getString(cursor.getColumnIndex("method"));
                    } else if (jobType.equalsIgnoreCase("bulkmedia") || jobType.equalsIgnoreCase("updProvAcc") || jobType.equalsIgnoreCase("eWayDocuments")
                            || jobType.equalsIgnoreCase("dropRemarks"))
                        url = url + "_tusker" + cursor.getString(cursor.getColumnIndex("url"));

                    // The payload column must hold JSON object text; otherwise the catch below
                    // returns null before any row is marked.
                    JSONObject object = new JSONObject(payload);

                    if (jobType.equalsIgnoreCase("bulktask") || jobType.equalsIgnoreCase("newOrder") || jobType.equalsIgnoreCase("bulkorder")
                            || jobType.equalsIgnoreCase("geoLoc") || jobType.equalsIgnoreCase("bulkmedia") || jobType.equalsIgnoreCase("fcmToken")
                            || jobType.equalsIgnoreCase("deviceRegister") || jobType.equalsIgnoreCase("updateSts") || jobType.equalsIgnoreCase("odo")
                            || jobType.equalsIgnoreCase("pckupNtRdy") || jobType.equalsIgnoreCase("trprtNtWrkng") || jobType.equalsIgnoreCase("createProvAcc")
                            || jobType.equalsIgnoreCase("updProvAcc") || jobType.equalsIgnoreCase("updateMobTaskSts") || jobType.equalsIgnoreCase("setLocation")
                            || jobType.equalsIgnoreCase("dropRemarks") || jobType.equalsIgnoreCase("eWayDocuments")) {
                        // one request per record
                        reqId = CommonUtil.getInstance().getUniqueId();
                        payloads.put(object);
                        payloadsArray.put(payloads);
                        // jobid addresses this row's update in the batch below.
                        jobid = cursor.getString(cursor.getColumnIndex("jobId"));
                        reqIds.put(reqId);
                        payloads = new JSONArray();
                    } else {
                        // Bid amount and status records are sent as stored. Other bulk records
                        // have pl and id renamed first, and their oid then becomes the row key.
                        if (jobType.equalsIgnoreCase("updateBidAmount") || jobType.equalsIgnoreCase("updateBidStatus")) {
                            jobid = cursor.getString(cursor.getColumnIndex("jobId"));
                            payloads.put(object);
                        } else {
                            payloads.put(changeBulkKey(object));
                            jobid = object.getString("oid");
                        }
                        // group records into requests of up to maxPayloadCount payloads
                        if (counter == maxPayloadCount) {
                            payloadsArray.put(payloads);
                            payloads = new JSONArray();

                            reqIds.put(reqId);
                            counter = 1;
                        } else {
                            // A final group that is not full is closed when payloadCount reaches
                            // the row count. With 7 rows: rows 1 to 4 only advance counter, row 5
                            // closes a group of five under reqId A, row 6 opens a new group under
                            // reqId B, and row 7 closes it with two records. With exactly 5 rows,
                            // the full-group branch closes the only group.
                            if (counter < maxPayloadCount && payloadCount == cursor.getCount()) {
                                payloadsArray.put(payloads);
                                reqIds.put(reqId);
                            }
                            counter++;
                        }
                        payloadCount++;
                    }

                    // Each row is stamped with the reqId of its request; success and error later
                    // look up or delete the rows by that id.
                    ContentProviderOperation operation =
                            ContentProviderOperation.newUpdate(Schema.Sync.CONTENT_URI.buildUpon().appendPath(jobid).build())
                                    .withValue("status", Schema.Sync.SYNC_JOB_STATUS_TRANSIENT)
                                    .withValue("reqId", reqId).build();
                    batch.add(operation);
                    // Rows after a full group (or a single-row request) take a new reqId.
                    if (counter == 1)
                        reqId = CommonUtil.getInstance().getUniqueId();
                } while (cursor.moveToNext());

                // Result shape: payload as an array of per-request entries, reqId as the parallel
                // id array, plus the shared header, url and method that procReqInQueue reads.
                jobObj.put(SyncRequest.payload, payloadsArray);
                jobObj.put("reqId", reqIds);
                jobObj.put("header", new JSONObject(header));
                jobObj.put("url", url);
                jobObj.put("method", method);

                // All rows are marked in one batch only after the whole cursor has been read; if
                // anything above throws, null is returned and no row is marked.
                ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", batch);

                return jobObj;
            } else
                return null;
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    //rename bulk payload keys for the server
    private JSONObject changeBulkKey(JSONObject payloadobj) {
        // Renames pl to ptchs and id to oid on the same object and returns it. Both keys are read
        // before anything is removed, so if either is missing the object comes back unchanged.
        try {
            JSONArray pl = payloadobj.getJSONArray("pl");
            String oid = payloadobj.getString("id");
            payloadobj.remove("pl");
            payloadobj.remove("id");
            payloadobj.put("ptchs", pl);
            payloadobj.put("oid", oid);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payloadobj;
    }

    /**
     * Handles a response only when its LM_REQ_ID equals the reqId of the request last sent;
     * otherwise nothing is removed and getUrlReqData sends the same tail request again.
     */
    @Override
    public void success(Object body) throws ResponseHandlingException {
        try {


            JSONObject response = (JSONObject) body;

            // Response headers arrive in the body as a TreeMap under header; they are taken out
            // before the body is parsed into the response models.
            TreeMap resHeaders = (TreeMap) response.get("header");
            response.remove("header");

            String resReqId = (String) resHeaders.get("LM_REQ_ID");

            Log.d(TAG, "SERVER SUCCESS: url = " + urlReq.getUrl() + ", reqId = " + resReqId + ", JSON response = " + response.toString());
            if (resReqId.equalsIgnoreCase(urlReq.getReqId())) {
                // delLocCreatedOrder must run before delSucSyncRecord below, because it finds the
                // local order through the sync row stored under 9 plus reqId. The server's order
                // is saved afterwards.
                if (urlReq.getType() != null && urlReq.getType() == 9) {
                    OrderResponse orderResponse = new Gson().fromJson(response.toString(), OrderResponse.class);

                    delLocCreatedOrder(resReqId, orderResponse);
                    OrderHandler oh = new OrderHandler(ctx);
                    oh.saveOrder(orderResponse.pl, true);
                } else if (urlReq.getType() != null && urlReq.getType() == 26) {
                    try {
                        SyncHandler syncHandler = new SyncHandler();
                        // The job id is looked up by reqId before the sync rows are deleted below.
                        String jobId = syncHandler.getSyncJobId(ctx, resReqId);

                        AccountController accountController = new AccountController();
                        String id = response.optJSONObject("pl").optString("id");
                        accountController.updateProvisional(ctx, id, jobId);
                    } catch (Exception e) {
                        Logger.getInstance().error(TAG, e);
                    }
                } else if (urlReq.getType() != null && urlReq.getType() == ACCOUNT_TYPE) {
                    try {
                        ConfigurationHandler configurationHandler = new ConfigurationHandler(ctx);
                        // Ledgers are updated only when the money feature is on. The order ids
                        // tied to reqId are read before the rows are deleted, then an account
                        // download request is queued with sync type 25.
                        if (configurationHandler.isFeatureEnable("money")) {
                            SyncHandler syncHandler = new SyncHandler();
                            HashSet<String> orderIds = syncHandler.getSyncOrderId(ctx, resReqId);
                            if (orderIds != null) {
                                for (String orderId : orderIds) {
                                    AccountController accountController = new AccountController();
                                    accountController.updateLedger(ctx, orderId);
                                }
                            }
                            AccountController accountController = new AccountController();
                            SyncUtils.dataSyncReq(25, accountController.dwAccount(ctx, null));
                        }
                    } catch (Exception e) {
                        Logger.getInstance().error(TAG, e);
                    }

                }
                // On a matching reqId, the rows are deleted first and then the tail request is
                // removed from the queue.
                delSucSyncRecord(resReqId);
                syncQueueList.removeLast();

                // Runs after the rows are deleted: it stores the server's device id, sends the
                // saved FCM token, and requests another sync run.
                if (urlReq.getType() != null && urlReq.getType() == 18) {
                    DeviceRegResponse deviceRegResponse = new Gson().fromJson(response.toString(), DeviceRegResponse.class);
                    FcmPreference.getInstance(ctx).saveStringValue("deviceId", deviceRegResponse.pl.id);

                    String fcm_regid = FcmPreference.getInstance(ctx).getStringValue("fcmToken");

                    TokenRegister tokenRegister = new TokenRegister(ctx);
                    tokenRegister.registerTokenToServer(fcm_regid);

                    SyncUtils.TriggerRefresh();
                }
            }

            // Sends the next request, or ends the chain if the queue is empty.
            getUrlReqData();

            // A response arrived, so a stored offline state is switched back on: the UI gets
            // message 44 and the time is saved for analytics.
            if (!CommonUtil.getInstance().isOnline()) {
                CommonUtil.getInstance().setIsOnline(true);
                new AppMessenger().sendDataToUi(44, "network_status", true);
                AnalyticsPreference.getInstance(ctx).saveInternetStatus("auto on," + DateTimeUtil.getTime(new Date().getTime(), true));
            }

        } catch (Exception e) {
            Logger.getInstance().error(TAG, "success->" + e.toString());
        }
    }

    @Override
    public void error(int statusCode, String errorMessage) {
        Log.d(TAG, "SERVER ERROR: URL: " + urlReq.getUrl() + ", statusCode = " + statusCode + ", message = " + errorMessage);
        // Each status decides whether the tail request is dropped, whether its sync rows are
        // deleted, and whether the next request is sent.
        try {

            JSONObject data = urlReq.getData();

            switch (statusCode) {
                // Network failure: the request stays queued and nothing more is sent. Resetting
                // firstSyncRecord lets the sync run requested here restart the chain. The return
                // skips the error log at the end.
                case -1:
                    syncResult.stats.numIoExceptions++;
                    SyncUtils.TriggerRefresh();
                    firstSyncRecord = true;
                    if (CommonUtil.getInstance().isOnline()) {
                        CommonUtil.getInstance().setIsOnline(false);
                        new AppMessenger().sendDataToUi(44, "network_status", false);
                        AnalyticsPreference.getInstance(ctx).saveInternetStatus("auto off," + DateTimeUtil.getTime(new Date().getTime(), true));
                    }
                    return;
                // The rows are deleted along with the request, so a record the server rejected is
                // not read again.
                case 400:
                    delSucSyncRecord(urlReq.getReqId());
                    syncQueueList.removeLast();
                    getUrlReqData();
                    break;
                // Nothing is dequeued or sent; the request stays at the tail.
                case 401://redirect to login
                    Logger.getInstance().error(TAG, "status-401->redirect to login");
                    sendMsgToRedirectLogin();
                    break;
                // 403, 404, 500 and unlisted codes drop only the in-memory request; its sync rows
                // stay in the table, marked transient.
                case 404:
                    syncQueueList.removeLast();
                    getUrlReqData();
                    break;
                case 403:
                    syncQueueList.removeLast();
                    getUrlReqData();
                    break;
                case 500:
                    syncQueueList.removeLast();
                    getUrlReqData();
                    break;
                // Nothing more is sent now; resetting firstSyncRecord lets the next startSync
                // resend the tail.
                case 503:
                    // request stays in the queue
                    firstSyncRecord = true;
                    break;
                case 415:
                    // With the count at 0, the first two 415s resend the same tail, and the third
                    // drops it and resets the count to 0. A success does not reset the count, so
                    // it can carry over to the next request.
                    if (REQ_415_ERR == 2) {
                        REQ_415_ERR = 0;
                        syncQueueList.removeLast();
                    } else
                        REQ_415_ERR++;
                    getUrlReqData();
                    break;
                default:
                    syncQueueList.removeLast();
                    getUrlReqData();
                    break;
            }
            Logger.getInstance().error(TAG, "error->" + statusCode + "," + errorMessage + "," + data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void error(int statusCode, String errorMessage, Map<String, String> resHeader) {
        // Response headers are ignored; handling is the same as the two-argument form.
        error(statusCode, errorMessage);
    }

    /**
     * Deletes through the sync URI keyed by reqId, the same id getSyncData stamped on every row of
     * the request.
     */
    private void delSucSyncRecord(String reqId) {
        try {
            ArrayList<ContentProviderOperation> operations =
                    new ArrayList<>();
            operations.add(ContentProviderOperation.newDelete(
                    Schema.Sync.CONTENT_URI.buildUpon()
                            .appendPath(String.valueOf(reqId))
                            .build()).build());
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", operations);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    //replace temp id with server's response
    private void delLocCreatedOrder(String reqId, OrderResponse orderResponse) {
        // The sync row under 9 plus reqId gives the local order id (the last row wins). That
        // order's customer, shipper and receiver ids are read and the local order is deleted. Each
        // temporary id starting with new_ then has its user or location row deleted and the server
        // id written through locUserDeduplicationOrderUpdate.
        try {
            ContentResolver resolver = ctx.getContentResolver();
            Cursor cursor = resolver.query(Schema.Sync.CONTENT_URI.buildUpon()
                            .appendPath(String.valueOf(9) + reqId)
                            .build(),
                    Projection.SYNC_PROJECTION, null, null, null);
            String sOrderId = null;

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    sOrderId = cursor.getString(cursor.getColumnIndex("jobId"));
                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();

            cursor = resolver.query(Schema.Orders.CONTENT_URI.buildUpon()
                            .appendPath(sOrderId)
                            .build(),
                    Projection.ORDERS_PROJECTION, null, null, null);

            String sCustomerId = null, sShipperId = null, sReceiverId = null;
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    sCustomerId = cursor.getString(cursor.getColumnIndex("custId"));
                    sShipperId = cursor.getString(cursor.getColumnIndex("shipId"));
                    sReceiverId = cursor.getString(cursor.getColumnIndex("recvId"));
                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();

            ArrayList<ContentProviderOperation> operations =
                    new ArrayList<>();
            operations.add(ContentProviderOperation.newDelete(
                    Schema.Orders.CONTENT_URI.buildUpon()
                            .appendPath(String.valueOf(sOrderId))
                            .build()).build());
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", operations);

            // Customer and shipper share one new_ id, so one user and one location are removed.
            // Example: custId = shipId = new_a and recvId = new_b updates custId, shipId and
            // recvId; with an existing receiver only custId and shipId are updated.
            if (sCustomerId != null && sCustomerId.equalsIgnoreCase(sShipperId) && sCustomerId.startsWith("new_")) {
                Integer tmpRecId = 0;

                //delete temp credentials if same for existing cred
                deleteData(Schema.User.CONTENT_URI.buildUpon()
                        .appendPath(sCustomerId)
                        .build());
                deleteData(Schema.Location.CONTENT_URI.buildUpon()
                        .appendPath(sShipperId)
                        .build());

                if (sReceiverId.startsWith("new_")) {
                    deleteData(Schema.Location.CONTENT_URI.buildUpon()
                            .appendPath(sReceiverId)
                            .build());
                    tmpRecId = 1;
                }
                if (tmpRecId == 0) {
                    //update deduplicated user ids
                    locUserDeduplicationOrderUpdate("custId", sCustomerId, orderResponse.pl.customer.id);
                    locUserDeduplicationOrderUpdate("shipId", sShipperId, orderResponse.pl.shipper.id);
                } else if (tmpRecId == 1) {
                    //update deduplicated user ids
                    locUserDeduplicationOrderUpdate("custId", sCustomerId, orderResponse.pl.customer.id);
                    locUserDeduplicationOrderUpdate("shipId", sShipperId, orderResponse.pl.shipper.id);
                    locUserDeduplicationOrderUpdate("recvId", sReceiverId, orderResponse.pl.receiver.id);
                }
            } else if (sCustomerId != null && sCustomerId.equalsIgnoreCase(sReceiverId) && sCustomerId.startsWith("new_")) {
                Integer tmpRecId = 0;

                //delete temp credentials if same for existing cred
                deleteData(Schema.User.CONTENT_URI.buildUpon()
                        .appendPath(sCustomerId)
                        .build());
                deleteData(Schema.Location.CONTENT_URI.buildUpon()
                        .appendPath(sReceiverId)
                        .build());
                if (sShipperId.startsWith("new_")) {
                    deleteData(Schema.Location.CONTENT_URI.buildUpon()
                            .appendPath(sShipperId)
                            .build());
                    tmpRecId = 1;
                }

                if (tmpRecId == 0) {
                    //update deduplicated user ids
                    locUserDeduplicationOrderUpdate("custId", sCustomerId, orderResponse.pl.customer.id);
                    locUserDeduplicationOrderUpdate("recvId", sReceiverId, orderResponse.pl.receiver.id);
                } else if (tmpRecId == 1) {
                    //update deduplicated user ids
                    locUserDeduplicationOrderUpdate("custId", sCustomerId, orderResponse.pl.customer.id);
                    locUserDeduplicationOrderUpdate("shipId", sShipperId, orderResponse.pl.shipper.id);
                    locUserDeduplicationOrderUpdate("recvId", sReceiverId, orderResponse.pl.receiver.id);
                }
            } else {
                // Ids are handled one by one here; a new_ customer id is removed from both the
                // User and Location tables.
                if (sCustomerId != null && sCustomerId.startsWith("new_")) {
                    deleteData(Schema.User.CONTENT_URI.buildUpon()
                            .appendPath(sCustomerId)
                            .build());

                    deleteData(Schema.Location.CONTENT_URI.buildUpon()
                            .appendPath(sCustomerId)
                            .build());

                    //update deduplicated user ids
                    locUserDeduplicationOrderUpdate("custId", sCustomerId, orderResponse.pl.customer.id);
                }
                if (sShipperId != null && sShipperId.startsWith("new_")) {
                    deleteData(Schema.Location.CONTENT_URI.buildUpon()
                            .appendPath(sShipperId)
                            .build());

                    //update deduplicated user ids
                    locUserDeduplicationOrderUpdate("shipId", sShipperId, orderResponse.pl.shipper.id);
                }
                if (sReceiverId != null && sReceiverId.startsWith("new_")) {
                    deleteData(Schema.Location.CONTENT_URI.buildUpon()
                            .appendPath(sReceiverId)
                            .build());

                    //update deduplicated user ids
                    locUserDeduplicationOrderUpdate("recvId", sReceiverId, orderResponse.pl.receiver.id);
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    //add sync request to list
    private void addDataToQueue(URLRequest urlReq) {
        // The insert runs under a lock on the list; the newest request goes to the head.
        synchronized (syncQueueList) {
            syncQueueList.addFirst(urlReq);
        }
    }

    //start syncing to server
    private void startSyncToServer(URLRequest urlReq) {

        // Stores the request before sending, because the callbacks match responses against urlReq.
        // UI message 106 is sent only when CommonUtil reports no active sync.
        Log.d(TAG, "startSyncToServer: URL: " + urlReq.getUrl());
        try {
            this.urlReq = urlReq;
            if (httpConnector == null)
                httpConnector = HTTPConnector.getInstance(ctx);

            httpConnector.jsonRequest(urlReq, this, false);

            if (!CommonUtil.getInstance().isSyncActive())
                new AppMessenger().sendDataToUi(4, "type", 106);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, "error in startSyncToServer");
        }
    }

    //call next request data in queue
    private void getUrlReqData() {
        // Sends the oldest queued request after Header checks its headers. An empty queue ends the
        // chain: firstSyncRecord is reset and the UI gets message 105.
        if (syncQueueList.size() > 0) {
            URLRequest url = syncQueueList.getLast();
            Header.getInstance().validHeaderCheck(ctx, url);
            startSyncToServer(url);
        } else {
            firstSyncRecord = true;
            new AppMessenger().sendDataToUi(4, "type", 105);
        }
    }

    //delete row based on uri
    private void deleteData(Uri url) {
        // Wraps a single delete of the given URI in a batch; a failure is only logged.
        try {
            ArrayList<ContentProviderOperation> operations =
                    new ArrayList<>();
            operations.add(ContentProviderOperation.newDelete(url)
                    .build());

            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", operations);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    //update user id in order based on new user id generated by server
    private void locUserDeduplicationOrderUpdate(String column, String orderId, String id) {
        // Updates the Orders row addressed by the second argument, setting column to the server
        // id; callers pass the temporary new_ id there.
        try {
            ArrayList<ContentProviderOperation> operations =
                    new ArrayList<>();
            operations.add(ContentProviderOperation.newUpdate(
                    Schema.Orders.CONTENT_URI.buildUpon()
                            .appendPath(orderId)
                            .build())
                    .withValue(column, id)
                    .build());
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", operations);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    private void sendMsgToRedirectLogin() {
        try {
            // Clears the stored expTime first; UI message 99 is sent only when SyncUtils.handler
            // is set.
            LoginPreference.getInstance(ctx).saveStringValue("expTime", null);
            // firstSyncRecord is reset with or without a handler, so the next startSync sends the
            // queued request again.
            firstSyncRecord = true;
            if (SyncUtils.handler != null)
                new AppMessenger().sendDataToUi(4, "type", 99);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }
}
