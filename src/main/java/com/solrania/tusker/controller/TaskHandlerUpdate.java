/*
 * Reads, reshapes and queues changes to delivery tasks kept in the app's local content provider,
 * along with the orders, contacts, documents and sync jobs tied to them. Reads build one Task per
 * task row, fill it from order and contact rows, and pass the list to getSortedTasks, which groups
 * it under TaskHeader rows and a leading TaskHeaderInfo summary for display. Writes go through
 * ContentProviderOperation batches. Changes meant for the server are stored as Sync rows holding
 * payload, header, endpoint, method and a start status, after SyncUtils.registerSyncObserver has
 * been called. One shared instance comes from getTaskHandler and no per-call state is kept in
 * fields, so each method works only on its arguments and the provider. Most methods catch and log
 * their failures and return null, an empty map or a default instead of throwing.
 */
package com.solrania.tusker.controller;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.solrania.tusker.R;
import com.solrania.tusker.database.DataBase;
import com.solrania.tusker.database.Projection;
import com.solrania.tusker.database.Schema;
import com.solrania.tusker.model.request.GeoLocation;
import com.solrania.tusker.model.request.PickupNotRdyReq;
import com.solrania.tusker.model.request.TaskStatusRequest;
import com.solrania.tusker.model.request.TrptrNotWrkgReq;
import com.solrania.tusker.model.response.Locations;
import com.solrania.tusker.model.response.OrdersResponse;
import com.solrania.tusker.model.response.Users;
import com.solrania.tusker.model.sync.TaskSync;
import com.solrania.tusker.model.view.ConfigUnit;
import com.solrania.tusker.model.view.PriceParams;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.model.view.TaskHeader;
import com.solrania.tusker.model.view.TaskHeaderInfo;
import com.solrania.tusker.model.view.TaskTransportersDepo;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.wshandler.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskHandlerUpdate {

    /**
     * Log tag for the Logger and Log calls here, except addTaskHeaderInfo, which logs under its
     * own method name.
     */
    private static final String TAG = "TaskHandler";
    /**
     * Patch paths for the audit-tracked field, the task status field and the audit completion
     * mode. The Java literals hold single backslashes, so the payload value reads \audit\tracked
     * and so on.
     */
    private static final String PATH_AUDIT_TRACKED = "\\audit\\tracked";
    private static final String JSON_PATH_TASK_STATUS = "\\status";
    private static final String JSON_PATH_AUDIT_COMPLETION_MODE = "\\audit\\completionMode";
    /**
     * Keys of each patch object. Every patch built here puts JSON_OP_VALUE under "op", a path
     * under "path" and the new value under "val".
     */
    private static final String JSON_KEY_OP = "op";
    private static final String JSON_KEY_PATH = "path";
    private static final String JSON_KEY_VAL = "val";
    private static final int JSON_OP_VALUE = 3;
    private static final String JSON_VAL_SCAN = "SCAN";
    /**
     * Path of the extra patch that getTaskPatchJsonObj adds when isNearByDel is true.
     */
    private static final String PATH_NEAR_BY_DELIVERY = "\\nearByDelivery";
    /**
     * TASK_OWNER_ID, LOCATION_TASKS and MULT_LOCATION_TASKS are tested as prefixes of the
     * requestType given to getTasksFromDB, so callers can append ids, as in "locTasks_" plus a
     * task id. DISPLAY_TASKS and HIDE_TASKS_PER_LOC are keys of the map that method returns.
     */
    public static final String TASK_OWNER_ID = "ownerId";
    public static final String DISPLAY_TASKS = "DsplTasks";
    public static final String LOCATION_TASKS = "locTasks";
    public static final String MULT_LOCATION_TASKS = "LocsTasks";
    public static final String HIDE_TASKS_PER_LOC = "hideTasksPerLoc";
    /**
     * Shared instance, created by getTaskHandler on its first call. Apart from constants, it is
     * the class's only field.
     */
    private static TaskHandlerUpdate taskHandler;

    /**
     * The first call creates the instance; every later call returns that same object.
     */
    public static TaskHandlerUpdate getTaskHandler() {
        if (taskHandler == null) {
            taskHandler = new TaskHandlerUpdate();
        }
        return taskHandler;
    }

    /**
     * Updates the "task" table row whose id column equals taskId, going straight through DataBase
     * rather than a provider batch. Callers such as updatePairTasks put status and datetime in
     * values. Any exception is logged and swallowed, so a missing row or a bad column gives the
     * caller no signal.
     */
    public void updateTaskDataToDB(Context context, ContentValues values, String taskId) {
        try {
            DataBase.getInstance().update("task", values, "id=?", new String[]{taskId});
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }


    public void updateAllPendingTaskToCancel(Context context) {
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            // The status number is used twice: as the last path segment of the update URI, from
            // which the provider picks the rows, and as the new status value written into them.
            int status = 8;
            operations.add(ContentProviderOperation
                    .newUpdate(Schema.Task.CONTENT_URI.buildUpon().appendPath(String.valueOf(status)).build())
                    .withValue("status", status)
                    .build());
            // A batch holding a single operation. RemoteException and
            // OperationApplicationException are the checked exceptions applyBatch declares, and
            // both are only logged here.
            context.getContentResolver().applyBatch("com.solrania.tusker.provider", operations);
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, e);
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Queues one task patch for the server as a Sync row with jobType "task", PATCH method and
     * start status. The payload is built by getTaskPatchJsonObj, and the header JSON is captured
     * from Header at the moment of queueing. The sync observer is registered before the row is
     * inserted. Failures are logged and the method returns normally, so callers cannot tell
     * whether the job was stored.
     */
    public void addTaskUpdReqToSyncDB(Context context, String path, int taskStatus, String taskId, String geo, String trackedDetails, boolean isNearByDel) {
        try {
            SyncUtils.registerSyncObserver(context);
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            // jobId is the task id itself, so every update queued for one task shares that jobId.
            // The payload is the text form of the patch object: status, the optional audit and
            // near-by entries, geo, id and time.
            operations.add(ContentProviderOperation.newInsert(Schema.Sync.CONTENT_URI)
                    .withValue("jobType", "task")
                    .withValue("jobId", taskId)
                    .withValue("payload", getTaskPatchJsonObj(context, path, taskStatus, taskId, geo, trackedDetails, isNearByDel).toString())
                    .withValue("header", Header.getInstance().addHeader(context, false).toString())
                    .withValue("url", "https://api.example/task-service/bulk/tasks")
                    .withValue("method", "PATCH")
                    .withValue("status", Schema.Sync.SYNC_JOB_STATUS_START)
                    .build());
            context.getContentResolver().applyBatch("com.solrania.tusker.provider", operations);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Queues a prebuilt bulk patch. opsObject is stored unchanged as the payload of a Sync row
     * with jobType "bulktask", PATCH method and a jobId from CommonUtil.getUniqueId. Errors are
     * written with Log rather than Logger.
     */
    public void addBulkTaskUpdReqToSyncDB(Context context, JSONObject opsObject) {
        try {
            SyncUtils.registerSyncObserver(context);
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            operations.add(ContentProviderOperation.newInsert(Schema.Sync.CONTENT_URI)
                    .withValue("jobType", "bulktask")
                    .withValue("jobId", CommonUtil.getInstance().getUniqueId())
                    .withValue("payload", opsObject.toString())
                    .withValue("header", Header.getInstance().addHeader(context, false).toString())
                    .withValue("url", "https://api.example/task-service/bulk/tasks")
                    .withValue("method", "PATCH")
                    .withValue("status", Schema.Sync.SYNC_JOB_STATUS_START)
                    .build());
            context.getContentResolver().applyBatch("com.solrania.tusker.provider", operations);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Answers from the rows the provider returns for a path built from orderId, seqNo minus one,
     * position and isShipmentTask. No rows gives true. When rows exist, a shipment request gives
     * false at once; otherwise the first row with a non-null od_seq below seqNo gives false, and
     * true follows only if no row has one. An exception is logged and gives false.
     */
    public boolean isTaskDoneInOdSeq(final Context context, final String orderId, final int seqNo, final int position, final boolean isShipmentTask) {
        Cursor taskCursor = null;
        try {
            // The path segment is Arrays.toString of four values. orderId "A1", seqNo 3, position
            // 0 and isShipmentTask false give the single segment "[A1, 2, 0, false]". seqNo minus
            // one goes into the path, while the od_seq test below compares against seqNo itself.
            taskCursor = context.getContentResolver().query(
                    Schema.Task.CONTENT_URI.buildUpon().appendPath(Arrays.toString(new String[]{orderId, String.valueOf(seqNo - 1), String.valueOf(position), String.valueOf(isShipmentTask)})).build(), Projection.TASK_PROJECTION, null, null, null);

            if (taskCursor != null && taskCursor.getCount() > 0 && taskCursor.moveToFirst()) {
                if (isShipmentTask) {
                    return false;
                } else {
                    do {
                        // od_seq is read as text and parsed. A non-numeric value throws, is
                        // logged, and makes the method return false.
                        if (!taskCursor.isNull(taskCursor.getColumnIndex("od_seq"))
                                && (Integer.parseInt(taskCursor.getString(taskCursor.getColumnIndex("od_seq"))) < seqNo)) {
                            return false;
                        }
                    } while (taskCursor.moveToNext());

                }
            }
            // Reached with no rows, or when no row had a smaller od_seq; the finally block still
            // closes the cursor before the value is returned.
            return true;
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (taskCursor != null)
                taskCursor.close();
        }
        return false;
    }

    /**
     * Appends one media entry to the "img" JSON array of each task row matched by "taskId" plus
     * taskId, and returns od_id. Each row is read, extended and written back in its own
     * single-operation batch, and od_id is overwritten per row, so the last row's value is
     * returned. With no rows the result is null. An exception, such as img text that is not a JSON
     * array, is logged and stops the loop, leaving whatever od_id was read last.
     */
    public String saveTaskMedia(Context context, String media, String taskId) {
        Cursor cursor = null;
        String orderId = null;
        try {
            cursor = context.getContentResolver().query(Schema.Task.CONTENT_URI.buildUpon().appendPath("taskId" + taskId).build(), Projection.TASK_PROJECTION, null, null, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    JSONArray imgArray;
                    // A null img column starts a new empty array instead of being parsed.
                    if (!cursor.isNull(cursor.getColumnIndex("img"))) {
                        String img;
                        img = cursor.getString(cursor.getColumnIndex("img"));
                        imgArray = new JSONArray(img);
                    } else {
                        imgArray = new JSONArray();
                    }
                    orderId = cursor.getString(cursor.getColumnIndex("od_id"));

                    // JSONArray.put appends, so img ["a.jpg"] with media "b.jpg" is written back
                    // as ["a.jpg","b.jpg"].
                    imgArray.put(media);

                    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                    // The update URI uses the bare taskId as its path segment, while the query
                    // above used the "taskId"-prefixed segment.
                    operations.add(ContentProviderOperation
                            .newUpdate(Schema.Task.CONTENT_URI.buildUpon().appendPath(taskId).build())
                            .withValue("img", imgArray.toString())
                            .build());
                    context.getContentResolver().applyBatch("com.solrania.tusker.provider", operations);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return orderId;
    }

    /**
     * Serializes the PickupNotRdyReq with Gson and queues it as a Sync row of jobType
     * "pckupNtRdy", sent by PUT, with a jobId from CommonUtil.getUniqueId. Serialization runs
     * before the sync observer is registered, so a Gson failure skips both steps and is only
     * logged.
     */
    public void addPckpNtRdyReqToSyncDB(Context context, PickupNotRdyReq tasksList) {
        try {
            String payload = new Gson().toJson(tasksList);
            SyncUtils.registerSyncObserver(context);

            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            operations.add(ContentProviderOperation.newInsert(Schema.Sync.CONTENT_URI)
                    .withValue("jobType", "pckupNtRdy")
                    .withValue("jobId", CommonUtil.getInstance().getUniqueId())
                    .withValue("payload", payload)
                    .withValue("header", Header.getInstance().addHeader(context, false).toString())
                    .withValue("url", "https://api.example/task-service/tasks/reschedule")
                    .withValue("method", "PUT")
                    .withValue("status", Schema.Sync.SYNC_JOB_STATUS_START)
                    .build());
            context.getContentResolver().applyBatch("com.solrania.tusker.provider", operations);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Queues the TrptrNotWrkgReq as a PUT Sync row of jobType "trprtNtWrkng". Its jobId is read
     * from oid.pl.ownr.o_id, so a request whose pl or ownr is null throws there; the error is
     * logged and nothing is queued, although the sync observer is already registered by then.
     */
    public void addTrptrNotWrkngTodayReqToSyncDB(Context context, TrptrNotWrkgReq oid) {
        try {
            String payload = new Gson().toJson(oid);
            SyncUtils.registerSyncObserver(context);

            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            operations.add(ContentProviderOperation.newInsert(Schema.Sync.CONTENT_URI)
                    .withValue("jobType", "trprtNtWrkng")
                    .withValue("jobId", oid.pl.ownr.o_id)
                    .withValue("payload", payload)
                    .withValue("header", Header.getInstance().addHeader(context, false).toString())
                    .withValue("url", "https://api.example/task-service/contracts/schedules")
                    .withValue("method", "PUT")
                    .withValue("status", Schema.Sync.SYNC_JOB_STATUS_START)
                    .build());
            context.getContentResolver().applyBatch("com.solrania.tusker.provider", operations);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Sets status 6 and the current time on each task row found under "prId" plus prId. Rows are
     * written one at a time through updateTaskDataToDB, which logs and swallows its own errors, so
     * one failed row does not stop the others and nothing is rolled back.
     */
    public void updatePairTasks(Context context, String prId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Schema.Task.CONTENT_URI.buildUpon().appendPath("prId" + prId).build(), Projection.TASK_PROJECTION, null, null, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String taskId = cursor.getString(cursor.getColumnIndex("id"));

                    ContentValues values = new ContentValues();
                    values.put("status", 6);
                    // datetime holds epoch milliseconds. addTaskFromCursor later parses this
                    // column back with Long.valueOf into the task completion time.
                    values.put("datetime", new Date().getTime());

                    //update status in task dB
                    updateTaskDataToDB(context, values, taskId);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Looks for the partner of taskId among rows that share the pair id. The first row whose
     * status is not 6, 8 or 12 and whose id differs from taskId, ignoring case, is returned at
     * once. If no row qualifies, the id of the last row read is returned, and that row can be
     * taskId itself or one with a skipped status. Example: taskId "T1" with rows T1 (status 1) and
     * T2 (status 8) returns "T2". With no rows the result is null.
     */
    public String getPairTaskId(Context context, String taskId, String pairId) {
        Cursor cursor = null;
        String pairTaskId = null;
        try {
            cursor = context.getContentResolver().query(Schema.Task.CONTENT_URI.buildUpon().appendPath("prId" + pairId).build(), Projection.TASK_PROJECTION, null, null, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String taskID = cursor.getString(cursor.getColumnIndex("id"));
                    pairTaskId = taskID;
                    int taskStatus = cursor.getInt(cursor.getColumnIndex("status"));

                    if (taskStatus == 6
                            || taskStatus == 8
                            || taskStatus == 12
                            || taskId.equalsIgnoreCase(taskID))
                        continue;
                    else
                        return pairTaskId;

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return pairTaskId;
    }

    /**
     * Returns the id of the task row matched by "imageId" plus imageId. The loop overwrites the
     * value on each row, so with several rows the last id wins, and with none the result is null.
     */
    public String getTaskId(Context context, String imageId) {
        Cursor cursor = null;
        String taskId = null;
        try {
            cursor = context.getContentResolver().query(Schema.Task.CONTENT_URI.buildUpon().appendPath("imageId" + imageId).build(), Projection.TASK_PROJECTION, null, null, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    taskId = cursor.getString(cursor.getColumnIndex("id"));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return taskId;
    }

    /**
     * Returns the id and status, as text, of the first of the order's task rows whose acts array
     * has an entry with typ equal to shipType. If no row matches, the pair from the last row read
     * is returned, and null when there are no rows. Acts text of length one or less is skipped;
     * "[]" is still parsed but has no entries.
     */
    public String[] getShipOrRecvTask(Context context, String orderId, int shipType) {
        Cursor cursor = null;
        String[] taskIdStatus = null;
        try {
            cursor = context.getContentResolver()
                    .query(Schema.Task.CONTENT_URI
                            .buildUpon().appendPath("orderId" + orderId).build(), Projection.TASK_PROJECTION, null, null, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {

                    String tId = cursor.getString(cursor.getColumnIndex("id"));
                    String status = String.valueOf(cursor.getInt(cursor.getColumnIndex("status")));
                    taskIdStatus = new String[]{tId, status};

                    String acts = cursor.getString(cursor.getColumnIndex("acts"));
                    if (acts != null && acts.length() > 1) {
                        JSONArray actsArray = new JSONArray(acts);
                        int jsonLength = actsArray.length();

                        for (int j = 0; j < jsonLength; j++) {
                            // optJSONObject gives null for an element that is not an object. The
                            // optInt call then throws, the exception is logged, and the pair of
                            // the current row becomes the result.
                            JSONObject type = actsArray.optJSONObject(j);
                            if (type.optInt("typ") == shipType) {
                                return taskIdStatus;
                            }
                        }
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return taskIdStatus;
    }

    /**
     * Picks the task URI from requestType. Null, or a locTasks or LocsTasks prefix, selects
     * segment -3 when taskListType is 4 and -1 otherwise. An ownerId prefix is used whole as the
     * segment. Anything else is sent as "taskId" plus the value. Example: "locTasks_T7" with
     * taskListType 1 queries segment -1; the T7 part is used only later, by getSortedTasks.
     */
    private Cursor getTasksCursor(final Context context, final String requestType, int taskListType) {
        Uri uri;
        ContentResolver cr = context.getContentResolver();
        if (requestType == null
                || requestType.startsWith(LOCATION_TASKS)
                || requestType.startsWith(MULT_LOCATION_TASKS)) {
            int locId;

            if (taskListType == 4) {
                locId = -3;
            } else {
                locId = -1;
            }

            uri = Schema.Task.CONTENT_URI
                    .buildUpon()
                    .appendPath(String.valueOf(locId))
                    .build();
        } else if (requestType != null
                && requestType.startsWith(TASK_OWNER_ID)) {
            uri = Schema.Task.CONTENT_URI.buildUpon().appendPath(requestType).build();
        } else {
            uri = Schema.Task.CONTENT_URI
                    .buildUpon()
                    .appendPath("taskId" + requestType)
                    .build();
        }
        return cr.query(uri, Projection.TASK_PROJECTION, null, null, null);
    }

    /**
     * @param context     Context
     * @param requestType Task request string, See value below
     *                    1. _id - if you want task details of particular task ID
     *                    2. locTasks_[taskId] if you want the tasks following a particular task
     *                    3. ownerId if you only want task of owner
     *                    4. <null> if you want all tasks
     * @return HashMap with the tasks to display and, for grouped requests, the tasks per header
     */
    public HashMap getTasksFromDB(Context context, String requestType, int taskListType) {
        // Builds a Task for each cursor row, leaves out the rows the filter below excludes, and
        // passes the rest to getSortedTasks with every ship, receive, location and customer id
        // seen. The result is empty when no row is read, when none survives the filter, or when an
        // exception is thrown in this loop. Ids are collected for every row, filtered ones
        // included, so the later lookups fetch their data too.
        HashMap taskMap = new HashMap();
        HashSet locIds = new HashSet();
        HashSet userIDs = new HashSet();
        ArrayList<Task> tasksList = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = getTasksCursor(context, requestType, taskListType);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Task task = new Task();

                    //add task data into POJO from Cursor object
                    addTaskFromCursor(context, cursor, task);

                    //add order data into model view pojo
                    addOrderDataFromCursor(context, task);

                    //prepare location id map
                    locIds.add(task.getShipId());
                    // A HashSet, so a repeated id is stored once, and a null id from a task
                    // without order data becomes a single null entry.
                    locIds.add(task.getRecvId());
                    locIds.add(task.getLocId());

                    //prepare user id map
                    userIDs.add(task.getOrderPlacedId());

                    // hide pickup tasks of the transporter and franchisee owners
                    if (task.getOwnrId() != null) {
                        // A task with an owner is left out when it is a type 2 task of owner type
                        // 4 whose owner matches the stored "transPotrId", a type 2 task of owner
                        // type 8 whose owner matches "franchiseeId", or, for list type 4, a task
                        // whose acts text is shorter than two characters. addTaskFromCursor stores
                        // a missing acts as "", so the length test catches that case. The label
                        // changes below run for skipped tasks as well.
                        if ((task.getTaskUserType() == 4 && task.getType() == 2) &&
                                task.getOwnrId().equalsIgnoreCase(LoginPreference.getInstance(context).getStringValue("transPotrId")) ||
                                ((task.getTaskUserType() == 8 && task.getType() == 2) &&
                                        task.getOwnrId().equalsIgnoreCase(LoginPreference.getInstance(context).getStringValue("franchiseeId"))) ||
                                (taskListType == 4 && (task.getActs() == null || !(task.getActs() == null) && !(task.getActs().length() >= 2)))) {
                            // skipped
                        } else
                            tasksList.add(task);

                        // These changes run after the task was added to the list, but the list
                        // holds the same object, so the new label and type still reach
                        // getSortedTasks.
                        if ((task.getTaskUserType() == 8 && task.getType() == 4) &&
                                task.getOwnrId().equalsIgnoreCase(
                                LoginPreference.getInstance(context).getStringValue("franchiseeId"))) {
                            //replace reach depot after task done
                            task.setTaskLbl(context.getString(R.string.reached_depot).toUpperCase());
                        }

                        if ((task.getTaskUserType() == 4 && task.getType() == 4) &&
                                task.getOwnrId().equalsIgnoreCase(LoginPreference.getInstance(context).getStringValue("transPotrId"))) {
                            task.setTaskLbl(context.getString(R.string.out_for_delivery).toUpperCase());
                            // Changed after the filter above, so the filter saw type 4, while
                            // getSortedTasks, getAmount and the header counts see type 2.
                            task.setType(2);
                        }

                        // Tested after the label changes above, so an owner-type-4 task with o_sts
                        // 21 or 6 gets the walk-in label even if it was just given the
                        // out-for-delivery label.
                        if (task.getoSts() == 21 && task.getTaskUserType() == 4) {
                            task.setTaskLbl(context.getString(R.string.receiver_walk_in));
                        }

                        if (task.getoSts() == 6 && task.getTaskUserType() == 4) {
                            task.setTaskLbl(context.getString(R.string.shipper_walk_in));
                        }
                    } else {
                        // ownrId is set only by addContact, so a task whose o_id is null, or has
                        // no contact row, ends up here. It is logged and never shown.
                        String message = "owner id error: " + "\norder no: " + task.getRefNo() + ", " + task.getTaskId();
                        Logger.getInstance().error(TAG, message);
                    }
                } while (cursor.moveToNext());
                // getSortedTasks is skipped for an empty list, leaving the empty map created at
                // the start.
                if (!tasksList.isEmpty()) {
                    taskMap = getSortedTasks(context, locIds, userIDs, tasksList, requestType, taskListType);
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return taskMap;
    }

    /**
     * Copies the task row into task. Nullable columns are tested with isNull before reading, so
     * unset values keep the Task defaults. The plan time text is built from p_start and p_end,
     * falling back to est and ect. An exception stops the copying at that point and is logged; the
     * caller still uses the partly filled task.
     */
    private void addTaskFromCursor(final Context context, final Cursor cursor, final Task task) {
        try {
            task.setType(cursor.getInt(cursor.getColumnIndex("type")));
            task.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            task.setValue(cursor.getFloat(cursor.getColumnIndex("val")));
            task.setTaskId(cursor.getString(cursor.getColumnIndex("id")));
            task.setOd_seq(cursor.getInt(cursor.getColumnIndex("od_seq")));
            task.setOw_seq(cursor.getLong(cursor.getColumnIndex("ow_seq")));
            task.setLocId(cursor.getString(cursor.getColumnIndex("locId")));
            task.setOrderId(cursor.getString(cursor.getColumnIndex("od_id")));
            task.setEct(cursor.getLong(cursor.getColumnIndex("ect")));
            if (!cursor.isNull(cursor.getColumnIndex("rfidSwipe"))) {
                task.setRfIdSwipe(cursor.getString(cursor.getColumnIndex("rfidSwipe")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("inst"))) {
                task.setInst(cursor.getString(cursor.getColumnIndex("inst")).trim());
            }

            if (!cursor.isNull(cursor.getColumnIndex("est"))) {
                task.setEst(cursor.getLong(cursor.getColumnIndex("est")));
            }

            // A null or empty acts column is stored as "" rather than null, so later length checks
            // always see a string.
            String acts = cursor.getString(cursor.getColumnIndex("acts"));
            if (acts != null && acts.length() > 0) {
                task.setActs(acts);
            } else {
                task.setActs("");
            }

            // The contact lookup is what sets the owner id, type, name and phone. With a null o_id
            // none of them is set, and getTasksFromDB logs the task as an owner id error.
            if (!cursor.isNull(cursor.getColumnIndex("o_id"))) {
                String o_id = cursor.getString(cursor.getColumnIndex("o_id"));
                addContact(context, o_id, task);
            }

            // The time unit is read from configuration for every row. A unit name of "12",
            // compared ignoring case, selects the 12-hour pattern with an AM/PM marker; any other
            // name selects 24-hour.
            String unit = new ConfigurationHandler(context).getUnit("units", "time").getName();

            String timFrmt;
            if (unit != null && unit.equalsIgnoreCase("12")) {
                task.setTwelveHourUnit(true);
                timFrmt = "hh:mm a";
            } else {
                task.setTwelveHourUnit(false);
                timFrmt = "HH:mm";
            }

            String stTime = "";
            String endTime = "";
            String date = "";
            // The start text prefers p_start over est. The est fallback is taken only when the
            // p_start column is null, not when it holds 0.
            if (!cursor.isNull(cursor.getColumnIndex("p_start"))) {
                task.setpStart(cursor.getLong(cursor.getColumnIndex("p_start")));
                stTime = DateTimeUtil.getDate(task.getpStart(), timFrmt);
            } else if (!cursor.isNull(cursor.getColumnIndex("est"))) {
                task.setEst(cursor.getLong(cursor.getColumnIndex("est")));
                stTime = DateTimeUtil.getDate(task.getEst(), timFrmt);
            }

            // The date part comes from the same column as the end time, so a task that starts one
            // day and ends the next shows the end day.
            if (!cursor.isNull(cursor.getColumnIndex("p_end"))) {
                task.setpEnd(cursor.getLong(cursor.getColumnIndex("p_end")));
                endTime = DateTimeUtil.getDate(task.getpEnd(), timFrmt);
                date = DateTimeUtil.getDate(task.getpEnd(), "yyyy-MM-dd");
            } else if (!cursor.isNull(cursor.getColumnIndex("ect"))) {
                task.setEct(cursor.getLong(cursor.getColumnIndex("ect")));
                endTime = DateTimeUtil.getDate(task.getEct(), timFrmt);
                date = DateTimeUtil.getDate(task.getEct(), "yyyy-MM-dd");
            }

            // The text is date, a space, start, " - ", end. With none of p_start, est, p_end or
            // ect set, only a space followed by " - " remains.
            task.setTaskPlanTime(date + " " + stTime + " - " + endTime);

            if (!cursor.isNull(cursor.getColumnIndex("s_type"))) {
                task.setsType(cursor.getInt(cursor.getColumnIndex("s_type")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("o_sts"))) {
                task.setoSts(cursor.getInt(cursor.getColumnIndex("o_sts")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("pr_id"))) {
                task.setPrId(cursor.getString(cursor.getColumnIndex("pr_id")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("ts_typ"))) {
                task.setTsTyp(cursor.getInt(cursor.getColumnIndex("ts_typ")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("intr_type"))) {
                task.setIntrectionType(cursor.getInt(cursor.getColumnIndex("intr_type")));
            }

            // Only 1 marks the task actionable. Any other number marks it not actionable, and a
            // null column leaves the Task default.
            if (!cursor.isNull(cursor.getColumnIndex("actionable"))) {
                int isAct = cursor.getInt(cursor.getColumnIndex("actionable"));
                if (isAct == 1)
                    task.setTaskActionable(true);
                else
                    task.setTaskActionable(false);
            }

            if (!cursor.isNull(cursor.getColumnIndex("ow_ty"))) {
                task.setTaskUserType(cursor.getInt(cursor.getColumnIndex("ow_ty")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("barcodeNo"))) {
                task.setBarcodeNoScan(cursor.getString(cursor.getColumnIndex("barcodeNo")));
            }

            // datetime is read as text and parsed with Long.valueOf. A non-numeric value is caught
            // by the inner try, so only the completion time is lost, and an empty string is
            // ignored.
            if (!cursor.isNull(cursor.getColumnIndex("datetime"))) {
                try {
                    String _dateTime = cursor.getString(cursor.getColumnIndex("datetime"));
                    if (_dateTime != null && !_dateTime.equalsIgnoreCase("")) {
                        task.setTaskCompTime(Long.valueOf(_dateTime));
                    }
                } catch (Exception e) {
                    Logger.getInstance().error(TAG, e);
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /*contact*/

    private void addContact(final Context context, final String id, final Task task) {
        // Fills owner id, owner type, first name and mobile from the first contact row under the
        // given id. With no row the task keeps none of these. The boolean overload further down
        // does the same job for TaskHeader.
        Cursor cursor = null;
        try {
            Uri uri = Schema.TaskContact.CONTENT_URI.buildUpon().appendPath(id).build();
            cursor = context.getContentResolver().query(uri, Projection.TASK_CONTACT_PROJECTION, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                task.setOwnrId(cursor.getString(cursor.getColumnIndex("id")));
                task.setOwnrType(cursor.getInt(cursor.getColumnIndex("type")));
                task.setName(cursor.getString(cursor.getColumnIndex("f_name")));
                task.setPhNo(cursor.getString(cursor.getColumnIndex("mobile")));
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * addOrderDataFromCursor passes task.getOrderId() as taskId, and that value becomes the path
     * segment of the order URI queried with TASK_ORDERS_PROJECTION.
     */
    private Cursor getOrderCursor(final Context context, final String taskId) {
        Uri uri = Schema.Orders.CONTENT_URI
                .buildUpon()
                .appendPath(taskId)
                .build();
        return context.getContentResolver().query(uri, Projection.TASK_ORDERS_PROJECTION, null, null, null);
    }

    /**
     * Copies order columns into task: the ids later used for location and user lookups, items,
     * prices, taxes, tags and documents. Every row under the order path is copied in turn, so with
     * several rows the last one's values win. Text columns such as val_dcl, pr_init, disc and dist
     * are parsed with Double.parseDouble. Bad text throws; it is logged and ends the copying for
     * that task.
     */
    private void addOrderDataFromCursor(final Context context, final Task task) {
        Cursor cursor = null;
        try {
            cursor = getOrderCursor(context, task.getOrderId());
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    task.setRecvId(cursor.getString(cursor.getColumnIndex("recvId")));
                    task.setShipId(cursor.getString(cursor.getColumnIndex("shipId")));
                    task.setOrderPlacedId(cursor.getString(cursor.getColumnIndex("custId")));
                    task.seteta(cursor.getLong(cursor.getColumnIndex("o_dt")));
                    task.setRefNo(cursor.getString(cursor.getColumnIndex("ref_no")));

                    if (!cursor.isNull(cursor.getColumnIndex("invc_tok")))
                        task.setInvoiceToken(cursor.getString(cursor.getColumnIndex("invc_tok")));

                    // Items
                    task.setItemsDeclare(cursor.getInt(cursor.getColumnIndex("it_dcl")));

                    if (!cursor.isNull(cursor.getColumnIndex("it_act")))
                        task.setItemsActual(cursor.getInt(cursor.getColumnIndex("it_act")));

                    if (!cursor.isNull(cursor.getColumnIndex("it_lg")))
                        task.setItemsLarge(cursor.getInt(cursor.getColumnIndex("it_lg")));

                    if (!cursor.isNull(cursor.getColumnIndex("it_sm")))
                        task.setItemSmall(cursor.getInt(cursor.getColumnIndex("it_sm")));


                    if (!cursor.isNull(cursor.getColumnIndex("val_dcl")))
                        task.setValueDeclr(Double.parseDouble(cursor.getString(cursor.getColumnIndex("val_dcl"))));

                    task.setWeight(cursor.getString(cursor.getColumnIndex("wt_dcl")));

                    task.setPriceEstemtd(cursor.getString(cursor.getColumnIndex("pr_est")));

                    if (!cursor.isNull(cursor.getColumnIndex("pr_act")))
                        task.setPriceActual(cursor.getString(cursor.getColumnIndex("pr_act")));

                    if (!cursor.isNull(cursor.getColumnIndex("pr_rcv")))
                        task.setPriceRecv(cursor.getString(cursor.getColumnIndex("pr_rcv")));

                    // Category
                    if (!cursor.isNull(cursor.getColumnIndex("cat")))
                        task.setCat(cursor.getInt(cursor.getColumnIndex("cat")));

                    task.setPriceVolSurcharge(cursor.getInt(cursor.getColumnIndex("pr_v_sur")));
                    task.setPriceTimeSurcharge(cursor.getInt(cursor.getColumnIndex("pr_t_sur")));

                    if (!cursor.isNull(cursor.getColumnIndex("img")))
                        task.setConsgImage(cursor.getString(cursor.getColumnIndex("img")));

                    // wt_act is copied only when it is non-empty, so an empty string leaves the
                    // task's actual weight as it was.
                    String wtActual = cursor.getString(cursor.getColumnIndex("wt_act"));
                    if (wtActual != null && wtActual.length() > 0)
                        task.setActWeight(cursor.getString(cursor.getColumnIndex("wt_act")));


                    // Relies on the type already set by addTaskFromCursor, which runs first. Type
                    // 2 takes the shipper id as customer id and any other type the receiver id.
                    // The type change made later in getTasksFromDB does not affect this.
                    if (task.getType() == 2) {
                        if (!cursor.isNull(cursor.getColumnIndex("shipId")))
                            task.setCustId(cursor.getString(cursor.getColumnIndex("shipId")));
                    } else {
                        if (!cursor.isNull(cursor.getColumnIndex("recvId")))
                            task.setCustId(cursor.getString(cursor.getColumnIndex("recvId")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("pr_init")))
                        task.setPriceInit(Double.parseDouble(cursor.getString(cursor.getColumnIndex("pr_init"))));

                    if (!cursor.isNull(cursor.getColumnIndex("disc")))
                        task.setDiscount(Double.parseDouble(cursor.getString(cursor.getColumnIndex("disc"))));

                    if (!cursor.isNull(cursor.getColumnIndex("d_ver")))
                        task.setDiscntVrsn(cursor.getString(cursor.getColumnIndex("d_ver")));

                    if (!cursor.isNull(cursor.getColumnIndex("discCoupon")))
                        task.setDiscntCoupon(cursor.getString(cursor.getColumnIndex("discCoupon")));

                    if (!cursor.isNull(cursor.getColumnIndex("dist")))
                        task.setDistance(Double.parseDouble(cursor.getString(cursor.getColumnIndex("dist"))));

                    if (!cursor.isNull(cursor.getColumnIndex("rfid")))
                        task.setRfId(cursor.getString(cursor.getColumnIndex("rfid")));

                    if (!cursor.isNull(cursor.getColumnIndex("end")))
                        task.setPickupEndTime(cursor.getLong(cursor.getColumnIndex("end")));

                    if (!cursor.isNull(cursor.getColumnIndex("s_pay")))
                        task.setShipperPay(cursor.getInt(cursor.getColumnIndex("s_pay")));

                    if (!cursor.isNull(cursor.getColumnIndex("vol")))
                        task.setVol(cursor.getString(cursor.getColumnIndex("vol")));

                    // pck equal to 1 sets the flag true and any other non-null value sets it
                    // false; a null column leaves it unchanged. pr_fx below differs: a null column
                    // there also sets false.
                    if (!cursor.isNull(cursor.getColumnIndex("pck")))
                        if (cursor.getInt(cursor.getColumnIndex("pck")) == 1) {
                            task.setPec(true);
                        } else {
                            task.setPec(false);
                        }

                    if (!cursor.isNull(cursor.getColumnIndex("sec")))
                        task.setSec(cursor.getString(cursor.getColumnIndex("sec")));

                    task.setTax(cursor.getDouble(cursor.getColumnIndex("tax")));
                    task.setTaxCGST(cursor.getDouble(cursor.getColumnIndex("taxCGST")));
                    task.setTaxSGST(cursor.getDouble(cursor.getColumnIndex("taxSGST")));
                    task.setTaxIGST(cursor.getDouble(cursor.getColumnIndex("taxIGST")));
                    task.setPriceFinal(cursor.getDouble(cursor.getColumnIndex("pr_f")));
                    task.setLabourCharge(cursor.getDouble(cursor.getColumnIndex("lb_ch")));

                    task.setVolWeight(cursor.getDouble(cursor.getColumnIndex("vol_wght")));
                    task.setSur(cursor.getDouble(cursor.getColumnIndex("sur")));

                    if (!cursor.isNull(cursor.getColumnIndex("pr_fx")))
                        if (cursor.getInt(cursor.getColumnIndex("pr_fx")) == 1)
                            task.setPrFix(true);
                        else
                            task.setPrFix(false);
                    else
                        task.setPrFix(false);

                    task.setPriceFtr(cursor.getDouble(cursor.getColumnIndex("pr_ftr")));
                    task.setPriceBillType(cursor.getInt(cursor.getColumnIndex("pr_ty")));

                    if (!cursor.isNull(cursor.getColumnIndex("documents")))
                        task.setOrderDocument(cursor.getString(cursor.getColumnIndex("documents")));

                    // price params.
                    OrdersResponse.Params params = OrdersResponse.Params.fromJSONString(cursor.getString(cursor.getColumnIndex("price_params")));

                    task.setPriceParams(new PriceParams(params));

                    task.setOrderStatus(cursor.getInt(cursor.getColumnIndex("status")));

                    task.setBarcodeNumber(cursor.getString(cursor.getColumnIndex("barcode")));

                    if (!cursor.isNull(cursor.getColumnIndex("desc")))
                        task.setOrderDesc(cursor.getString(cursor.getColumnIndex("desc")));

                    // Category tags are a JSON array parsed with Gson and joined with ", ",
                    // skipping null entries. Tags named Dry, null and Fragile give "Dry, Fragile".
                    if (!cursor.isNull(cursor.getColumnIndex("catTags"))) {
                        String catTags = cursor.getString(cursor.getColumnIndex("catTags"));
                        OrdersResponse.CategoryTags[] ts = new Gson().fromJson(catTags, OrdersResponse.CategoryTags[].class);

                        String categoryTagName = "";
                        for (OrdersResponse.CategoryTags t : ts) {
                            if (t != null)
                                categoryTagName = categoryTagName.equalsIgnoreCase("") ? t.name : categoryTagName + ", " + t.name;
                        }
                        task.setCategoryTags(categoryTagName);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Turns the filtered tasks into the display list. It sorts tasksList with the Task ordering,
     * fetches location and user data once, then walks the tasks in one of two modes. Grouped
     * requests (LocsTasks or ownerId prefix) split consecutive tasks by key and type into
     * TaskHeader groups with totals, and end with a TaskHeaderInfo summary at index 0. Other
     * requests give a flat list of one header followed by the tasks of a single run. The list is
     * stored under DsplTasks.
     */
    private HashMap getSortedTasks(final Context context, final HashSet locIds, final HashSet userIds, final ArrayList tasksList, final String requestType, int taskListType) {
        StringBuilder stringBuilder = new StringBuilder();
        HashMap map = new HashMap();
        ArrayList taskList = new ArrayList();
        HashMap<String, ArrayList<Task>> locationWiseTasks = new HashMap<>();

        TaskHeaderInfo headerInfo = new TaskHeaderInfo();
        boolean isDepotView = false;
        int size = tasksList.size();
        String requestedType = null;
        try {
            // "locTasks_T7" splits into ["locTasks", "T7"], so requestedType becomes "T7". A task
            // id that itself contains "_" splits into more than two parts and leaves requestedType
            // null, so no task is skipped.
            if (requestType != null && requestType.startsWith(LOCATION_TASKS)) {
                String[] str = requestType.split("_");
                if (str.length == 2) {
                    //separate requested tasks to pass.
                    requestedType = str[1];
                }
            }

            String currentOwnrId = null;
            String currentTaskHeaderId = null;

            // Both branches sort the same way; the test only sets isDepotView. That flag changes
            // the grouping key in getLocId, the amount rules in getAmount and the final re-sort.
            // Requests containing ownerId never get depot view.
            if (LoginPreference.getInstance(context).getBoolValue("depotView") && (requestType == null || !requestType.contains(TASK_OWNER_ID))) {
                Collections.sort(tasksList);
                isDepotView = true;
            } else {

                Collections.sort(tasksList);
            }

            LocationHandler locationHandler = new LocationHandler(context);

            // Locations and users are fetched in one call each for all collected ids, not per
            // task.
            HashMap<String, Locations.LocationData> resultMap = locationHandler.getLocation(locIds);
            HashMap<String, Users.UserData> usrResultMap = locationHandler.getUser(userIds);

            // The price flag and the weight and currency units are read once and copied into every
            // task in the loop.
            boolean isPriceFeatureEnable = new ConfigurationHandler(context).isFeatureEnable("prc");

            ConfigUnit weightUnit = new ConfigurationHandler(context).getUnit("units", "weight");
            ConfigUnit currencyUnit = new ConfigurationHandler(context).getUnit("units", "currency");
            int totUnactTask = 0;
            int totLoc = 0;
            int totDrop = 0, totPickup = 0, drop = 0, pickups = 0, itemCount = 0;
            long totWeight = 0;
            float totAmt = 0;
            TaskHeader taskHeader = null;
            long firstOwnrTaskTime = 0;
            boolean isTaskSelected = false;

            for (int i = 0; i < size; i++) {
                //Gets every task
                Task task = (Task) tasksList.get(i);

                //add more data
                task.setPriceEnable(isPriceFeatureEnable);
                task.setWeightUnit(weightUnit);
                task.setCurrencyUnit(currencyUnit);

                //add location values
                addLocations(resultMap, usrResultMap, task);


                //tasks grouped per location or per owner
                if (requestType != null && (requestType.startsWith(MULT_LOCATION_TASKS) || requestType.startsWith(TASK_OWNER_ID))) {
                    // The first task always opens the first group: a new header with a fresh id,
                    // an empty task list under that id, and totLoc set to one. It then takes the
                    // same-group branch below, because its key equals currentOwnrId as long as
                    // that key is not null.
                    if (i == 0) {
                        //creates new task single entry for each location as header
                        taskHeader = new TaskHeader();
                        currentTaskHeaderId = CommonUtil.getInstance().getUniqueId();
                        taskHeader.setHeaderId(currentTaskHeaderId);
                        taskList.add(taskHeader);
                        currentOwnrId = getLocId(task, isDepotView);
                        locationWiseTasks.put(currentTaskHeaderId, new ArrayList<Task>());
                        headerInfo = new TaskHeaderInfo();
                        totLoc = 1;
                    }

                    // A group continues only while both the key and the type match the previous
                    // task. Example: sorted tasks A (type 2, owner X), B (type 4, owner X) and C
                    // (type 2, owner Y) form three groups, since B changes type and C changes
                    // owner.
                    String taskOwnerId = getLocId(task, isDepotView);
                    boolean isDiffTaskTypes = false;

                    if (i > 0 && ((Task) tasksList.get(i - 1)).getType() != task.getType())
                        isDiffTaskTypes = true;

                    if (currentOwnrId != null && currentOwnrId.equalsIgnoreCase(taskOwnerId) && !isDiffTaskTypes) {
                        //same group, add task to current header
                        itemCount = itemCount + task.getItemSmall() + task.getItemsLarge();
                        // Each weight is truncated to a whole number before summing, so 1.6 and
                        // 2.7 add up to 3, not 4. getAllWeight must be numeric text; otherwise
                        // parseDouble throws and the whole method returns an empty map.
                        totWeight = totWeight + (long) Double.parseDouble(task.getAllWeight()); //for bulk update two digit weight unit
                        if (task.getType() == 2)
                            pickups = pickups + 1;
                        else
                            drop = drop + 1;

                        // In depot view the header start time is the earliest start among the
                        // group's tasks, tracked by getFirstTaskTimeOfOwner.
                        if (isDepotView)
                            firstOwnrTaskTime = getFirstTaskTimeOfOwner(firstOwnrTaskTime, task);

                        totAmt = getAmount(task, totAmt, isDepotView);
                        addTaskToLocGroup(locationWiseTasks, currentTaskHeaderId, task);

                        // The last group is closed here because no later task will reach the close
                        // branch. The last ref number is appended without the ", " that the other
                        // entries get.
                        if (i == size - 1) {
                            totPickup = totPickup + pickups;
                            totDrop = totDrop + drop;
                            stringBuilder.append(task.getRefNo());
                            if (!task.isTaskActionable())
                                totUnactTask = totUnactTask + 1;

                            addTaskHeaderInfo(taskHeader,
                                    task,
                                    currentTaskHeaderId,
                                    pickups,
                                    drop,
                                    totWeight,
                                    itemCount,
                                    stringBuilder.toString(),
                                    totAmt,
                                    isDepotView,
                                    isPriceFeatureEnable,
                                    totUnactTask,
                                    firstOwnrTaskTime);

                            headerInfo.setTotLocation(totLoc);
                            headerInfo.setTotPickup(totPickup);
                            headerInfo.setTotDrop(totDrop);
                            // The summary goes in front of every header once the last task is
                            // handled, with totals that include the final group. For the A, B, C
                            // example it shows 3 locations, 2 type-2 tasks and 1 other task.
                            taskList.add(0, headerInfo);
                        } else {
                            stringBuilder.append(task.getRefNo() + ", ");
                            if (!task.isTaskActionable())
                                totUnactTask = totUnactTask + 1;
                        }
                        continue;
                    }

                    //closes the previous group
                    Task previousTask = (Task) tasksList.get(i - 1);
                    // Reached when the key or the type changes; the group built so far is closed
                    // with the previous task's data. For type 2 and 4 groups the orders text ends
                    // with ", ", and substring drops those two characters. A previous task of type
                    // 12, 14, 10 or 99 gets no header summary here.
                    String orders = stringBuilder.toString();
                    if (previousTask.getType() != 12
                            && previousTask.getType() != 14 && previousTask.getType() != 10
                            && previousTask.getType() != 99) {
                        addTaskHeaderInfo(taskHeader, previousTask, currentTaskHeaderId, pickups, drop, totWeight, itemCount, orders.substring(0, orders.length() - 2), totAmt, isDepotView, isPriceFeatureEnable, totUnactTask, firstOwnrTaskTime);
                    }

                    // The new key is taken for every task type, so a break task at owner X
                    // followed by a type 2 task at X still starts a new group, because the types
                    // differ.
                    currentOwnrId = getLocId(task, isDepotView);
                    // The closed group's counts go into the running totals before the per-group
                    // counters are reset, and totLoc counts the new group; the break types below
                    // subtract it again.
                    totPickup = totPickup + pickups;
                    totDrop = totDrop + drop;
                    totLoc = totLoc + 1;
                    stringBuilder = new StringBuilder();

                    // Only types 2 and 4 start a normal group, with fresh counters seeded from
                    // this task. Every other type takes the branch below, which builds or extends
                    // a fixed-name header instead.
                    if (task.getType() == 2 || task.getType() == 4) {
                        if (task.getType() == 2) {
                            pickups = 1;
                            drop = 0;
                        } else {
                            pickups = 0;
                            drop = 1;
                        }
                        totAmt = getAmount(task, 0, isDepotView);
                        itemCount = task.getItemSmall() + task.getItemsLarge();
                        totWeight = (long) Double.parseDouble(task.getAllWeight()); //for bulk update two digit weight unit
                        // Here the start time is tracked only for owner type 4, while the
                        // same-group branch tracks it only in depot view.
                        if (task.getTaskUserType() == 4)
                            firstOwnrTaskTime = getFirstTaskTimeOfOwner(0, task);
                        else
                            firstOwnrTaskTime = 0;

                        taskHeader = new TaskHeader();
                        currentTaskHeaderId = CommonUtil.getInstance().getUniqueId();

                        taskHeader.setHeaderId(currentTaskHeaderId);
                        taskList.add(taskHeader);
                        addTaskToLocGroup(locationWiseTasks, currentTaskHeaderId, task);

                        if (i == size - 1) {
                            totPickup = totPickup + pickups;
                            totDrop = totDrop + drop;
                            stringBuilder.append(task.getRefNo());
                            // totUnactTask restarts at 1 or 0 so that it counts this first task of
                            // the new group; the closed group's count is dropped.
                            if (!task.isTaskActionable()) {
                                totUnactTask = 1;
                            } else
                                totUnactTask = 0;

                            addTaskHeaderInfo(taskHeader,
                                    task,
                                    currentTaskHeaderId,
                                    pickups,
                                    drop,
                                    totWeight,
                                    itemCount,
                                    stringBuilder.toString(),
                                    totAmt,
                                    isDepotView,
                                    isPriceFeatureEnable,
                                    totUnactTask,
                                    firstOwnrTaskTime);

                            headerInfo.setTotLocation(totLoc);
                            headerInfo.setTotPickup(totPickup);
                            headerInfo.setTotDrop(totDrop);
                            taskList.add(0, headerInfo);
                        } else {
                            stringBuilder.append(task.getRefNo() + ", ");

                            if (!task.isTaskActionable()) {
                                totUnactTask = 1;
                            } else
                                totUnactTask = 0;
                        }

                    } else {
                        // Type 12 opens its own header, named "Hold" when ts_typ is 40 and "Lunch"
                        // otherwise, starting at p_start or est, and does not count as a location.
                        if (task.getType() == 12) {
                            totLoc = totLoc - 1;
                            taskHeader = new TaskHeader();
                            currentTaskHeaderId = CommonUtil.getInstance().getUniqueId();
                            taskHeader.setHeaderId(currentTaskHeaderId);
                            if (task.getpStart() != 0)
                                taskHeader.setEst(task.getpStart());
                            else
                                taskHeader.setEst(task.getEst());
                            taskHeader.setType(task.getTsTyp());
                            if (task.getTsTyp() == 40)
                                taskHeader.setName("Hold");
                            else
                                taskHeader.setName("Lunch");
                            taskHeader.setType(task.getTsTyp());
                            taskList.add(taskHeader);
                            addTaskToLocGroup(locationWiseTasks, currentTaskHeaderId, task);
                        } else if (task.getType() == 14) {
                            // A type 14 right after a type 12 opens no header: it sets the end
                            // time and stay id on the type 12 header. A type 14 on its own opens a
                            // Hold or Lunch header with both start and end times. In both cases it
                            // does not count as a location.
                            if (previousTask.getType() != 12) {
                                taskHeader = new TaskHeader();
                                currentTaskHeaderId = CommonUtil.getInstance().getUniqueId();
                                taskHeader.setHeaderId(currentTaskHeaderId);
                                if (task.getpStart() != 0)
                                    taskHeader.setEst(task.getpStart());
                                else
                                    taskHeader.setEst(task.getEst());

                                if (task.getpEnd() != 0)
                                    taskHeader.setEct(task.getpEnd());
                                else
                                    taskHeader.setEct(task.getEct());

                                taskHeader.setType(task.getTsTyp());
                                if (task.getTsTyp() == 40)
                                    taskHeader.setName("Hold");
                                else
                                    taskHeader.setName("Lunch");

                                totLoc = totLoc - 1;
                                taskHeader.setType(task.getTsTyp());
                                taskList.add(taskHeader);
                                addTaskToLocGroup(locationWiseTasks, currentTaskHeaderId, task);
                            } else {
                                if (task.getpEnd() != 0) {
                                    taskHeader.setEct(task.getpEnd());
                                } else {
                                    taskHeader.setEct(task.getEct());
                                }
                                taskHeader.setStayId(task.getTaskId());
                                totLoc = totLoc - 1;
                            }

                        } else if (task.getType() == 10) {
                            // Type 10 opens a header named "Home" when ts_typ is 0 and "Depot"
                            // otherwise, with only a start time, and does not count as a location.
                            taskHeader = new TaskHeader();
                            currentTaskHeaderId = CommonUtil.getInstance().getUniqueId();
                            taskHeader.setHeaderId(currentTaskHeaderId);
                            if (task.getpStart() != 0)
                                taskHeader.setEst(task.getpStart());
                            else
                                taskHeader.setEst(task.getEst());

                            if (task.getTsTyp() == 0)
                                taskHeader.setName("Home");
                            else
                                taskHeader.setName("Depot");

                            totLoc = totLoc - 1;
                            taskHeader.setType(task.getTsTyp());
                            taskList.add(taskHeader);
                            addTaskToLocGroup(locationWiseTasks, currentTaskHeaderId, task);
                        } else if (task.getType() == 99) {
                            // Type 99 gets no header and is not listed; it only cancels the
                            // location count added above.
                            totLoc = totLoc - 1;
                        }

                        // If the list ends on one of these types, the summary is still added at
                        // index 0.
                        if (i == size - 1) {
                            headerInfo.setTotLocation(totLoc);
                            headerInfo.setTotPickup(totPickup);
                            headerInfo.setTotDrop(totDrop);
                            taskList.add(0, headerInfo);
                        }

                        // The counters are zeroed so that the next normal group starts from
                        // nothing; stringBuilder was already replaced above.
                        totWeight = 0;
                        firstOwnrTaskTime = 0;
                        itemCount = 0;
                        drop = 0;
                        pickups = 0;
                        totAmt = 0;
                        totUnactTask = 0;
                    }
                } else {
                    // Any non-null requestType that is neither grouped nor locTasks, such as a
                    // task id, returns only the first sorted task, with no header.
                    if (requestType != null && !requestType.startsWith(LOCATION_TASKS)) {
                        taskList.add(tasksList.get(i));
                        break;
                    }

                    //skip tasks up to and including the requested task
                    if (requestedType != null) {
                        // For a locTasks request that names a task, every task up to and including
                        // that one is skipped. Clearing requestedType afterwards ends the checks
                        // for the rest of the loop. If the id is never found, every task is
                        // skipped.
                        if (requestedType.equalsIgnoreCase(task.getTaskId())) {
                            isTaskSelected = true;
                            continue;
                        }
                        if (!isTaskSelected)
                            continue;
                        requestedType = null;
                    }

                    // The header is created for the first task kept, which after skipping may not
                    // be at index 0, hence the emptiness test. That task's location id becomes the
                    // run's key.
                    if (i == 0 || taskList.isEmpty()) {
                        taskHeader = new TaskHeader();
                        currentTaskHeaderId = CommonUtil.getInstance().getUniqueId();
                        taskHeader.setHeaderId(currentTaskHeaderId);
                        taskList.add(taskHeader);
                        currentOwnrId = task.getLocId();
                    }
                    boolean mark = false;

                    // mark flags a change of type from the previous sorted task, unless both share
                    // a non-zero ts_typ. Types 12 and 14 that both have ts_typ 40 stay in one run,
                    // while a type change with ts_typ 0 always sets mark.
                    if (i > 0 && ((Task) tasksList.get(i - 1)).getType() != task.getType() && (((Task) tasksList.get(i - 1)).getTsTyp() != task.getTsTyp() || task.getTsTyp() == 0))
                        mark = true;

                    // A task joins the run when its location matches the key and mark is false.
                    // When the key is null, a task also joins if its own location is null, even
                    // with mark set.
                    if ((currentOwnrId == null || currentOwnrId.equalsIgnoreCase(task.getLocId()))
                            && ((currentOwnrId == null && task.getLocId() == null) || !mark)) {
                        itemCount = itemCount + task.getItemSmall() + task.getItemsLarge();
                        if (task.getType() == 2)
                            pickups = pickups + 1;
                        else
                            drop = drop + 1;
                        taskList.add(task);

                        // For locTasks requests the run stops at the first task whose type is not
                        // 2 or 4. A type 12 stays and the loop goes on; a type 14 stays but the
                        // header is removed. Any other type ends the list, dropping the header
                        // when the list holds only the header and this task.
                        if (requestType != null && requestType.startsWith(LOCATION_TASKS) && task.getType() != 2 && task.getType() != 4) {
                            if (task.getType() == 12) {
                                continue;
                            }
                            if (task.getType() == 14) {
                                taskList.remove(0);
                                break;
                            }
                            if (taskList.size() <= 2)
                                taskList.remove(0);
                            break;
                        }

                        // Empty weight text is skipped here. In locTasks requests, only tasks of
                        // types 2 and 4 get this far, because the other types left above.
                        if (task.getAllWeight() != null && task.getAllWeight().length() > 0)
                            totWeight = totWeight + (long) Double.parseDouble(task.getAllWeight()); //for bulk update two digit weight unit

                        // At the end of the list the header is filled from this last task. For
                        // locTasks, a list holding only the header and one task loses its header.
                        if (i == size - 1) {
                            addTaskHeaderInfos(taskHeader, task, currentTaskHeaderId, pickups, drop, requestType, totWeight, itemCount, isPriceFeatureEnable);
                            if (requestType != null && (requestType.startsWith(LOCATION_TASKS))) {
                                if (taskList.size() <= 2)
                                    taskList.remove(0);
                                break;
                            }
                        }
                    } else {
                        Task previousTask = (Task) (tasksList.get(i - 1));
                        // The run ended at a location or type change. For locTasks the header
                        // takes the previous task's data, a list of just header and one task loses
                        // its header, and the loop stops.
                        if (requestType != null && (requestType.startsWith(LOCATION_TASKS))) {
                            addTaskHeaderInfos(taskHeader, previousTask, currentTaskHeaderId, pickups, drop, requestType, totWeight, itemCount, isPriceFeatureEnable);
                            if (taskList.size() <= 2)
                                taskList.remove(0);
                            break;
                        }
                    }
                }
            }

            // In depot view or for list type 4, the entries after the summary are sorted again by
            // their own ordering, and the summary is put back at index 0. Lists that do not start
            // with a TaskHeaderInfo keep their order.
            if ((isDepotView || taskListType == 4) && taskList.get(0) instanceof TaskHeaderInfo) {
                TaskHeaderInfo headerInfo1 = (TaskHeaderInfo) taskList.get(0);
                taskList.remove(0);
                Collections.sort(taskList);
                taskList.add(0, headerInfo1);
            }

            //add all tasks
            map.put(DISPLAY_TASKS, taskList);
            // hideTasksPerLoc is added only when requestType equals LocsTasks, ignoring case, or
            // starts with ownerId.
            if (requestType != null && (requestType.equalsIgnoreCase(MULT_LOCATION_TASKS) || requestType.startsWith(TASK_OWNER_ID))) {
                map.put(HIDE_TASKS_PER_LOC, locationWiseTasks);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        return map;
    }

    /**
     * Grouping key for getSortedTasks: the owner id in depot view; otherwise the location id for
     * owner type 8 and the owner id for every other type.
     */
    private String getLocId(Task task, boolean isDepotView) {
        if (isDepotView)
            return task.getOwnrId();

        if (task.getTaskUserType() == 8) {
            return task.getLocId();
        } else
            return task.getOwnrId();
    }

    /**
     * Adds the task's actual price to totAmt when its status, sequence, payer flag and type fit
     * the view's rules, and otherwise returns totAmt unchanged. In depot view, o_sts 9, 6, or 15
     * with od_seq 3 count type 2 tasks with s_pay 1, and o_sts 18, or 12 with od_seq 2, count type
     * 4 tasks with s_pay 0. Outside depot view, o_sts 6 with s_pay 1 and o_sts 21 with s_pay 0
     * count for any type. Example: 100 plus a counted "250.5" gives 350.5.
     */
    private float getAmount(final Task task, float totAmt, final boolean isDepotView) {
        if (isDepotView) {
            if (task.getoSts() == 9 ||
                    task.getoSts() == 6 ||
                    (task.getoSts() == 15 && task.getOd_seq() == 3)
                    ) {
                if (task.getShipperPay() == 1 && task.getType() == 2)
                    totAmt = totAmt + Float.parseFloat(task.getPriceActual());
            } else if (task.getoSts() == 18 ||
                    (task.getoSts() == 12 && task.getOd_seq() == 2)) {
                if (task.getShipperPay() == 0 && task.getType() == 4)
                    totAmt = totAmt + Float.parseFloat(task.getPriceActual());
            }
        } else if (task.getoSts() == 6) {
            if (task.getShipperPay() == 1)
                totAmt = totAmt + Float.parseFloat(task.getPriceActual());
        } else if (task.getoSts() == 21) {
            if (task.getShipperPay() == 0)
                totAmt = totAmt + Float.parseFloat(task.getPriceActual());
        }
        return totAmt;
    }

    /**
     * Returns the earlier of the running time and this task's start, where the start is p_start
     * when non-zero and est otherwise, and a running value of 0 means none is set yet. Example:
     * from 0, a task with est 1000 gives 1000, and a next task with p_start 900 gives 900.
     */
    private long getFirstTaskTimeOfOwner(long firstOwnrTaskTime, final Task task) {
        if (firstOwnrTaskTime == 0) {
            if (task.getpStart() != 0)
                firstOwnrTaskTime = task.getpStart();
            else
                firstOwnrTaskTime = task.getEst();
        } else {
            long tempFirstOwnrTaskTime;
            if (task.getpStart() != 0)
                tempFirstOwnrTaskTime = task.getpStart();
            else
                tempFirstOwnrTaskTime = task.getEst();

            if (firstOwnrTaskTime > tempFirstOwnrTaskTime)
                firstOwnrTaskTime = tempFirstOwnrTaskTime;
        }
        return firstOwnrTaskTime;
    }

    /**
     * Attaches details for the task's own location, receiver and shipper from the prefetched
     * location map, then the ordering customer's name and mobile from the user map. An id with no
     * map entry just skips that part. The location map may be null, in which case the three
     * location setters are skipped.
     */
    private void addLocations(final HashMap locsResultMap, final HashMap<String, Users.UserData> userResultMap, final Task task) {
        if (locsResultMap != null) {
            setTaskLocation(task, (Locations.LocationData) locsResultMap.get(task.getLocId()));
            setReceiverLocation(task, (Locations.LocationData) locsResultMap.get(task.getRecvId()));
            setShipperLocation(task, (Locations.LocationData) locsResultMap.get(task.getShipId()));
        }
        setCustomerLocation(task, userResultMap.get(task.getOrderPlacedId()));
    }

    /**
     * Fills address, pin, city, locality, description, coordinates and place id from the task's
     * own location. Name and phones come from the location contact only when the task's owner id
     * is null or empty.
     */
    private void setTaskLocation(final Task task, final Locations.LocationData locResult) {
        // set address
        if (locResult != null) {
            task.setAddressLine1(locResult.address.location + ", " + locResult.address.addressLine1);
            task.setPin(locResult.address.pin);

            if (task.getOwnrId() == null || task.getOwnrId().equalsIgnoreCase("")) {
                task.setPhNo(locResult.contact.primaryMobile);
                task.setName(locResult.contact.firstName);
                task.setAltPhNo(locResult.contact.primaryAlternateNo);
            }

            // City and locality pass through toFirstLtrUprCase, while the first address line above
            // is built from the raw location text.
            task.setCity(CommonUtil.getInstance().toFirstLtrUprCase(locResult.address.city));
            task.setLocality(CommonUtil.getInstance().toFirstLtrUprCase(locResult.address.location));
            task.setDesc(locResult.description);
            if (locResult.geo != null) {
                task.setLat(locResult.geo.latitude);
                task.setLongitude(locResult.geo.lng);
                task.setGeoSource(locResult.geo.source);
            }

            task.setPlcId(locResult.address.placeId);
        }
    }

    private void setReceiverLocation(final Task task, final Locations.LocationData locResult) {
        if (locResult != null) {
            task.setRecvName(locResult.contact.firstName);
            task.setRecvPhNo(locResult.contact.primaryMobile);
            if (locResult.address.landmark != null && !locResult.address.landmark.equalsIgnoreCase("")) {
                task.setRecvAdd(locResult.address.location + " " + locResult.address.addressLine1 + ", " + locResult.address.landmark + ", " + locResult.address.city + "- " + locResult.address.pin);
            } else {
                task.setRecvAdd(locResult.address.location + " " + locResult.address.addressLine1 + ", " + locResult.address.city + "- " + locResult.address.pin);
            }
            task.setRecvCity(locResult.address.city);
            task.setRecvState(locResult.address.state);
            task.setRecvPin(locResult.address.pin);
        }
    }

    /**
     * Same layout as the receiver text but with a comma after the location, so the same example
     * gives "Park, 12 Road, Town- 100001".
     */
    private void setShipperLocation(final Task task, final Locations.LocationData locResult) {
        if (locResult != null) {
            task.setShipPin(locResult.address.pin);
            task.setShipPhNo(locResult.contact.primaryMobile);
            if (locResult.address.landmark != null && !locResult.address.landmark.equalsIgnoreCase("")) {
                task.setShipAdd(locResult.address.location + ", " + locResult.address.addressLine1 + ", " + locResult.address.landmark + ", " + locResult.address.city + "- " + locResult.address.pin);
            } else {
                task.setShipAdd(locResult.address.location + ", " + locResult.address.addressLine1 + ", " + locResult.address.city + "- " + locResult.address.pin);
            }
            task.setShipCity(locResult.address.city);
            task.setShipState(locResult.address.state);
            task.setShipName(locResult.contact.firstName);
        }
    }

    /**
     * Copies the ordering customer's first name and primary mobile when the user lookup found an
     * entry.
     */
    private void setCustomerLocation(final Task task, final Users.UserData userResult) {
        if (userResult != null) {
            task.setOrderFstName(userResult.cntct.f_name);
            task.setOrderMobileNo(userResult.cntct.p_mob);
        }
    }

    /**
     * Builds the single-task patch payload. The "pl" array always starts with an entry setting
     * path to taskStatus. An audit-tracked entry follows when taskCompletedBy is non-null, and a
     * near-by-delivery entry with value true when isNearByDel is set; then come optional geo, the
     * id and the current time. Example: path "\status", status 4, no tracking, false and no geo
     * give {"pl":[{"op":3,"path":"\\status","val":4}],"id":...,"time":...}.
     */
    private JSONObject getTaskPatchJsonObj(Context context, String path, int taskStatus, String oId, String geoJson, String taskCompletedBy, boolean isNearByDel) {
        JSONObject jsonObject = new JSONObject(), op;
        JSONArray ptchsArr = new JSONArray();
        JSONObject pathVal = new JSONObject();
        try {
            pathVal.put(JSON_KEY_OP, JSON_OP_VALUE);
            pathVal.put(JSON_KEY_PATH, path); // for task status
            pathVal.put(JSON_KEY_VAL, taskStatus);
            ptchsArr.put(pathVal);

            if (taskCompletedBy != null) {
                op = new JSONObject();
                op.put(JSON_KEY_OP, JSON_OP_VALUE);
                op.put(JSON_KEY_PATH, PATH_AUDIT_TRACKED);
                op.put(JSON_KEY_VAL, taskCompletedBy);
                ptchsArr.put(op);
            }
            if (isNearByDel) {
                op = new JSONObject();
                op.put(JSON_KEY_OP, JSON_OP_VALUE);
                op.put(JSON_KEY_PATH, PATH_NEAR_BY_DELIVERY);
                op.put(JSON_KEY_VAL, isNearByDel);
                ptchsArr.put(op);
            }

            jsonObject.put("pl", ptchsArr);

            if (geoJson != null)
                jsonObject.put("geo", new JSONObject(geoJson));

            jsonObject.put("id", oId);
            jsonObject.put("time", DateTimeUtil.getTime(context));
        } catch (Exception e) {
            Logger.getInstance().error(TAG, "getTaskPatchJsonObj" + e);
            // geoJson must be valid JSON text. On any exception only the first patch object is
            // returned, so the queued payload holds the status change but no pl wrapper, id or
            // time.
            return pathVal;
        }

        return jsonObject;
    }


    /*
    ************* Bulk task completion of same orderid ***************************** */
    public JSONArray getBulkTaskData(final Context context, JSONArray arController, String oid, String taskCompletedBy, String completionMode) {
        // Appends one entry for order oid to arController and returns that same array. The entry's
        // "ptchs" array always sets the status path to 4, adds an audit-tracked entry when
        // taskCompletedBy is non-null and a completion-mode entry when completionMode is
        // non-empty, and the entry also carries the current time and the oid. The entry is
        // appended only at the end, so an exception leaves the array without it.
        try {
            JSONObject jObjController = new JSONObject();
            //patches json array
            JSONArray jArrayPatch = new JSONArray();

            JSONObject jObjPatch = new JSONObject();
            jObjPatch.put(JSON_KEY_OP, JSON_OP_VALUE);
            jObjPatch.put(JSON_KEY_PATH, JSON_PATH_TASK_STATUS);
            jObjPatch.put(JSON_KEY_VAL, 4);

            jArrayPatch.put(jObjPatch);

            if (taskCompletedBy != null) {
                jObjPatch = new JSONObject();
                jObjPatch.put(JSON_KEY_OP, JSON_OP_VALUE);
                jObjPatch.put(JSON_KEY_PATH, PATH_AUDIT_TRACKED);
                jObjPatch.put(JSON_KEY_VAL, taskCompletedBy);

                jArrayPatch.put(jObjPatch);
            }
            if(completionMode!=null && !completionMode.equalsIgnoreCase("")) {
                jObjPatch = new JSONObject();
                jObjPatch.put(JSON_KEY_OP, JSON_OP_VALUE);
                jObjPatch.put(JSON_KEY_PATH, JSON_PATH_AUDIT_COMPLETION_MODE);
                jObjPatch.put(JSON_KEY_VAL, JSON_VAL_SCAN);

                jArrayPatch.put(jObjPatch);
            }
            jObjController.put("ptchs", jArrayPatch);

            jObjController.put("time", DateTimeUtil.getTime(context));
            jObjController.put("oid", oid);
            arController.put(jObjController);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }

        return arController;
    }


    /**
     * Appends task to the list kept under the header id, creating the list on first use. For an
     * existing list the put after adding stores the same list object again.
     */
    private void addTaskToLocGroup(HashMap<String, ArrayList<Task>> locationWiseTasks, String currentTaskHeaderId, Task task) {
        //final task associated to current
        if (locationWiseTasks.containsKey(currentTaskHeaderId)) {
            ArrayList<Task> eachTaskInfo = (ArrayList) locationWiseTasks.get(currentTaskHeaderId);
            eachTaskInfo.add(task);
            locationWiseTasks.put(currentTaskHeaderId, eachTaskInfo);
        } else {
            ArrayList<Task> eachTaskInfo = new ArrayList();
            eachTaskInfo.add(task);
            locationWiseTasks.put(currentTaskHeaderId, eachTaskInfo);
        }
    }

    /**
     * Fills a grouped header from the group's last task and the totals gathered by getSortedTasks:
     * counts, weight, packages, amount, location text, coordinates, label and status. The end time
     * prefers p_end. The start time is firstOwnrTaskTime for owner type 4, otherwise p_start or
     * est. Coordinates are copied only for owner types other than 8 and only when the latitude is
     * not 0.
     */
    private void addTaskHeaderInfo(TaskHeader taskHeader, Task task, String currentTaskHeaderId, int pickups, int drop, long totWeight, int itemCount, String orders, float totAmt, boolean isDepotView, boolean isPriceFeatureEnable, int totUnactTask, long firstOwnrTaskTime) {
        try {
            taskHeader.setTotDrop(drop);
            taskHeader.setTotPickup(pickups);
            taskHeader.setLocation(task.getLocality() + ", " + task.getCity());
            taskHeader.setLocName(task.getName());
            taskHeader.setTime(task.getEct());
            taskHeader.setLocAdd(task.getAddressLine1());
            taskHeader.setLocId(task.getOwnrId());
            taskHeader.setHeaderId(currentTaskHeaderId);
            taskHeader.setTotPkg(itemCount);
            taskHeader.setTotWeight(totWeight);
            taskHeader.setName(task.getName());
            taskHeader.setAddress(task.getAddressLine1() + "," + task.getLocality());

            if (task.getpEnd() != 0) {
                taskHeader.setEct(task.getpEnd());
            } else
                taskHeader.setEct(task.getEct());

            if (task.getTaskUserType() == 4) {
                taskHeader.setEst(firstOwnrTaskTime);
            } else {
                if (task.getpStart() != 0)
                    taskHeader.setEst(task.getpStart());
                else
                    taskHeader.setEst(task.getEst());
            }

            taskHeader.setOrderNos(orders);
            taskHeader.setAmount(totAmt);

            if (task.getTaskUserType() != 8) {
                if (task.getLat() != 0) {
                    taskHeader.setLatitude(task.getLat());
                    taskHeader.setLongitude(task.getLongitude());
                }
            }

            taskHeader.setType(task.getType());
            taskHeader.setPriceEnable(isPriceFeatureEnable);

            // Unactionable state is 0 when no task is unactionable, 2 when all are and 1 when some
            // are, with the task count taken from the comma-separated order numbers. Example:
            // orders "R1, R2, R3" with totUnactTask 3 give 2, and with 1 give 1.
            if (orders != null && orders.length() > 0) {
                String[] refArray = orders.split(",");
                if (refArray != null && refArray.length > 0) {
                    if (totUnactTask == 0) taskHeader.setTotUnActionableTask(0);
                    else if (totUnactTask == refArray.length) {
                        taskHeader.setTotUnActionableTask(2);
                    } else
                        taskHeader.setTotUnActionableTask(1);
                }
            }

            if (task.getTaskUserType() == 4) {
                taskHeader.setDepotTasks(true);
            }

            taskHeader.setTaskLbl(task.getTaskLbl());
            taskHeader.setTaskCompTime(task.getTaskCompTime());
            taskHeader.setTaskStatus(task.getStatus());

        } catch (Exception e) {
            Log.e("addTaskHeaderInfo", e.getMessage());
        }
    }

    /**
     * Lighter header fill used for flat lists: counts, weight, packages, the place id as location
     * id, name, address, and the last task's completion time and status. No times, amount or
     * coordinates are set.
     */
    private void addTaskHeaderInfos(TaskHeader taskHeader, Task task, String currentTaskHeaderId, int pickups, int drop, String requestType, long totWeight, int itemCount, boolean isPriceFeatureEnable) {
        taskHeader.setTotDrop(drop);
        taskHeader.setTotPickup(pickups);
        taskHeader.setLocation(task.getLocality() + ", " + task.getCity());
        taskHeader.setLocId(task.getPlcId());
        taskHeader.setHeaderId(currentTaskHeaderId);
        taskHeader.setName(task.getName());
        taskHeader.setTotPkg(itemCount);
        taskHeader.setTotWeight(totWeight);
        taskHeader.setAddress(task.getAddressLine1() + "," + task.getLocality());
        taskHeader.setPriceEnable(isPriceFeatureEnable);
        taskHeader.setTaskCompTime(task.getTaskCompTime());
        taskHeader.setTaskStatus(task.getStatus());
    }


    /**
     * Builds a scan summary from two bracketed, comma-separated tag lists, rfIdSwipe and rfId. The
     * result has one 1 or 0 per rfId tag, in rfId order, telling whether that tag is in rfIdSwipe,
     * then "/", the rfIdSwipe entry count, " of " and the rfId count. Example: "[a]" and "[a,b,c]"
     * give "1,0,0/1 of 3". A null or empty rfIdSwipe gives null; otherwise rfId must be non-null,
     * or substring throws to the caller.
     */
    public String getTagsScan(final Context context, Task task) {
        final String rfIdSwipe = task.getRfIdSwipe();
        final String rfId = task.getRfId();
        String swipeTag=null;
        if (rfIdSwipe != null && !rfIdSwipe.equalsIgnoreCase("")) {

            StringBuilder orderTagsScan = new StringBuilder();
            // swip tags per consignment
            String rfIdSwp = rfIdSwipe.substring(1, rfIdSwipe.length() - 1);
            String[] swpTags = rfIdSwp.split(",");
            int swpLen = swpTags.length;

            // total scan tags per order
            String tags = rfId.substring(1, rfId.length() - 1);
            String[] totalTag = tags.split(",");
            int totalLen = totalTag.length;

            Set refTag = new HashSet<>(Arrays.asList(swpTags));
            for (int tg = 0; tg < totalLen; tg++) {

                String t = totalTag[tg].trim();
                if (refTag.contains(t)) {
                    if (tg != 0)
                        orderTagsScan.append(",");

                    orderTagsScan.append(1);
                } else {
                    if (tg != 0)
                        orderTagsScan.append(",");
                    orderTagsScan.append(0);
                }
            }

            String scanInList = swpLen + " of " + totalLen;
            swipeTag  = orderTagsScan.toString() + "/" + scanInList;
        }
        return  swipeTag;
    }

    /**
     * Filters a grouped display list. A search that starts with a digit is matched as a substring
     * against each header's order numbers; any other search against its lower-cased location name.
     * Tasks are dropped, and the last TaskHeaderInfo found, or a new empty one, goes to index 0.
     * Example: "12" keeps headers whose order numbers contain 12. constraint must not be null,
     * since it is lower-cased before the try.
     */
    public HashMap filterLocations(ArrayList list, String constraint) {
        String search = constraint.toLowerCase();
        ArrayList finalList = new ArrayList();
        HashMap resultsMap = new HashMap();
        try {
            TaskHeaderInfo headerInfo = new TaskHeaderInfo();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof TaskHeader) {
                    String listItem;
                    if (search.matches("\\d.*")) {
                        listItem = ((TaskHeader) list.get(i)).getOrderNos();
                    } else {
                        listItem = ((TaskHeader) list.get(i)).getLocName().toLowerCase();
                    }
                    if (listItem.contains(search)) {
                        finalList.add(list.get(i));
                    }
                } else if (list.get(i) instanceof TaskHeaderInfo) {
                    headerInfo = (TaskHeaderInfo) list.get(i);
                }
            }
            finalList.add(0, headerInfo);
            resultsMap.put("data", finalList);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        return resultsMap;
    }


    /**
     * Keeps only Task entries whose ref number contains a search that starts with a digit. Any
     * other non-empty search matches nothing, and an empty search keeps every task, because ""
     * contains "". Headers and the summary are not carried over.
     */
    public HashMap filterTasks(ArrayList list, String constraint) {
        String search = constraint.toLowerCase();
        ArrayList finalList = new ArrayList();
        HashMap resultsMap = new HashMap();
        try {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof Task) {
                    String listItem = "";
                    if (search.matches("\\d.*")) {
                        listItem = ((Task) list.get(i)).getRefNo();
                    }
                    if (listItem.contains(search))
                        finalList.add(list.get(i));
                }
            }
            resultsMap.put(DISPLAY_TASKS, finalList);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        return resultsMap;
    }

    /**
     * The start text uses p_start, or est when p_start is 0. It shows only the time when that
     * instant is today in the default time zone, and date plus time otherwise. The end text always
     * shows only the time, from p_end or ect. twelveHourUnit picks the clock style.
     */
    public String getActTime(Task task, boolean forStartTime) {

        String actTime = "";
        if (forStartTime) {
            if (task.getpStart() != 0) {
                if (DateUtils.isToday(task.getpStart())) {
                    actTime = DateTimeUtil.getTime(task.getpStart(), task.isTwelveHourUnit());
                } else {
                    actTime = DateTimeUtil.getDateTimes(task.getpStart(), task.isTwelveHourUnit());
                }
            } else {
                if (DateUtils.isToday(task.getEst())) {
                    actTime = DateTimeUtil.getTime(task.getEst(), task.isTwelveHourUnit());
                } else {
                    actTime = DateTimeUtil.getDateTimes(task.getEst(), task.isTwelveHourUnit());
                }
            }

        } else {
            if (task.getpEnd() != 0) {
                actTime = DateTimeUtil.getTime(task.getpEnd(), task.isTwelveHourUnit());
            } else
                actTime = DateTimeUtil.getTime(task.getEct(), task.isTwelveHourUnit());
        }
        return actTime;
    }

    /**
     * Returns the status of the task row for tId, or -1 when no row is found or the query fails;
     * the result is a status number, not a yes or no value.
     */
    int isNewTask(Context context, String tId) {
        Cursor cursor = null;
        int status = -1;
        try {
            cursor = context.getContentResolver().query(Schema.Task.CONTENT_URI.buildUpon().appendPath("taskId" + tId).build(), Projection.TASK_PROJECTION, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex("status"));
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }


    /**
     * Queries tasks with requestType used as the whole path segment;
     * getTransportersFirstPendingTask passes "-2".
     */
    private Cursor getTransporterTask(final Context context, final String requestType) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Schema.Task.CONTENT_URI.buildUpon().appendPath(requestType).build();
        return cr.query(uri, Projection.TASK_PROJECTION, null, null, null);
    }

    /**
     * For each owner in the -2 task rows, keeps the row with the lowest ow_seq as a TaskHeader,
     * ordered by owner id through the TreeMap. Rows whose owner has no contact row are left out,
     * and their location ids are not looked up. Locations for the kept rows are fetched in one
     * call and added by sortTransporterTasks. Returns null when the query yields no rows or fails
     * before that step.
     */
    public TaskTransportersDepo getTransportersFirstPendingTask(final Context context) {
        Cursor cursor = getTransporterTask(context, "-2");
        TreeMap<String, TaskHeader> dispTxn = new TreeMap<>();
        HashSet locTxn = new HashSet();
        TaskTransportersDepo data = null;

        //list of all task as per request
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {

                    TaskHeader headerInfo = new TaskHeader();

                    // ow_seq, read with getInt, becomes the header's sequence number, which
                    // addTransporterTaskToMap compares.
                    int od_seq = cursor.getInt(cursor.getColumnIndex("ow_seq"));
                    String ownrId = cursor.getString(cursor.getColumnIndex("ownerId"));

                    // The contact lookup runs first and sets the header id from the contact row,
                    // but setHeaderId below replaces it with ownrId, so the header id ends up as
                    // the owner id.
                    boolean isAct = addContact(context, ownrId, headerInfo);

                    String locId = cursor.getString(cursor.getColumnIndex("locId"));
                    long est = cursor.getLong(cursor.getColumnIndex("est"));
                    long ect = cursor.getLong(cursor.getColumnIndex("ect"));
                    int type = cursor.getInt(cursor.getColumnIndex("type"));

                    headerInfo.setEst(est);
                    headerInfo.setEct(ect);
                    headerInfo.setHeaderId(ownrId);
                    headerInfo.setSeqNo(od_seq);
                    headerInfo.setLocId(locId);
                    headerInfo.setType(type);
                    // Only rows with a contact row reach the map and the location id set.
                    if (isAct) {
                        addTransporterTaskToMap(dispTxn, ownrId, headerInfo);
                        locTxn.add(locId);
                    }
                } while (cursor.moveToNext());

                LocationHandler locationHandler = new LocationHandler(context);

                HashMap<String, Locations.LocationData> resultMap = locationHandler.getLocation(locTxn);
                data = sortTransporterTasks(dispTxn, resultMap);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        //return task map
        return data;
    }

    /**
     * Walks the owners in key order. Where the header's location id has an entry in the map, it
     * adds the address, the contact name from getName and the coordinates, and it collects every
     * header. The summary's location total is the number of owners.
     */
    private TaskTransportersDepo sortTransporterTasks(TreeMap<String, TaskHeader> dispTxn, HashMap<String, Locations.LocationData> resultMap) {

        Iterator treeSetItr = dispTxn.keySet().iterator();
        TaskTransportersDepo dt = new TaskTransportersDepo();
        TaskHeader headerInfo;
        List<TaskHeader> taskHeaderList = new ArrayList();
        TaskHeaderInfo info = new TaskHeaderInfo();
        while (treeSetItr.hasNext()) {
            String ownrId = (String) treeSetItr.next();
            headerInfo = dispTxn.get(ownrId);

            Locations.LocationData resLoc = resultMap.get(headerInfo.getLocId());

            if (resLoc != null) {
                String locAddress = resLoc.address.location + ", " + resLoc.address.addressLine1;
                headerInfo.setLocAdd(locAddress + ", " + CommonUtil.getInstance().toFirstLtrUprCase(resLoc.address.location) + ", " + CommonUtil.getInstance().toFirstLtrUprCase(resLoc.address.city) + " " + resLoc.address.pin);
                headerInfo.setLocName(getName(resLoc.contact.firstName, resLoc.contact.lastName));

                if (resLoc.geo != null) {
                    headerInfo.setLatitude(resLoc.geo.latitude);
                    headerInfo.setLongitude(resLoc.geo.lng);
                }
            }
            taskHeaderList.add(headerInfo);
        }
        info.setTotLocation(taskHeaderList.size());
        dt.setTaskHeaderInfo(info);
        dt.setTaskHeaderList(taskHeaderList);
        return dt;
    }

    /**
     * Keeps the header with the smaller sequence number per owner. On a tie the first one seen
     * stays, because only a strictly smaller number replaces it; seqs 5, 3, 3 for one owner keep
     * the first 3.
     */
    private void addTransporterTaskToMap(TreeMap<String, TaskHeader> map, final String ownerId, final TaskHeader taskHeader) {
        if (map.containsKey(ownerId)) {
            int seqNo = map.get(ownerId).getSeqNo();
            if (taskHeader.getSeqNo() < seqNo) {
                map.put(ownerId, taskHeader);
            }
        } else {
            map.put(ownerId, taskHeader);
        }
    }

    /**
     * Header version of the contact lookup. It sets the header id, the full name and the user type
     * from the first contact row, and returns true only when such a row was read, which
     * getTransportersFirstPendingTask uses to leave out owners with no contact.
     */
    private boolean addContact(final Context context, final String ownerId, final TaskHeader headerInfo) {
        Cursor cursor = null;
        boolean isAct = false;
        try {
            Uri uri = Schema.TaskContact.CONTENT_URI.buildUpon().appendPath(ownerId).build();
            cursor = context.getContentResolver().query(uri, Projection.TASK_CONTACT_PROJECTION, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                headerInfo.setHeaderId(cursor.getString(cursor.getColumnIndex("id")));
                headerInfo.setName(getName(cursor.getString(cursor.getColumnIndex("f_name")), cursor.getString(cursor.getColumnIndex("l_name"))));
                headerInfo.setUserType(cursor.getString(cursor.getColumnIndex("type")));
                isAct = true;
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return isAct;
    }

    /**
     * Joins first and last name with a space, or returns the first name alone when the last name
     * is null.
     */
    private String getName(final String firstName, final String lastName) {
        if (lastName != null)
            return firstName + " " + lastName;
        else
            return firstName;
    }

    /* Deletes all tasks of the owner. */
    void deleteAllTasksOfOwner(final Context context, final String ownrId) {
        // Deletes the task rows the provider matches for the path "owner_" plus ownrId, in a
        // one-operation batch; errors are logged.
        try {
            Uri uri = Schema.Task.CONTENT_URI.buildUpon().appendPath("owner_" + ownrId).build();
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            operations.add(ContentProviderOperation.newDelete(uri).build());
            context.getContentResolver().applyBatch("com.solrania.tusker.provider", operations);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }


    /**
     * Inserts an image record for odmId with the logged-in "ownerId" preference as o_id and o_ty
     * 8. The stored img is the path from its first "odm" onward, so "/files/odm_12.jpg" gives
     * "odm_12.jpg". A path without "odm" makes indexOf return -1, substring throws, and the error
     * is logged with nothing inserted.
     */
    public void addOdmToDB(Context context, String path, String odmId) {
        try {
            String image=path.substring(path.indexOf("odm"),path.length());
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            String ownerId =LoginPreference.getInstance(context).getStringValue("ownerId");
            String type = String.valueOf(8);
            operations.add(ContentProviderOperation.newInsert(Schema.Odm.CONTENT_URI)
                    .withValue("id", odmId)
                    .withValue("o_id", ownerId)
                    .withValue("o_ty", type)
                    .withValue("img", image)
                    .build());
            context.getContentResolver().applyBatch("com.solrania.tusker.provider", operations);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    public String getOdmFromDB(Context context, String odmId) {
        return null;
    }

    public void updateOdmToDB(Context context, String odmId, int syncStatus) {
    }

    public void addOdmReqToSyncDB(Context context, int type, String odmId, String imagePath) {

    }



    /**
     * Sends a task download request through SyncUtils.dataSyncReq as the Gson JSON of a TaskSync.
     * isLocal both fills taskAssoc and picks the request code: 29 when true, 5 otherwise.
     */
    public void taskDwReqByUserAction(boolean isLocal, boolean isOnDemandSync, int reqTyp) {
        TaskSync taskDwReq = new TaskSync();
        taskDwReq.taskAssoc = isLocal;
        taskDwReq.userAction = isOnDemandSync;
        taskDwReq.reqType = reqTyp;


        String jDwReqTask = new Gson().toJson(taskDwReq);
        //send user's dwReq sync.
        if (isLocal)
            SyncUtils.dataSyncReq(29, jDwReqTask);//for transporter association
        else
            SyncUtils.dataSyncReq(5, jDwReqTask);
    }


    /**
     * Posts one interaction entry per object id, each with the given type, object type TASK, the
     * current time and the geo location read once up front. They go through
     * SyncHandler.saveDataToSync as one POST job with a jobId from CommonUtil.getUniqueId. Entries
     * follow the set's iteration order, and a null or empty set sends nothing.
     */
    public void addTaskMobStsToSync(Context context, int type, Set<String> objectIds) {
        try {
            if (objectIds != null && !objectIds.isEmpty()) {
                //add location.
                LocationHandler locationHandler = new LocationHandler(context);
                GeoLocation geoLocation = locationHandler.getGeoLocation();

                TaskStatusRequest taskStatusReq = new TaskStatusRequest();

                // The array is sized to the set, and count moves forward with the loop, so each
                // slot is filled.
                TaskStatusRequest.Payload taskStatusPayload[] = new TaskStatusRequest.Payload[objectIds.size()];
                int count = 0;

                for (String objectId : objectIds) {
                    TaskStatusRequest.Payload tMob = new TaskStatusRequest.Payload();
                    tMob.objectId = objectId;
                    tMob.interectionAt = DateTimeUtil.getTime(context);
                    tMob.intrectionType = type;
                    tMob.objectType = "TASK";
                    tMob.geo = geoLocation;
                    taskStatusPayload[count] = tMob;
                    count++;
                }
                //assigns task id
                taskStatusReq.pl = taskStatusPayload;
                SyncHandler syncHandler = new SyncHandler();
                syncHandler.saveDataToSync(context,
                        taskStatusReq,
                        CommonUtil.getInstance().getUniqueId(),
                        "updateMobTaskSts",
                        "https://api.example/task-service/orch/interactions",
                        "POST",
                        true);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Updates payload_json on the rows under documentId, then inserts a new row for this image.
     * The update runs first, so the new row is not touched by it but already carries payloadJson.
     * updateDocument logs its own errors, so the insert is attempted either way.
     */
    public void saveDocument(Context context, String documentId, String orderId, String taskId, String imageName, String payloadJson) {
        //update the payload of an existing document
        updateDocument(context, payloadJson, documentId);
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Schema.Document.CONTENT_URI);
            builder.withValue("document_id", documentId);
            builder.withValue("order_id", orderId);
            builder.withValue("task_id", taskId);
            builder.withValue("image_name", imageName);
            builder.withValue("payload_json", payloadJson);

            operations.add(builder.build());
            context.getContentResolver().applyBatch("com.solrania.tusker.provider", operations);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Marks the image row matched by the path documentId,imageName as uploaded, then reports
     * whether the document has no rows left with upload_flag 0. A failed flag update is only
     * logged and the check still runs, and a null cursor counts as complete. Example: with images
     * a and b, marking a returns false and a later call for b returns true. The query is outside
     * any try, so a provider exception reaches the caller.
     */
    public boolean isDocumentImageComplete(final Context context, final String imageName, final String documentId) {
        //update upload Flag
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            operations.add(ContentProviderOperation
                    .newUpdate(Schema.Document.CONTENT_URI.buildUpon().appendPath(documentId + "," + imageName).build())
                    .withValue("upload_flag", 1).build());
            context.getContentResolver().applyBatch("com.solrania.tusker.provider", operations);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        Cursor cursor = context.getContentResolver().query(Schema.Document.CONTENT_URI.buildUpon().build(),
                Projection.TASK_DOCUMENT_PROJECTION, "document_id=? AND upload_flag=0", new String[]{documentId}, null);

        try {
            return cursor == null || !(cursor.getCount() > 0 && cursor.moveToFirst());
        } finally {
            if (cursor != null)
                cursor.close();
        }

    }


    /**
     * Returns [document_id, order_id, task_id, payload_json] from the first row whose image_name
     * matches. When no row matches or the query fails, all four entries are null.
     */
    public String[] getDocumentValues(final Context context, String imageName) {
        Cursor cursor = null;
        String[] taskValues = new String[4];
        try {
            cursor = context.getContentResolver().query(Schema.Document.CONTENT_URI.buildUpon().build(),
                    Projection.TASK_DOCUMENT_PROJECTION, "image_name=?", new String[]{imageName}, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                String documentId = cursor.getString(cursor.getColumnIndex("document_id"));
                String orderId = cursor.getString(cursor.getColumnIndex("order_id"));
                String taskId = cursor.getString(cursor.getColumnIndex("task_id"));
                String payloadJson = cursor.getString(cursor.getColumnIndex("payload_json"));

                taskValues[0] = documentId;
                taskValues[1] = orderId;
                taskValues[2] = taskId;
                taskValues[3] = payloadJson;

            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return taskValues;
    }

    /**
     * Same layout as getDocumentValues, looked up by document_id. Entry 0 is the argument itself,
     * and the other entries stay null when no row is found.
     */
    public String[] getDocumentValuesById(Context context, String documentId) {
        Cursor cursor = null;
        String[] taskValues = new String[4];
        try {
            cursor = context.getContentResolver().query(Schema.Document.CONTENT_URI.buildUpon().build(),
                    Projection.TASK_DOCUMENT_PROJECTION, "document_id=?", new String[]{documentId}, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                String orderId = cursor.getString(cursor.getColumnIndex("order_id"));
                String taskId = cursor.getString(cursor.getColumnIndex("task_id"));
                String payloadJson = cursor.getString(cursor.getColumnIndex("payload_json"));

                taskValues[0] = documentId;
                taskValues[1] = orderId;
                taskValues[2] = taskId;
                taskValues[3] = payloadJson;

            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return taskValues;
    }

    /* Delete Document Image */
    public void deleteDocument(final Context context, final String documentId) {
        // Deletes the document rows the provider matches with documentId as the path segment;
        // errors go to Log.
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            operations.add(ContentProviderOperation
                    .newDelete(Schema.Document.CONTENT_URI.buildUpon().appendPath(documentId).build()).build());
            context.getContentResolver().applyBatch("com.solrania.tusker.provider", operations);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    /**
     * Returns the status of the first task row for the order as text, or null when there is none
     * or the query fails. The finally block closes the cursor after either return.
     */
    public String getTaskStatus(final Context context, final String orderId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Schema.Task.CONTENT_URI
                            .buildUpon().appendPath("orderId" + orderId)
                            .build(),
                    Projection.TASK_PROJECTION, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                return String.valueOf(cursor.getInt(cursor.getColumnIndex("status")));
            }
            return null;
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
    //end of task document upload

    public void updateDocument(final Context context, final String payloadJson, final String documentId) {
        // Writes payloadJson into the rows the provider matches for the documentId path;
        // saveDocument calls this before it inserts its own row.
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            operations.add(ContentProviderOperation
                    .newUpdate(Schema.Document.CONTENT_URI.buildUpon().appendPath(documentId).build())
                    .withValue("payload_json", payloadJson).build());
            context.getContentResolver().applyBatch("com.solrania.tusker.provider", operations);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
