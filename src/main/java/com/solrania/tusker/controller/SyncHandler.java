/*
 * Queues sync jobs in the Sync table of the app's content provider and reads their job ids back.
 * saveDataToSync turns a payload into JSON and inserts it with its request url, method, headers
 * and a start status. The query methods read the jobId column from the first row, from the first
 * row of a derived path, or from every row of such a path as a set. Each method opens its own
 * cursor or batch, closes any cursor in finally, and logs and swallows exceptions, so failures
 * show up only as false or null.
 */
package com.solrania.tusker.controller;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.solrania.tusker.database.Projection;
import com.solrania.tusker.database.Schema;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.wshandler.Header;

import java.util.ArrayList;
import java.util.HashSet;

//Sync Handler
// 1. Handle the Sync Adapter Tasks
// 2. If the specific job finished for sync, then it handles the job id from the db
public class SyncHandler {
    //Logger tag
    private static final String TAG = "SyncHandler";

    //Check whether any sync data is stored
    public boolean isSyncDataAvailable(final Context context) {

        Cursor cursor = null;
        boolean isSyncData = false;
        try {
            final Uri taskUri = Schema.Sync.CONTENT_URI.buildUpon().build();
            cursor = context.getContentResolver().query(taskUri, Projection.SYNC_PROJECTION, null,
                    null, null);
            // True only when the provider returns a cursor with at least one row; a null cursor,
            // no rows or a query that throws all leave it false.
            if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                isSyncData = true;
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }

        }
        return isSyncData;
    }

    //Just do a not null check in the calling application
    public String getOrderIdForAccount(final Context context) {
        //retrieve the items and handle them accordingly
        Cursor cursor = null;
        String jobId = null;
        try {
            final Uri taskUri = Schema.Sync.CONTENT_URI.buildUpon().build();
            cursor = context.getContentResolver().query(taskUri, Projection.SYNC_PROJECTION, null,
                    null, null);
            // Returns the jobId column of the first Sync row in provider order, or null when the
            // table is empty or the query fails.
            if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                jobId = (cursor.getString(cursor
                        .getColumnIndex("jobId")));
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return jobId;
    }

    //Add the payload object to the sync
    void saveDataToSync(final Context context, final Object data, final String jobId, final String jobtype, final String url, final String method, final boolean requireAuth) {

        try {

            // Any object Gson can encode is accepted and stored as the row's JSON payload.
            final Gson gson = new Gson();
            final String payload = gson.toJson(data);
            // The observer is registered before the insert is applied, so registration stands even
            // when the insert then fails.
            SyncUtils.registerSyncObserver(context);

            final ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();

            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(Schema.Sync.CONTENT_URI);

            builder.withValue("jobType", jobtype);
            builder.withValue("jobId", jobId);
            builder.withValue("payload", payload);
            // Headers come from Header at save time, with requireAuth passed through, and are
            // stored in string form with the job.
            builder.withValue("header", Header.getInstance().addHeader(context, requireAuth)
                    .toString());
            builder.withValue("url", url);
            builder.withValue("method", method);
            builder.withValue("status", Schema.Sync.SYNC_JOB_STATUS_START);

            batchOperations.add(builder.build());

            // The single insert goes through applyBatch on the provider authority; any exception,
            // including one from JSON or header building, is logged and the job is not stored,
            // with no signal to the caller.
            context.getContentResolver().applyBatch("com.solrania.tusker.provider", batchOperations);

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }

    }

    String getSyncJobId(final Context context, final String orderId) {
        String jobId = null;
        Cursor cursor = null;
        try {
            //Uri to retrieve the data
            final Uri syncTaskUri = Schema.Sync.CONTENT_URI.buildUpon().appendPath(String.valueOf(9) +
                    orderId).build();
            // The path segment is String.valueOf(9) joined to orderId with no separator, so
            // orderId A7 gives the segment 9A7; the provider decides which rows match, and the
            // first row's jobId or null is returned.
            cursor = context.getContentResolver().query(syncTaskUri, Projection.SYNC_PROJECTION, null, null, null);
            if (null != cursor && cursor.getCount() >= 1 && cursor.moveToFirst()) {
                jobId = cursor.getString(cursor.getColumnIndex("jobId"));
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return jobId;
    }

    //Get the sync job ids
    HashSet getSyncOrderId(final Context context, final String type) {
        // Stays null unless a row comes back, so no match or a failed query gives null rather than
        // an empty set; otherwise it holds each distinct jobId of the rows under the same
        // 9-prefixed path built from type.
        HashSet<String> orderIds = null;
        Cursor cursor = null;
        try {
            //Uri to retrieve the data
            final Uri syncTaskUri = Schema.Sync.CONTENT_URI.buildUpon().appendPath(String.valueOf(9) +
                    type).build();
            cursor = context.getContentResolver().query(syncTaskUri, Projection.SYNC_PROJECTION, null, null, null);
            if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                orderIds = new HashSet<String>();
                do {
                    final String taskId = cursor.getString(cursor.getColumnIndex("jobId"));
                    orderIds.add(taskId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return orderIds;
    }

    //Delete the provisional account details for the given id
    public void deleteSyncData(final Context context, final String orderId) {
        try {
            // The delete goes to Schema.AccountProvisional with orderId as the last path segment,
            // not to Schema.Sync; failures are logged and ignored.
            final Uri syncTaskUri = Schema.AccountProvisional.CONTENT_URI.buildUpon().appendPath(orderId).build();
            final ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
            final ContentProviderOperation operation = ContentProviderOperation.newDelete(
                    syncTaskUri).build();
            batchOperations.add(operation);
            context.getContentResolver().applyBatch("com.solrania.tusker.provider", batchOperations);
        } catch (final Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }
}
