/*
 * Uploads captured files (acknowledgement signatures, consignment and document images, odometer
 * images and log files) to an S3 bucket through the SDK's TransferUtility, and downloads reference
 * files and images from it. The key prefix for each transfer is chosen by testing the local path
 * for substrings. A shared map from local path to task, order or document id is filled by
 * addToList before an upload and read when it completes. Every state change of an upload runs
 * updateList, which walks all completed upload records, reports each one to the server or a temp
 * table through OrderHandler, moves the file and deletes the record. Download completions report
 * to the caller's Handler or start a DbHandler job.
 */
package com.solrania.tusker.wshandler;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.solrania.tusker.controller.OrderHandler;
import com.solrania.tusker.controller.TaskHandlerUpdate;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NetworkUtil;
import com.solrania.tusker.util.S3Util;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton shared across the process; the Context from the latest getS3Handler call is kept
 * statically and used by every later lookup and network check.
 */
public class S3Handler {

    private String TAG = "S3Handler";
    private static S3Handler s3Handler = null;
    private static String BUCKET_NAME;
    /**
     * Holds transfer records persistently, so records from earlier runs are returned by
     * getTransfersWithType too.
     */
    private TransferUtility transferUtility;
    private List<TransferObserver> observers;
    private List<TransferObserver> dwObservers;
    public static final int S3_SYNC_SUCCESS_STATUS = 1;
    private OrderHandler orderHandler;
    private static Context ctx;
    /**
     * Raw map from absolute local file path to an id string; an entry is removed once its
     * completed upload has been handled.
     */
    private HashMap s3DataMap;
    /**
     * Set by each beginDownload call; all download completions report here, so a newer call also
     * redirects messages for earlier downloads.
     */
    private Handler taskHandler;
    /**
     * Replaced by every beginUpload call, so it only refers to the most recent upload.
     */
    private TransferObserver observer;

    private S3Handler() {
        // Reads the static ctx, so getS3Handler must assign it before constructing, as it does.
        transferUtility = S3Util.getTransferUtility(ctx);
        BUCKET_NAME = S3Util.getBucket(ctx);
        observers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
        orderHandler = new OrderHandler(ctx);
        s3DataMap = new HashMap();
    }

    public static S3Handler getS3Handler(Context context) {
        // The Context is replaced on every call, even when the instance already exists.
        ctx = context;
        if (null == s3Handler) {
            synchronized (S3Handler.class) {
                s3Handler = new S3Handler();
            }
        }
        return s3Handler;
    }

    /**
     * Set the nullification of the singleton.
     */
    public void clear() {
        // Drops only the static reference; the next getS3Handler builds a new instance with an
        // empty map, and listeners already attached still point at the old one.
        s3Handler = null;
    }


    /**
     * Re-queues every upload record that is neither in progress nor completed, after finding the
     * id it belongs to; records with no id lose their local file instead.
     */
    public void retryFailedS3Data() {
        try {
            observers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
            String filePath, taskId, extension;
            for (TransferObserver observer : observers) {
                if (TransferState.IN_PROGRESS.equals(observer.getState())) {
                    continue;
                }
                // Completed records are not retried; updateList runs instead and handles every
                // completed record, not just this one.
                if (TransferState.COMPLETED.equals(observer.getState()) && !TransferState.FAILED.equals(observer.getState()) && !TransferState.CANCELED.equals(observer.getState())) {
                    if (TransferState.COMPLETED.equals(observer.getState())) {
                        updateList();
                    }
                    continue;
                }
                filePath = observer.getAbsoluteFilePath();
                Log.i(this.TAG, ":retryFailedS3Data->filePath-" + filePath);
                Logger.getInstance().info(this.TAG, " retryFailedS3Data->filePath-" + filePath);
                String fileName;

                // Log files need no id lookup: the old record is deleted and the file is uploaded
                // again under m_logs/.
                if (filePath.contains("logs")) {
                    transferUtility.deleteTransferRecord(observer.getId());
                    File dir = new File(filePath);
                    // lastIndexOf plus 5 skips "logs" and the separator after it, so
                    // ".../logs/a.txt" gives "a.txt" and the key "m_logs/a.txt".
                    fileName = filePath.substring(filePath.lastIndexOf("logs") + 5, filePath.length());
                    transferUtility.upload(
                            BUCKET_NAME, "m_logs/" + fileName,
                            dir).setTransferListener(new UploadListener());
                    continue;
                }
                // The checks run in order, so a path containing both "ack" and "odm" is treated as
                // an acknowledgement.
                if (filePath.contains("ack")) {
                    extension = "ack/";
                    fileName = filePath.substring(filePath.indexOf("ack"), filePath.length());
                    // The order is found by the stored file name in the s_ack column for SHIP
                    // paths and the r_ack column otherwise.
                    if (filePath.contains("SHIP")) {
                        taskId = orderHandler.getOrderId(fileName, "orders.s_ack");
                    } else {
                        taskId = orderHandler.getOrderId(fileName, "orders.r_ack");
                    }

                } else if (filePath.contains("odm")) {
                    extension = "odm/";
                    fileName = filePath.substring(filePath.indexOf("odm"), filePath.length());
                    // Odometer ids are stored under the file name with an "img_" prefix.
                    taskId = TaskHandlerUpdate.getTaskHandler().getOdmFromDB(ctx, "img_" + fileName);

                } else if (filePath.contains("doc")) {
                    // Document images go under the consgt/ prefix; the id is the first of the
                    // document values.
                    extension = "consgt/";
                    fileName = filePath.substring(filePath.indexOf("doc"), filePath.length());
                    String[] taskObj = TaskHandlerUpdate.getTaskHandler().getDocumentValues(ctx, fileName);
                    // Fewer than two values leave the id null, which makes the code below delete
                    // the file.
                    if (taskObj != null && taskObj.length > 1)
                        taskId = taskObj[0];
                    else
                        taskId = null;
                    Logger.getInstance().info(TAG, "Retry failed, Db " + fileName + " for task id " + taskId);

                    Log.e("Db ", fileName + " for Document id " + taskId);
                } else {
                    extension = "consgt/";
                    fileName = filePath.substring(filePath.indexOf("consgt"), filePath.length());
                    taskId = TaskHandlerUpdate.getTaskHandler().getTaskId(ctx, fileName);
                    Logger.getInstance().info(TAG, "Retry failed, Db " + fileName + " for task id " + taskId);

                    Log.e("Db ", fileName + " for task id " + taskId);
                }
                // Only with a non-empty id is the path mapped to it, so updateList can read the id
                // without another lookup, and a fresh upload with a new transfer id is started.
                if (taskId != null && !taskId.equalsIgnoreCase("")) {
                    s3DataMap.put(filePath, taskId);
                    transferUtility.deleteTransferRecord(observer.getId());
                    File dir = new File(filePath);
                    transferUtility.upload(
                            BUCKET_NAME, extension + fileName,
                            dir).setTransferListener(new UploadListener());

                } else {
                    // Without an id the local file is deleted and no new upload starts.
                    Logger.getInstance().deleteFile(new File(filePath));
                }

            }
        } catch (Exception e) {
            // An exception ends the loop, so later records wait for the next call.
            Logger.getInstance().error(TAG, e);

        }
    }

    /**
     * Callers register the id before beginUpload so the completion handler can map the path back
     * to it; a repeated path overwrites the earlier id.
     */
    void addToList(String filePath, String taskId) {
        if (s3DataMap == null) {
            s3DataMap = new HashMap();
        }
        s3DataMap.put(filePath, taskId);
    }

    void beginUpload(String filepath, String taskId) {
        if (filepath == null)
            return;
        try {
            File file = new File(filepath);
            String extension = "", fileName;
            // Prefix order: ack, then logs, then odm, else consgt; document images therefore also
            // go under consgt/.
            if (filepath.contains("ack")) {

                extension = "ack/";
                fileName = file.getName();

            } else if (filepath.contains("logs")) {
                // Same trimming as in retryFailedS3Data: the part after "logs" and one separator
                // becomes the key name.
                fileName = filepath.substring(filepath.lastIndexOf("logs") + 5, filepath.length());
                Log.e("beginUpload:", fileName);

                extension = "m_logs/";
            } else if (filepath.contains("odm")) {
                extension = "odm/";
                fileName = file.getName();
            } else {
                extension = "consgt/";
                fileName = file.getName();
            }

            observer = transferUtility.upload(
                    BUCKET_NAME, extension + fileName,
                    file);
            observer.setTransferListener(new UploadListener());
            // With no connection a sync refresh is requested; the transfer itself stays queued in
            // TransferUtility.
            if (!NetworkUtil.isConnected(ctx)) {
                SyncUtils.TriggerRefresh();
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Every state change of any upload triggers a full scan of completed uploads; progress is only
     * logged as bytes sent.
     */
    private class UploadListener implements TransferListener {

        @Override
        public void onError(int id, Exception e) {
            Logger.getInstance().error(TAG, e);
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            Logger.getInstance().info(TAG, String.valueOf(bytesCurrent));
        }

        @Override
        public void onStateChanged(int id, TransferState state) {
            // Called for every state, not only COMPLETED; updateList filters on the state itself.
            updateList();
        }
    }

    /**
     * Scans all upload records and processes each completed one by file type, then deletes its
     * record and map entry so a later scan skips it.
     */
    private void updateList() {
        try {
            observers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
            String filePath;
            for (TransferObserver observer : observers) {
                filePath = observer.getAbsoluteFilePath();
                if (observer.getState().equals(TransferState.COMPLETED)) {
                    // Branch order: ack, logs, odm, doc, else consignment image; the first
                    // matching substring decides.
                    if (filePath.contains("ack")) {
                        String orderId;
                        // The id comes from the map when present; otherwise it is looked up from
                        // the order table by the ack name that updateOrderSigToDB stored.
                        if (!s3DataMap.containsKey(filePath)) {
                            orderId = orderHandler.getOrderId(filePath.substring(filePath.indexOf("ack")),
                                    filePath.contains("SHIP") ? "orders.s_ack" : "orders.r_ack");

                        } else
                            orderId = (String) s3DataMap.get(filePath);
                        if (orderId != null) {
                            Log.e("orderId update:", orderId);
                            // Paths containing "oSHIP" take no order update at all; the file is
                            // still moved below.
                            if (filePath.contains("SHIP")) {
                                if (!filePath.contains("oSHIP")) {
                                    // Mode 1 asks for the ship task and mode 2 (below) for the
                                    // receive task; element 0 is the task id and element 1 is
                                    // parsed as an int, 0 meaning the update goes to the temp
                                    // table, any other value meaning it is sent now with a sync
                                    // refresh.
                                    String[] taskObj = TaskHandlerUpdate.getTaskHandler().getShipOrRecvTask(ctx, orderId, 1);
                                    if (taskObj != null) {
                                        String taskId = taskObj[0];
                                        if (Integer.parseInt(taskObj[1]) == 0) {
                                            orderHandler.saveOrderUpdateToTempDb(1, filePath, orderId, taskId);

                                        } else {
                                            orderHandler.sendOrderUpdateToServer(1, filePath, orderId);
                                            SyncUtils.TriggerRefresh();
                                        }
                                        Log.e("taskId update:", orderId);
                                    }
                                }
                            } else {
                                String[] taskObj = TaskHandlerUpdate.getTaskHandler().getShipOrRecvTask(ctx, orderId, 2);
                                if (taskObj != null) {
                                    String taskId = taskObj[0];
                                    if (Integer.parseInt(taskObj[1]) == 0) {
                                        orderHandler.saveOrderUpdateToTempDb(2, filePath, orderId, taskId);
                                    } else {
                                        orderHandler.sendOrderUpdateToServer(2, filePath, orderId);
                                        SyncUtils.TriggerRefresh();
                                    }
                                }
                            }
                        }
                        // The acknowledgement file is moved even when no order id was found.
                        CommonUtil.getInstance().moveFileFrmUploadToDW(filePath);
                    } else if (filePath.contains("logs")) {
                        transferUtility.deleteTransferRecord(observer.getId());
                        Logger.getInstance().deleteFile(new File(filePath));
                    } else if (filePath.contains("odm")) {
                        // Odometer uploads are only logged; the record is still deleted below but
                        // the file is not moved.
                        Log.i("ODM","true");
                    } else if (filePath.contains("doc")) {
                        processDocumentImgs(filePath);


                    } else {
                        String taskId;
                        // Without a map entry the task id is looked up from the name starting at
                        // "consgt".
                        if (!s3DataMap.containsKey(filePath)) {
                            String fileName = filePath.substring(filePath.indexOf("consgt"), filePath.length());

                            taskId = TaskHandlerUpdate.getTaskHandler().getTaskId(ctx, fileName);
                            Logger.getInstance().error(TAG, "Db " + fileName + " for task id " + taskId);
                            Log.e("Db ", fileName + " for task id " + taskId);
                        } else {
                            taskId = (String) s3DataMap.get(filePath);
                            Logger.getInstance().error(TAG, "Map " + filePath + " for task id " + taskId);
                            Log.e("Map ", filePath + " for task id " + taskId);
                        }
                        if (taskId != null) {
                            // Code 5 reports the consignment image upload for the task.
                            orderHandler.sendOrderUpdateToServer(5, filePath, taskId);
                        } else {
                            Logger.getInstance().error(TAG, "task id is null for  " + filePath);
                            Log.e("task id is null for  ", filePath);
                        }
                        CommonUtil.getInstance().moveFileFrmUploadToDW(filePath);
                    }
                    // Runs for every completed upload so later scans do not report it again.
                    transferUtility.deleteTransferRecord(observer.getId());
                    if (s3DataMap.size() > 0 && s3DataMap.containsKey(filePath))
                        s3DataMap.remove(filePath);
                }
            }
        } catch (Exception e) {
            // An exception ends the scan; remaining completed records wait for the next state
            // change.
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Finds the document behind an uploaded document image and, once all its images are done,
     * sends or queues the document and deletes its local row.
     */
    private void processDocumentImgs(String filePath) {
        String fileName = filePath.substring(filePath.indexOf("doc"), filePath.length());
        String documentId = null;
        String docType = null;
        String status = null;
        String orderId = null;
        // Without a map entry the values are found by file name; with one, the map holds the
        // document id and values are fetched by it. Elements are document id, status, order id and
        // document type.
        if (!s3DataMap.containsKey(filePath)) {
            String[] taskObjs = TaskHandlerUpdate.getTaskHandler().getDocumentValues(ctx, fileName);
            if (taskObjs != null && taskObjs.length > 1) {
                documentId = taskObjs[0];
                status = taskObjs[1];
                orderId = taskObjs[2];
                docType = taskObjs[3];
            }
            Logger.getInstance().error(TAG, "Db " + fileName + " for document id " + documentId);

            } else {
            documentId = (String) s3DataMap.get(filePath);
            String[] taskObjs = TaskHandlerUpdate.getTaskHandler().getDocumentValuesById(ctx, documentId);
            if (taskObjs != null && taskObjs.length > 1) {
                documentId = taskObjs[0];
                status = taskObjs[1];
                orderId = taskObjs[2];
                docType = taskObjs[3];
            }
            Logger.getInstance().error(TAG, "Map " + filePath + " for document id " + documentId);

            }

            // A null document id leaves the file in place; otherwise it is moved even when images
            // are still incomplete.
            if (documentId != null ) {
                if (TaskHandlerUpdate.getTaskHandler().isDocumentImageComplete(ctx, fileName, documentId)) {
                    String orderStatus = TaskHandlerUpdate.getTaskHandler().getTaskStatus(ctx, status);
                    if (orderStatus != null) {
                        // Status 0 queues the document in the temp table; any other value sends it
                        // now and requests a sync.
                        if (Integer.parseInt(orderStatus) == 0) {
                            orderHandler.sendDocumentToTempDB(docType, status, orderId);

                        } else {
                            orderHandler.sendDocumentToServer(docType, documentId, status, orderId);
                            SyncUtils.TriggerRefresh();
                        }
                        TaskHandlerUpdate.getTaskHandler().deleteDocument(ctx, documentId);
                    }
                } else {
                    Logger.getInstance().error(TAG, "task id is null for  " + filePath);

                }
                CommonUtil.getInstance().moveFileFrmUploadToDW(filePath);
            }


    }

    /**
     * Stores the acknowledgement name on the order mapped to this path, in s_ack for SHIP paths
     * and r_ack otherwise; updateList and retryFailedS3Data later find the order by this name.
     * addToList must have mapped the path first.
     */
    void updateOrderSigToDB(String filePath) {
        try {
            ContentValues cv = new ContentValues();
            String fileName;
            fileName = filePath.substring(filePath.indexOf("ack"), filePath.length());
            if (filePath.contains("SHIP")) {
                cv.put("s_ack", fileName);
            } else {
                cv.put("r_ack", fileName);
            }
            String orderId = (String) s3DataMap.get(filePath);
            orderHandler.updateOrderDataToDB(cv, orderId);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }

    }

    /**
     * Saves a task media row for the consignment image and stores the image name on the returned
     * id, falling back to the mapped order id.
     */
    void updateOrderConsgtImgToDB(String filePath) {
        try {
            String fileName;
            fileName = filePath.substring(filePath.indexOf("consgt"), filePath.length());
            String orderId = (String) s3DataMap.get(filePath);
            String id = TaskHandlerUpdate.getTaskHandler().saveTaskMedia(ctx, fileName, orderId);
            ContentValues cv;
            // An order with no task on this device was uploaded under its own id.
            if (id == null) id = orderId;
            if (id != null) {
                cv = new ContentValues();
                cv.put("img", fileName);
                orderHandler.updateOrderDataToDB(cv, id);

            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }


    /**
     * Picks the key prefix from the file name and asset type: ack, consgt, type 2 for the
     * consg_cat folder, dist.csv for meta/dst, everything else meta/pins.
     */
    public void beginDownload(File file, String fileName, Handler handler, int assetType) {
        try {
            String extension;
            taskHandler = handler;
            if (fileName.startsWith("ack"))
                extension = "ack/";
            else if (fileName.startsWith("consgt"))
                extension = "consgt/";
            else if (assetType == 2)
                extension = "meta/resources/consg_cat/";
            else if (file.getName().contains("dist.csv"))
                extension = "meta/dst/";
            else
                extension = "meta/pins/";

            TransferObserver observer = transferUtility.download(
                    BUCKET_NAME, extension + fileName, file);
            observer.setTransferListener(new DownloadListener());
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Download counterpart of UploadListener: any state change rescans all download records.
     */
    private class DownloadListener implements TransferListener {

        @Override
        public void onError(int id, Exception e) {
            Logger.getInstance().error(TAG, e);
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            // do nothing
        }

        @Override
        public void onStateChanged(int id, TransferState state) {
            updateDownloadList();
        }

        private void updateDownloadList() {
            try {
                dwObservers = transferUtility.getTransfersWithType(TransferType.DOWNLOAD);
                for (TransferObserver observer : dwObservers) {
                    if (observer.getState().equals(TransferState.COMPLETED)) {
                        // The record is deleted before dispatch, so each completed download is
                        // reported once.
                        transferUtility.deleteTransferRecord(observer.getId());
                        // A path with "dist" starts savePin and one with "pin" starts
                        // saveDistance; either returns at once, leaving other completed records
                        // for the next callback.
                        if (observer.getAbsoluteFilePath().contains("dist")) {
                            savePin();
                            return;
                        } else if (observer.getAbsoluteFilePath().contains("pin")) {
                            saveDistance();
                            return;
                        } else {
                            // Message code 2 carries the S3 key and a flag; imgType is 0 for
                            // consignment paths, 2 for consg_cat keys and left unset otherwise.
                            Message msg = taskHandler.obtainMessage(2);
                            Bundle bundle = new Bundle();
                            if (observer.getAbsoluteFilePath().contains("consig")) {
                                bundle.putInt("imgType", 0);
                            } else if (observer.getKey().contains("meta/resources/consg_cat"))
                                bundle.putInt("imgType", 2);
                            bundle.putBoolean("isImageDwLd", true);
                            bundle.putString("imgName", observer.getKey());
                            msg.setData(bundle);
                            taskHandler.sendMessage(msg);
                        }

                    }
                }
            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
        }

        /**
         * Starts a DbHandler job named by the first parameter; the second is left null.
         */
        private void savePin() {
            DbHandler dbHandler = new DbHandler(S3Handler.this, ctx);
            String[] params = new String[2];
            params[0] = "saveCityPin";
            dbHandler.execute(params);
        }

        private void saveDistance() {
            DbHandler dbHandler = new DbHandler(S3Handler.this, ctx);
            String[] params = new String[2];
            params[0] = "saveDistance";
            dbHandler.execute(params);
        }
    }

}
