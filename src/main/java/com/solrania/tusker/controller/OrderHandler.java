/*
 * Stores and reads orders, order activity, locations, users and staged requests through a database
 * singleton and the content resolver, and turns order edits, images, remarks and documents into
 * outgoing HTTP requests. A request is either written straight into the sync table with a start
 * status, or staged in the task-sequence table under a key of task id, underscore and action type.
 * Staged rows stay there until sendOrderDataFromTempToSyncDb copies every row for a task into the
 * sync table and deletes them. Scanned RFID or barcode tags are matched to orders and tasks, and
 * each task keeps its scanned tags as one bracketed, comma-separated string. The db field is
 * shared state that several methods reassign, and isValidTagOrder needs it already set by
 * updateRfIdEnableToOrder.
 */
package com.solrania.tusker.controller;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.solrania.tusker.database.DataBase;
import com.solrania.tusker.database.Projection;
import com.solrania.tusker.database.Schema;
import com.solrania.tusker.model.request.ConsigRequest;
import com.solrania.tusker.model.request.CreateOrder;
import com.solrania.tusker.model.request.Media;
import com.solrania.tusker.model.request.OrderRemarkRequest;
import com.solrania.tusker.model.response.Locations;
import com.solrania.tusker.model.response.OrderAct;
import com.solrania.tusker.model.response.OrderResponse;
import com.solrania.tusker.model.response.Users;
import com.solrania.tusker.model.view.Consignment;
import com.solrania.tusker.model.view.Document;
import com.solrania.tusker.model.view.Orders;
import com.solrania.tusker.model.view.Tag;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.wshandler.Header;
import com.solrania.tusker.wshandler.NwTimeSync;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public entry point catches its own exceptions and logs them, so callers get a null, empty
 * or default result or a silently skipped write. They are never told that a step failed.
 */
public class OrderHandler {

    /**
     * Written as the "op" field of every patch, both by preparePatchPayload and by getJson, so all
     * edits sent from here carry the same operation code.
     */
    private static final int OP = 3;
    /**
     * Compared with actType in getJson. It equals the case that maps to WEIGHT, so only weight
     * updates have their value parsed into a JSON array before it is sent.
     */
    private static final int REPLACE_ORDER_TYPE = 3;

    /**
     * The Java literal "\\trackers" yields the text \trackers, so every path sent starts with a
     * single backslash. isConsignmentEditExistForSameTask matches staged patches against these
     * same constants, so changing a value changes both what is sent and what is recognised.
     */
    private static final String TRACKERS = "\\trackers";
    private static final String SHIPPER_ACK = "\\legal\\shipperAck";
    private static final String RECEIVER_ACK = "\\legal\\receiverAck";
    private static final String WEIGHT = "\\consignment\\weights";
    /**
     * It holds the same text as CONSIGNMENT_VALUE. A patch built with either constant therefore
     * matches the VALUE_DECLARED case when staged patches are inspected.
     */
    private static final String VALUE_DECLARED = "\\consignment\\valueDeclared";

    /**
     * The paths from here to PRICE_MODEL, together with TAX, LABOR_CHARGE and the other pricing
     * paths, are only emitted by sendBulkOrderEditDataToServer inside its isPriceEnable block.
     */
    private static final String PRICE_DISCOUNT = "\\pricing\\discount";
    private static final String PRICE_DISC_VNO = "\\pricing\\discountVersion";
    private static final String PRICE_DISCOUNT_CODE = "\\pricing\\discountCode";
    private static final String PRICE_PRICING_FACTOR = "\\pricing\\pricingFactor";
    private static final String PRICE_MR_SOURCE_PRICE = "\\pricing\\mrSourcePrice";
    private static final String PRICE_DOOR_PICKUP_CHARGE = "\\pricing\\doorPickUpCharge";
    private static final String PRICE_SOURCE_ODA_CHARGE = "\\pricing\\mrSourceOdaCharge";
    private static final String PRICE_LH_PRICE = "\\pricing\\lhPrice";
    private static final String PRICE_MR_DEST_PRICE = "\\pricing\\mrDestPrice";
    private static final String PRICE_DOOR_DELIVERY_CHARGE = "\\pricing\\doorDeliveryCharge";
    private static final String PRICE_DEST_ODA_CHARGE = "\\pricing\\mrDestOdaCharge";
    private static final String PRICE_MIN_PRICE = "\\pricing\\minPriceApplied";
    private static final String PRICE_MODEL = "\\pricing\\model";
    private static final String TAX = "\\pricing\\tax";
    private static final String CATEGORY = "\\consignment\\category";
    private static final String CONSIGNMENT_VALUE = "\\consignment\\valueDeclared";
    private static final String VOL_ACT = "\\consignment\\volumeActual";
    /**
     * PRICE_RECEIVED, PRICE_PAID, ACT_ITEM and PIC_IMAGE are only used by getJson, where a numeric
     * actType selects one of them.
     */
    private static final String PRICE_RECEIVED = "\\consignment\\priceReceived";
    private static final String PRICE_PAID = "\\consignment\\paymentFrom";
    private static final String LARGE_ITEMS = "\\consignment\\itemsLarge";
    private static final String SMALL_ITEMS = "\\consignment\\itemsSmall";
    private static final String ACT_ITEM = "\\consignment\\itemsActual";
    private static final String PIC_IMAGE = "\\consignment\\imageRef";

    private static final String LABOR_CHARGE = "\\pricing\\laborCharges";
    private static final String PRICE_INITIAL = "\\pricing\\priceInitial";
    private static final String PRICE_VRSN = "\\pricing\\pricingVersion";
    private static final String PRICE_FINAL = "\\pricing\\priceFinal";
    private static final String ACT_PRICE = "\\pricing\\priceActual";
    private static final String PRICE_SURCHARGE = "\\pricing\\surcharge";

    private static final String BARCODE_NUMBER = "\\barcode";

    private static final String VOL_EXCEED = "\\pricing\\volumeSurcharge";

    private static final String PRICE_TIME_SURCHARGE = "\\pricing\\timeSurcharge";

    private static final String PRICE_DISTANCE = "\\pricing\\distance";

    /**
     * The tag that Log and Logger write against for every error in this class.
     */
    private String TAG = "orderHandler";

    /**
     * The source of every content resolver, header and preference lookup. getOrders returns null
     * when it is missing, and the other methods would throw and log instead.
     */
    Context ctx;
    /**
     * Reassigned from DataBase.getInstance() by the methods that run raw SQL. isValidTagOrder
     * calls db.update without fetching it first, so it relies on the value set by the method that
     * called it.
     */
    private DataBase db;

    public OrderHandler(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Updates the orders row whose id equals orderId with the given columns. If the update fails,
     * the exception is logged and the caller is not told.
     */
    public void updateOrderDataToDB(ContentValues values, String orderId) {
        try {
            db = DataBase.getInstance();
            db.update("orders", values, "id=?", new String[]{orderId});
        } catch (Exception e) {
            Logger.getInstance().error(TAG,e);
        }
    }


    /**
     * whereClause is a column expression placed into the SQL as it is, and only tagId has its
     * quotes doubled. Only the first matching row is read, and an empty string rather than null is
     * returned when nothing matches.
     */
    public String getOrderId(String tagId, String whereClause){
        db = DataBase.getInstance();
        String condition = whereClause+" = '"+escapeSqlValue(tagId)+"'";
        String where = "SELECT orders.id as id FROM orders WHERE "+condition;
        Cursor c = db.query(where,null, null, null);
        String orderId = "";
        if(c != null && c.getCount() > 0) {
            if (c.moveToFirst()){
                orderId = c.getString(c.getColumnIndex("id"));
            }
        }
        if (c != null)
            c.close();
        return orderId;
    }

    /**
     * The LIKE '%…%' test matches substrings, so tag "12" also matches a stored list such as
     * "[123]". Rows whose status is 27 or 21 are passed over, and the ref_no of the first other
     * row is returned. The method returns null when no such row exists.
     */
    public String isRfIdRegstrd(String whereClause, String tagId){
        db = DataBase.getInstance();
        String condition = whereClause+" LIKE '%"+escapeSqlValue(tagId)+"%'";
        String where = "SELECT orders.status, orders.ref_no FROM orders WHERE "+condition;
        Cursor c = db.query(where,null, null, null);
        try {
            if(c != null && c.getCount() > 0) {
                if (c.moveToFirst()){
                    do {
                        int status = c.getInt(c.getColumnIndex("status"));
                        if (status != 27 && status != 21) {
                            return c.getString(c.getColumnIndex("ref_no"));
                        }
                    } while (c.moveToNext());
                }
            }
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }

    /**
     * Builds a single-order payload holding one patch for each non-null consignment field,
     * serializes it with Gson and stages it for the task instead of sending it. A later call for
     * the same task overwrites the earlier staged payload, because saveBulkOrderDataToTempDB
     * updates the existing row instead of adding a new one.
     */
    public void sendBulkOrderEditDataToServer(Consignment consignment){

        try {
            ConsigRequest consigRequest = new ConsigRequest();
            ConsigRequest.Payload [] pl = new ConsigRequest.Payload[1];
            ConsigRequest.Payload consigRequestPayload = new ConsigRequest.Payload();
            List<Object> consigRequestPatch = new ArrayList<>();

            if(consignment.getWeight() != null) {
                // The weight is wrapped in a one-element list so that its val serializes as a JSON
                // array. getJson builds the same shape for its weight case, for example [12.5].
                ArrayList<Object> it = new ArrayList<>();
                it.add(consignment.getWeight());
                ConsigRequest.Patch patch = preparePatchPayload(it, WEIGHT);
                consigRequestPatch.add(patch);
            }
            if(consignment.getLargeItems() != null) {
                ConsigRequest.Patch patch = preparePatchPayload(consignment.getLargeItems(), LARGE_ITEMS);
                consigRequestPatch.add(patch);
            }
            if(consignment.getSmallItems() != null) {
                ConsigRequest.Patch patch = preparePatchPayload(consignment.getSmallItems(), SMALL_ITEMS);
                consigRequestPatch.add(patch);
            }
            if(consignment.getCat() != null) {
                ConsigRequest.Patch patch = preparePatchPayload(consignment.getCat(), CATEGORY);
                consigRequestPatch.add(patch);
            }
            if(consignment.getTime() != null){
                ConsigRequest.Patch patch = preparePatchPayload(consignment.getTime(), PRICE_TIME_SURCHARGE);
                consigRequestPatch.add(patch);
            }
            if(consignment.getValue() != null){
                ConsigRequest.Patch patch = preparePatchPayload(consignment.getValue(), VALUE_DECLARED);
                consigRequestPatch.add(patch);
            }

            if(consignment.getVol() != null){
                ConsigRequest.Patch patch = preparePatchPayload(consignment.getVol(), VOL_ACT);
                consigRequestPatch.add(patch);
            }
            if(consignment.getDistance() != null){
                ConsigRequest.Patch patch = preparePatchPayload(consignment.getDistance(), PRICE_DISTANCE);
                consigRequestPatch.add(patch);
            }
            // Final price, tax, actual price, price version and initial price are added without a
            // null check whenever pricing is enabled. Gson leaves out null fields by default, so
            // such a patch is sent with a path but no val.
            if(consignment.isPriceEnable()){
                ConsigRequest.Patch patch = preparePatchPayload(consignment.getFinalPrice(), PRICE_FINAL);
                consigRequestPatch.add(patch);

                if(consignment.getLabourCharge() != null) {
                    patch = preparePatchPayload(consignment.getLabourCharge(), LABOR_CHARGE);
                    consigRequestPatch.add(patch);
                }

                patch = preparePatchPayload(consignment.getTax(), TAX);
                consigRequestPatch.add(patch);

                patch = preparePatchPayload(consignment.getActualPrice(), ACT_PRICE);
                consigRequestPatch.add(patch);

                patch = preparePatchPayload(consignment.getPriceVersion(), PRICE_VRSN);
                consigRequestPatch.add(patch);

                if(consignment.getSurcharge() != null) {
                    patch = preparePatchPayload(consignment.getSurcharge(), PRICE_SURCHARGE);
                    consigRequestPatch.add(patch);
                }

                patch = preparePatchPayload(consignment.getInitialPrice(), PRICE_INITIAL);
                consigRequestPatch.add(patch);

                if(consignment.getDiscount() != null) {
                    patch = preparePatchPayload(consignment.getDiscount(), PRICE_DISCOUNT);
                    consigRequestPatch.add(patch);
                }

                if(consignment.getDiscountVersion() != null) {
                    patch = preparePatchPayload(consignment.getDiscountVersion(), PRICE_DISC_VNO);
                    consigRequestPatch.add(patch);
                }

                if(consignment.getDiscountCode() != null) {
                    patch = preparePatchPayload(consignment.getDiscountCode(), PRICE_DISCOUNT_CODE);
                    consigRequestPatch.add(patch);
                }
                if( consignment.getPricingFactor() != null){
                    patch = preparePatchPayload(consignment.getPricingFactor(), PRICE_PRICING_FACTOR);
                    consigRequestPatch.add(patch);
                }
                if( consignment.getMRSourcePrice() != null){
                    patch = preparePatchPayload(consignment.getMRSourcePrice(), PRICE_MR_SOURCE_PRICE);
                    consigRequestPatch.add(patch);
                }
                if(consignment.getDoorPickupCharge() != null){
                    patch = preparePatchPayload(consignment.getDoorPickupCharge(), PRICE_DOOR_PICKUP_CHARGE);
                    consigRequestPatch.add(patch);
                }
                if(consignment.getSourceODACharge() != null){
                    patch = preparePatchPayload(consignment.getSourceODACharge(), PRICE_SOURCE_ODA_CHARGE);
                    consigRequestPatch.add(patch);
                }
                if(consignment.getLHPrice() != null){
                    patch = preparePatchPayload(consignment.getLHPrice(), PRICE_LH_PRICE);
                    consigRequestPatch.add(patch);
                }
                if(consignment.getMRDestPrice() != null){
                    patch = preparePatchPayload(consignment.getMRDestPrice(), PRICE_MR_DEST_PRICE);
                    consigRequestPatch.add(patch);
                }
                if(consignment.getDoorDDeliveryCharge() != null){
                    patch = preparePatchPayload(consignment.getDoorDDeliveryCharge(), PRICE_DOOR_DELIVERY_CHARGE);
                    consigRequestPatch.add(patch);
                }
                if(consignment.getDestODACharge() != null){
                    patch = preparePatchPayload(consignment.getDestODACharge(), PRICE_DEST_ODA_CHARGE);
                    consigRequestPatch.add(patch);
                }
                if(consignment.getMinPrice() != null){
                    patch = preparePatchPayload(consignment.getMinPrice(), PRICE_MIN_PRICE);
                    consigRequestPatch.add(patch);
                }
                if(consignment.getPricingModel() != null){
                    patch = preparePatchPayload(consignment.getPricingModel(), PRICE_MODEL);
                    consigRequestPatch.add(patch);
                }
            }
            // Patches appear in the array in the order they were added above, with weight first
            // and pricing fields last.
            consigRequestPayload.oid = consignment.getoId();

            consigRequestPayload.ptchs = new ConsigRequest.Patch[consigRequestPatch.size()];
            // toArray fills the presized array and returns it, so ptchs ends up holding exactly
            // consigRequestPatch.size() patches.
            consigRequestPayload.ptchs = consigRequestPatch.toArray(consigRequestPayload.ptchs);
            pl[0] = consigRequestPayload;
            consigRequest.pl= pl;

            Gson gson  = new Gson();
            String json = gson.toJson(consigRequest);
            // The Gson output is re-parsed because the staging method takes a JSONObject, which it
            // turns back into text for the payload column.
            JSONObject obj = new JSONObject(json);
            saveBulkOrderDataToTempDB(obj, consignment.getTaskId());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Logger.getInstance().error(TAG,e);
        }
    }


    /**
     * Wraps one value and its path into a patch. The value is stored as it is, so lists, numbers
     * and strings each serialize in their own JSON shape.
     */
    private ConsigRequest.Patch preparePatchPayload(Object consignment, String pass) {
        ConsigRequest.Patch patch = new ConsigRequest.Patch();
        patch.op = OP;
        patch.val = consignment;
        patch.path = pass;
        return patch;
    }

    /**
     * Stages the payload under the key id_bulkorder, so each task has at most one staged bulk
     * edit. A fresh jobId and the current headers are written on every call, which means an update
     * also replaces the jobId. The row is sent later only when sendOrderDataFromTempToSyncDb runs
     * for the task id.
     */
    private void saveBulkOrderDataToTempDB(JSONObject payload, String id){
        String uri = "https://api.example/service/bulk/orders";
        String method = "PATCH";
        Log.d(TAG,"SAVEBUILDORDERDATATOTEMPDB: json = "+payload.toString());
        try {
            ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();
            boolean isExist = isBulkOrderExistForSameTask(id, "bulkorder");
            ContentProviderOperation.Builder builder = null;
            // Update and insert differ only in the target URI. Both write the same full set of
            // columns.
            if(isExist){
                Uri uriIs = Schema.TaskSequence.CONTENT_URI.buildUpon().appendPath(id+"_bulkorder").build();
                builder = ContentProviderOperation.newUpdate(uriIs);
            }else{
                builder = ContentProviderOperation.newInsert(Schema.TaskSequence.CONTENT_URI.buildUpon().build());
            }
            cpo.add(builder.withValue("id", id)
                    .withValue("actType", "bulkorder")
                    .withValue("jobType", "bulkorder")
                    .withValue("jobId", CommonUtil.getInstance().getUniqueId())
                    .withValue("payload", payload.toString())
                    .withValue("header", Header.getInstance().addHeader(ctx, false).toString())
                    .withValue("url", uri)
                    .withValue("method", method)
                    .withValue("status", Schema.Sync.SYNC_JOB_STATUS_START)
                    .build());
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", cpo);

        }catch (Exception e){
            Logger.getInstance().error(TAG,e);
        }

    }
    /**
     * Reports whether a staged row exists at id_actType. Callers use it for every staged kind, not
     * only bulk orders. A query error counts as "not found", which leads callers to insert a new
     * row.
     */
    public boolean isBulkOrderExistForSameTask(String id, String actType) {
        Cursor cursor = null;
        try{
            Uri uri = Schema.TaskSequence.CONTENT_URI.buildUpon().appendPath(id+"_"+actType).build();
            cursor = ctx.getContentResolver().query(uri, Projection.TASK_SEQUENCE_PROJECTION, null, null, null);
            if(cursor != null && cursor.getCount() > 0) {
                if(cursor.moveToFirst()){
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        return false;
    }

    /**
     * Returns five flags in the order weight, large items, small items, actual volume and declared
     * value, each 1 when a staged patch has that path. For example, staged weight and volume
     * patches give {1,0,0,1,0}. No staged row gives all zeros. Paths outside these five are
     * ignored.
     */
    public int[] isConsignmentEditExistForSameTask(String id, String actType) {
        Cursor cursor = null;
        try{
            int object[] = {0,0,0,0,0};
            Uri uri = Schema.TaskSequence.CONTENT_URI.buildUpon().appendPath(id+"_"+actType).build();
            cursor = ctx.getContentResolver().query(uri, Projection.TASK_SEQUENCE_PROJECTION, null, null, null);
            if(cursor != null && cursor.getCount() > 0) {
                if(cursor.moveToFirst()){
                    Gson gson = new Gson();
                    String payload = cursor.getString(cursor.getColumnIndex("payload"));
                    ConsigRequest cr = gson.fromJson(payload, ConsigRequest.class);
                    // Only the first payload entry is inspected. A payload without pl, or with an
                    // empty pl array, throws here, and the method then returns null.
                    ConsigRequest.Patch[] pa = cr.pl[0].ptchs;
                    for(ConsigRequest.Patch p_a: pa) {
                        // A switch on a String throws when path is null. That exception is caught
                        // below, and the method returns null instead of the flags.
                        switch (p_a.path) {
                            case WEIGHT:
                                object[0] = 1;
                                break;
                            case LARGE_ITEMS:
                                object[1] = 1;
                                break;
                            case SMALL_ITEMS:
                                object[2] = 1;
                                break;
                            case VOL_ACT:
                                object[3] = 1;
                                break;
                            case VALUE_DECLARED:
                                object[4] = 1;
                                break;
                        }
                    }
                }
            }
            return object;
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        return null;
    }

    /**
     * Moves every staged row found under the plain task id into the sync table, keeping jobType,
     * jobId, payload, headers, url and method and resetting status to start. The staged rows are
     * deleted only after the batch insert succeeds. If the insert throws, they stay and a later
     * call can move them.
     */
    public void sendOrderDataFromTempToSyncDb(String taskId){

        Cursor cursor = null;
        try{
            String uris = null;
            Uri uri = Schema.TaskSequence.CONTENT_URI.buildUpon().appendPath(taskId).build();
            cursor = ctx.getContentResolver().query(uri, Projection.TASK_SEQUENCE_PROJECTION, null, null, null);
            Uri syncUri = Schema.Sync.CONTENT_URI.buildUpon().build();
            ArrayList<ContentProviderOperation> cpo = new ArrayList<>();
            if(cursor != null && cursor.getCount() > 0){
                if(cursor.moveToFirst()) {
                    do
                    {
                        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(syncUri);
                        builder.withValue("jobType", cursor.getString(cursor.getColumnIndex("jobType")))
                                .withValue("jobId", cursor.getString(cursor.getColumnIndex("jobId")))
                                .withValue("payload", cursor.getString(cursor.getColumnIndex("payload")))
                                .withValue("header", cursor.getString(cursor.getColumnIndex("header")))
                                .withValue("url", cursor.getString(cursor.getColumnIndex("url")))
                                .withValue("method", cursor.getString(cursor.getColumnIndex("method")))
                                .withValue("status", Schema.Sync.SYNC_JOB_STATUS_START);
                        // uris holds the payload only so that it can be logged with its job id and
                        // type.
                        uris = cursor.getString(cursor.getColumnIndex("payload"));
                        String jobId = cursor.getString(cursor.getColumnIndex("jobId"));
                        String jobType = cursor.getString(cursor.getColumnIndex("jobType"));
                        cpo.add(builder.build());
                        Logger.getInstance().info(TAG, "payload "+uris + " jobId "+jobId + " jobType "+jobType);
                    } while (cursor.moveToNext());
                    // All inserts go in one batch, so the copied rows are applied together before
                    // the delete is attempted.
                    ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", cpo);
                    deleteData(uri);

                }

            }

        }catch (Exception e){
            Logger.getInstance().error(TAG,e);
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
    }

    /**
     * Deletes whatever rows the provider maps to this URI. Failures are logged and not reported,
     * so callers cannot tell whether the rows are gone.
     */
    public void deleteData(Uri uri){
        try {
            ArrayList<ContentProviderOperation> cpo = new ArrayList<>();
            cpo.add(ContentProviderOperation.newDelete(uri).build());
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", cpo);

        }catch (Exception e){
            Logger.getInstance().error(TAG,e);
        }
    }

    /**
     * Wraps one document into {"pl":{"documents":[doc]}}. If documentJson is not valid JSON, the
     * parse throws before anything is added, and an empty object {} is returned.
     */
    private JSONObject getDocumentJson(String documentJson){
        JSONArray documents = new JSONArray();
        JSONObject json = new JSONObject();
        try {
            documents.put(new JSONObject(documentJson));
            JSONObject pl = new JSONObject();
            pl.put("documents", documents);
            json.put("pl", pl);
        } catch (JSONException e) {
            Logger.getInstance().error(TAG,e);
        }
        return json;
    }

    /**
     * Maps an action type to a patch path and builds {"pl":[{"op":…,"path":…,"val":…}],"id":oId}.
     * Types 1, 2 and 5 keep actVal only from "ack" or "consgt" onward; for example,
     * "/files/ack_7.jpg" becomes "ack_7.jpg". Type 6 and unknown types get an empty path and a
     * null val.
     */
    private JSONObject getJson(int actType, String actVal, String oId) {
        JSONArray pl = new JSONArray();
        JSONObject json = new JSONObject();
        String path;
        switch(actType){
            case 1:
                // indexOf returns -1 when the marker is missing, and substring(-1) then throws.
                // That throw happens before the try block, so it reaches the caller.
                actVal = actVal.substring(actVal.indexOf("ack"), actVal.length());
                path = SHIPPER_ACK;
                break;
            case 2:
                actVal = actVal.substring(actVal.indexOf("ack"), actVal.length());
                path = RECEIVER_ACK;
                break;
            case 3:
                path = WEIGHT;
                break;
            case 4:
                path = PRICE_RECEIVED;
                break;
            case 5:
                actVal = actVal.substring(actVal.indexOf("consgt"), actVal.length());
                path = PIC_IMAGE;
                break;
            case 7:
                path = ACT_ITEM;
                break;
            case 8:
                path = VOL_EXCEED;
                break;
            case 9:
                path = PRICE_TIME_SURCHARGE;
                break;
            case 10:
                path = PRICE_PAID;
                break;
            case 11:
                path = LARGE_ITEMS;
                break;
            case 12:
                path = SMALL_ITEMS;
                break;
            case 13:
                path = TRACKERS;
                break;
            case 14:
                path = BARCODE_NUMBER;
                break;
            default:
                path = "";
                // org.json drops a key whose value is put as null, so these patches are sent
                // without a val field.
                actVal = null;
                break;
        }
        try {
            JSONObject jo = new JSONObject();
            jo.put("op", OP);
            jo.put("path", path);
            // weights are sent as a JSON array
            if(actType == REPLACE_ORDER_TYPE) {
                JSONArray weight = new JSONArray(actVal);
                jo.put("val", weight);
            }else{
                jo.put("val", actVal);
            }
            pl.put(jo);
            json.put("pl", pl);
            json.put("id", oId);
            } catch (Exception e) {
                Logger.getInstance().error(TAG,e);
            }
        return json;
    }

    /**
     * Sends or stages a media request for a consignment image. The file name is cut from "consgt"
     * onward, and the task row found under task id gives the order id and status. A missing task
     * row means nothing is written, and a missing "consgt" marker or a null status makes the
     * method throw and log.
     */
    private void sendConsigImageToServer(String consigDetails, String id) {
        try {
            SyncUtils.registerSyncObserver(ctx);
            ArrayList<ContentProviderOperation> cpo= new ArrayList<ContentProviderOperation>();

            String consignmentFile = consigDetails.substring(consigDetails.indexOf("consgt"), consigDetails.length());

            String[] record = getOrderDataForImg(id);
            if (record != null) {
                String oId = record[0];
                int status = Integer.valueOf(record[1]);
                Media m = new Media();
                Media.Pl pl = new Media.Pl();
                Media.Md[] md = new Media.Md[1];
                Media.Md mdItem = new Media.Md();
                Media.Task t = new Media.Task();
                t.id = id;
                mdItem.tsk = t;
                Gson gson = new Gson();
                long c_t = 0;
                // Network time is used unless the "device_time" preference is true. That timestamp
                // becomes c_t in the media payload.
                if(!ConfigPreference.getInstance().getBoolValue(ctx, "device_time")){
                    NwTimeSync nts = new NwTimeSync(ctx);
                    c_t = nts.getCurrTime();
                }else {
                    Date date = new Date();
                    c_t = date.getTime();
                }
                mdItem.c_t = c_t;
                ArrayList<String> file = new ArrayList<String>();
                file.add(consignmentFile);
                mdItem.imgs = file;
                md[0] = mdItem;
                pl.media = md;
                m.pl = pl;
                String mediaJson = gson.toJson(m);
                // A task status other than 0 queues the upload at once. Status 0 stages it with
                // the task so that it leaves together with the task's other staged rows.
                if (status != 0) {
                    cpo.add(ContentProviderOperation.newInsert(Schema.Sync.CONTENT_URI)
                            .withValue("jobType", "bulkmedia")
                            .withValue("jobId", CommonUtil.getInstance().getUniqueId())
                            .withValue("payload", mediaJson)
                            .withValue("header", Header.getInstance().addHeader(ctx, false).toString())
                            .withValue("url", "https://api.example/service/orders/" + oId + "/media")
                            .withValue("method", "PUT")
                            .withValue("status", Schema.Sync.SYNC_JOB_STATUS_START).build());
                    ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", cpo);
                } else {
                    saveConsigImageToTempDb(mediaJson, oId, id);
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG,e);
        }
    }

    /**
     * Always inserts, without the existence check the other staging methods use. Repeated images
     * for a task therefore each get their own staged bulkmedia row.
     */
    private void saveConsigImageToTempDb(String mediaJson,String oId,String taskId){
        try {
            ArrayList<ContentProviderOperation> cpo= new ArrayList<>();
            cpo.add(ContentProviderOperation.newInsert(Schema.TaskSequence.CONTENT_URI)
                    .withValue("id", taskId)
                    .withValue("actType", "bulkmedia")
                    .withValue("jobType", "bulkmedia")
                    .withValue("jobId", CommonUtil.getInstance().getUniqueId())
                    .withValue("payload", mediaJson)
                    .withValue("header", Header.getInstance().addHeader(ctx, false).toString())
                    .withValue("url", "https://api.example/service/orders/" + oId + "/media")
                    .withValue("method", "PUT")
                    .withValue("status", Schema.Sync.SYNC_JOB_STATUS_START).build());

            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", cpo);
        } catch (Exception e) {
            Logger.getInstance().error(TAG,e);
        }

    }
    /**
     * Type 5 goes to the image path, with oId passed where sendConsigImageToServer expects a task
     * id, and only that branch triggers a sync refresh. Every other type is queued as one PATCH
     * whose jobId is the order id.
     */
    public void sendOrderUpdateToServer(int actType, String actVal, String oId) {
        try {
            SyncUtils.registerSyncObserver(ctx);
            ArrayList<ContentProviderOperation> cpo= new ArrayList<ContentProviderOperation>();
            if(actType == 5){
                sendConsigImageToServer(actVal, oId);
                SyncUtils.TriggerRefresh();
            } else {
                cpo.add(ContentProviderOperation.newInsert(Schema.Sync.CONTENT_URI)
                        .withValue("jobType", "order")
                        .withValue("jobId", oId)
                        .withValue("payload", getJson(actType, actVal, oId).toString())
                        .withValue("header", Header.getInstance().addHeader(ctx, false).toString())
                        .withValue("url", "https://api.example/service/bulk/orders")
                        .withValue("method", "PATCH")
                        .withValue("status", Schema.Sync.SYNC_JOB_STATUS_START).build());
                ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", cpo);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG,e);
        }
    }

    /**
     * Stages one row per task and action type under taskId_actType, so a second edit of the same
     * type replaces the first. Type 5 bypasses this row, because sendConsigImageToServer decides
     * between sending and staging from the task status.
     */
    public void saveOrderUpdateToTempDb(int actType, String actVal, String oId, String taskId) {
        try {
            ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();
            boolean isExist = isBulkOrderExistForSameTask(taskId, String.valueOf(actType));
            ContentProviderOperation.Builder builder = null;
            if (isExist) {
                Uri uri = Schema.TaskSequence.CONTENT_URI.buildUpon().appendPath(taskId + "_" + String.valueOf(actType)).build();
                builder = ContentProviderOperation.newUpdate(uri);
            } else {
                builder = ContentProviderOperation.newInsert(Schema.TaskSequence.CONTENT_URI.buildUpon().build());
            }
            if (actType == 5) {
                sendConsigImageToServer(actVal, taskId);
            } else {
                cpo.add(builder.withValue("id", taskId)
                        .withValue("actType", String.valueOf(actType))
                        .withValue("jobType", "order")
                        .withValue("jobId", oId)
                        .withValue("payload", getJson(actType, actVal, oId).toString())
                        .withValue("header", Header.getInstance().addHeader(ctx, false).toString())
                        .withValue("url", "https://api.example/service/bulk/orders")
                        .withValue("method", "PATCH")
                        .withValue("status", Schema.Sync.SYNC_JOB_STATUS_START).build());
                ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", cpo);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Loads orders together with shipper, receiver and customer details for display. The method
     * returns null when ctx is null, when no rows match, or when the query itself fails.
     */
    public ArrayList<Orders> getOrders(long time) {
        Cursor c = null;
        ArrayList<Orders> orders = null;
        try{
            if(ctx == null){
                return null;
            }
            ContentResolver contentResolver = ctx.getContentResolver();
            Uri uri = null;
            // A time of 1 reads the plain orders URI. Any other value is offset by 1000 and put
            // into the path; for example, time 5000 queries "time_6000".
            if(time == 1) {
                uri = Schema.Orders.CONTENT_URI.buildUpon().build();
            }else{
                uri = Schema.Orders.CONTENT_URI.buildUpon().appendPath("time_"+String.valueOf(time+1000)).build();
            }
            c = contentResolver.query(uri, Projection.ORDERS_PROJECTION, null, null, null);
            HashSet<String> locationId = new HashSet<>();
            HashSet<String> userId = new HashSet<>();
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()){
                    orders = new ArrayList<>();
                    do {
                        Orders orderItem = new Orders();
                        orderItem.setOrderId(c.getString(c.getColumnIndex("id")));
                        orderItem.setRefNo(c.getString(c.getColumnIndex("ref_no")));
                        orderItem.setImg(c.getString(c.getColumnIndex("img")));
                        orderItem.setC_per(c.getInt(c.getColumnIndex("c_per")));
                        orderItem.setEta(c.getLong(c.getColumnIndex("o_dt")));
                        orderItem.setAct_weight(c.getString(c.getColumnIndex("wt_act")));
                        orderItem.setWt_dcl(c.getString(c.getColumnIndex("wt_dcl")));
                        // Numeric columns are read as text and parsed. A null column leaves the
                        // model field at its default. Non-numeric text throws, which stops the
                        // loop and returns the orders built so far without their location and user
                        // details.
                        if(!c.isNull(c.getColumnIndex("it_dcl")))
                            orderItem.setItems_dec(Integer.parseInt(c.getString(c.getColumnIndex("it_dcl"))));

                        if(!c.isNull(c.getColumnIndex("it_act")))
                            orderItem.setItems_act(Integer.parseInt(c.getString(c.getColumnIndex("it_act"))));

                        if(!c.isNull(c.getColumnIndex("it_lg")))
                            orderItem.setItems_large(Integer.parseInt(c.getString(c.getColumnIndex("it_lg"))));

                        if(!c.isNull(c.getColumnIndex("it_sm")))
                            orderItem.setItems_small(Integer.parseInt(c.getString(c.getColumnIndex("it_sm"))));

                        if(!c.isNull(c.getColumnIndex("pr_est")))
                            orderItem.setPr_est(Float.parseFloat(c.getString(c.getColumnIndex("pr_est"))));
                        if(!c.isNull(c.getColumnIndex("pr_act")))
                            orderItem.setPr_act(Float.parseFloat(c.getString(c.getColumnIndex("pr_act"))));

                        if(!c.isNull(c.getColumnIndex("pr_init")))
                            orderItem.setPriceInit(Double.parseDouble(c.getString(c.getColumnIndex("pr_init"))));

                        if(!c.isNull(c.getColumnIndex("disc")))
                            orderItem.setDiscount(Double.parseDouble(c.getString(c.getColumnIndex("disc"))));

                        if(!c.isNull(c.getColumnIndex("d_ver")))
                            orderItem.setDisc_version(c.getString(c.getColumnIndex("d_ver")));

                        if(!c.isNull(c.getColumnIndex("discCoupon")))
                            orderItem.setDisc_coupon(c.getString(c.getColumnIndex("discCoupon")));

                        if(!c.isNull(c.getColumnIndex("dist")))
                            orderItem.setDistance(Double.parseDouble(c.getString(c.getColumnIndex("dist"))));

                        if(!c.isNull(c.getColumnIndex("rfid")))
                            orderItem.setRfId(c.getString(c.getColumnIndex("rfid")));
                        if(!c.isNull(c.getColumnIndex("upd")))
                            orderItem.setUpd(c.getLong(c.getColumnIndex("upd")));
                        String shipId = c.getString(c.getColumnIndex("shipId"));
                        String recvId = c.getString(c.getColumnIndex("recvId"));
                        String custId = c.getString(c.getColumnIndex("custId"));
                        orderItem.setShipId(shipId);
                        orderItem.setRecvId(recvId);
                        orderItem.setCustId(custId);

                        if(!c.isNull(c.getColumnIndex("invc_tok")))
                            orderItem.setInvoiceToken(c.getString(c.getColumnIndex("invc_tok")));

                        orders.add(orderItem);
                        // Ids are collected in sets, so each location and user is looked up once
                        // even when it is shared by many orders.
                        locationId.add(orderItem.getShipId());
                        locationId.add(orderItem.getRecvId());
                        userId.add(orderItem.getCustId());
                    }while(c.moveToNext());
                    // Two batched queries replace one lookup per order. Either map can be null,
                    // and the guards below then skip that part of the join.
                    HashMap<String, Locations.LocationData> locations = getLocation(locationId);
                    HashMap<String, Users.UserData> users = getUser(userId);
                    for(Orders orderItem: orders) {
                        if (locations != null && locations.size() > 0) {
                            String shipId = orderItem.getShipId();
                            Locations.LocationData ship = locations.get(shipId);
                            if (ship != null) {
                                // An address is shown as line one, a space and the pin, for
                                // example "12 Main Rd 560001". A shipper or receiver id that has
                                // no location row leaves those fields unset.
                                orderItem.setShipAdd(ship.address.addressLine1 + " " + ship.address.pin);
                                orderItem.setShipPhNo(ship.contact.primaryMobile);
                                orderItem.setShipName(ship.contact.firstName);
                                orderItem.setShipCity(ship.address.city);
                            }
                            String recId = orderItem.getRecvId();
                            Locations.LocationData rec = locations.get(recId);
                            if (rec != null) {
                                orderItem.setRecvName(rec.contact.firstName);
                                orderItem.setRecvPhno(rec.contact.primaryMobile);
                                orderItem.setRecvAdd(rec.address.addressLine1 + " " + rec.address.pin);
                                orderItem.setRecvCity(rec.address.city);
                            }

                        }

                        if (users != null && users.size() > 0) {
                            String custId = orderItem.getCustId();
                            Users.UserData user = users.get(custId);
                            if(user != null) {
                                orderItem.setCustName(user.cntct.f_name);
                                orderItem.setCustPhNo(user.cntct.p_mob);
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG,e);
        }
        finally {
            if(c!=null)
                c.close();
        }

        return orders;
    }

    /**
     * Builds a map from location id to location. All ids are passed in a single URI path segment
     * in Arrays.toString form, for example {"L1","L2"} becomes "[L1, L2]", in the set's iteration
     * order. The method returns null when nothing is found or the query fails.
     */
    private HashMap<String,Locations.LocationData> getLocation(HashSet<String> locationId){
        Cursor cursor = null;
        HashMap<String,Locations.LocationData> locationDataHashMap = null;
        try{
            ContentResolver cr = ctx.getContentResolver();
            String[]  lids = locationId.toArray(new String[locationId.size()]);
            cursor = cr.query(Schema.Location.CONTENT_URI.buildUpon().appendPath(Arrays.toString(lids)).build(),
                    Projection.LOCATION_PROJECTION, null, null, null);
            if(cursor != null && cursor.getCount() > 0) {
                if(cursor.moveToFirst()){
                    locationDataHashMap = new HashMap<>();
                    do{
                        Locations.LocationData ld = new Locations.LocationData();
                        ld.contact = new Locations.Contact();
                        ld.address = new Locations.Address();
                        ld.id = cursor.getString(cursor.getColumnIndex("id"));
                        ld.contact.firstName = cursor.getString(cursor.getColumnIndex("f_name"));
                        // Last name is only set when the column is not null. The other fields are
                        // copied even when they are null.
                        if(!cursor.isNull(cursor.getColumnIndex("l_name"))){
                            ld.contact.lastName = cursor.getString(cursor.getColumnIndex("l_name"));
                        }
                        ld.contact.primaryMobile = cursor.getString(cursor.getColumnIndex("p_mob"));
                        ld.address.addressLine1 = cursor.getString(cursor.getColumnIndex("a_l1"));
                        ld.address.city = cursor.getString(cursor.getColumnIndex("city"));
                        ld.address.pin = cursor.getString(cursor.getColumnIndex("pin"));
                        locationDataHashMap.put(ld.id, ld);
                    }while (cursor.moveToNext());
                }

            }
        }catch (Exception e){
            Logger.getInstance().error(TAG,e);
        }finally {
            if(cursor !=null)
                cursor.close();
        }
        return locationDataHashMap;
    }

    /**
     * Same pattern as getLocation, for users. Each user gets only a first name, a primary mobile
     * and a location id, and the location id is not resolved further here.
     */
    private HashMap<String,Users.UserData> getUser(HashSet<String> userIds){
        Cursor cursor = null;
        HashMap<String,Users.UserData> userDataHashMap = null;
        try{
            ContentResolver cr = ctx.getContentResolver();
            String[] ids = userIds.toArray(new String[userIds.size()]);
            cursor = cr.query(Schema.User.CONTENT_URI.buildUpon().appendPath(Arrays.toString(ids)).build(),
                    Projection.USER_PROJECTION, null, null, null);
            if(cursor != null && cursor.getCount() > 0) {
                if(cursor.moveToFirst()){
                    userDataHashMap = new HashMap<>();
                    do{
                        Users.UserData ud = new Users.UserData();
                        ud.cntct = new Users.UserContact();
                        ud.loc = new Locations.LocationData();
                        ud.id = cursor.getString(cursor.getColumnIndex("id"));
                        ud.cntct.f_name = cursor.getString(cursor.getColumnIndex("f_name"));
                        ud.cntct.p_mob = cursor.getString(cursor.getColumnIndex("p_mob"));
                        ud.loc.id = cursor.getString(cursor.getColumnIndex("locId"));
                        userDataHashMap.put(ud.id, ud);
                    }while (cursor.moveToNext());
                }

            }
        }catch (Exception e){
            Logger.getInstance().error(TAG,e);
        }finally {
            if(cursor !=null)
                cursor.close();
        }
        return userDataHashMap;
    }

    /**
     * Returns the activity rows of one order in the order the provider gives them. The result is a
     * list despite the variable name, and null rather than an empty list when there are none.
     */
    public ArrayList<OrderAct> getOrderAct(String oId){
        Cursor cursor = null;
        ArrayList<OrderAct> orderActHashSet = null;
        try{
            ContentResolver cr = ctx.getContentResolver();
            cursor = cr.query(Schema.OrdersAct.CONTENT_URI.buildUpon().appendPath(oId).build(),
                    Projection.ORDERACT_PROJECTION, null, null, null);
            if(cursor != null && cursor.getCount() > 0) {
                if(cursor.moveToFirst()){
                    orderActHashSet = new ArrayList<>();
                    do{
                        OrderAct orderAct = new OrderAct();
                        orderAct.actualTime = cursor.getLong(cursor.getColumnIndex("act"));
                        orderAct.city = cursor.getString(cursor.getColumnIndex("city"));
                        orderAct.estimateCompTime = cursor.getLong(cursor.getColumnIndex("ect"));
                        orderAct.status = cursor.getInt(cursor.getColumnIndex("sts"));
                        orderAct.orderStatus = cursor.getInt(cursor.getColumnIndex("o_sts"));
                        orderAct.seqence = cursor.getInt(cursor.getColumnIndex("seq"));
                        orderActHashSet.add(orderAct);
                    }while (cursor.moveToNext());
                }

            }
        }catch (Exception e){
            Logger.getInstance().error(TAG,e);
        }finally {
            if(cursor !=null)
                cursor.close();
        }
        return orderActHashSet;
    }
    /**
     * Queues a POST for a new order straight into the sync table, with the caller's uniqueId as
     * jobId and the current headers. Nothing is staged, and no local order row is written here.
     */
    public void saveNewOrder(JSONObject createOrderJson, String uniqueId) {
        try {
            SyncUtils.registerSyncObserver(ctx);
            ArrayList<ContentProviderOperation> cpo= new ArrayList<ContentProviderOperation>();
            cpo.add(ContentProviderOperation.newInsert(Schema.Sync.CONTENT_URI)
                    .withValue("jobType", "newOrder")
                    .withValue("jobId", uniqueId)
                    .withValue("payload", createOrderJson.toString())
                    .withValue("header", Header.getInstance().addHeader(ctx, false).toString())
                    .withValue("url", "https://api.example/service/orders")
                    .withValue("method", "POST")
                    .withValue("status", Schema.Sync.SYNC_JOB_STATUS_START).build());
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", cpo);
        } catch (Exception e) {
            Logger.getInstance().error(TAG,e);
        }
    }

    /**
     * Inserts a locally created order. The two branches differ only in that s_ack is written when
     * pl.lgl exists, which also keeps its absence from throwing. A null wt_dcl makes toString
     * throw, and the exception is logged with no row inserted.
     */
    public void saveOrder(CreateOrder.Payload pl, String id) {
        ArrayList<ContentProviderOperation> cpo= new ArrayList<ContentProviderOperation>();
        try {
            if (pl.lgl != null) {
                cpo.add(ContentProviderOperation.newInsert(Schema.Orders.CONTENT_URI)
                        .withValue("id", id)
                        .withValue("eta", pl.eta)
                        .withValue("ept", pl.ept)
                        .withValue("o_dt", pl.o_dt)
                        .withValue("ref_no", pl.ref_no)
                        .withValue("img", pl.consgt.img)
                        .withValue("desc", pl.consgt.desc)
                        .withValue("wt_dcl", pl.consgt.wt_dcl.toString())
                        .withValue("it_dcl", pl.consgt.it_dcl)
                        .withValue("it_act", pl.consgt.it_act)
                        .withValue("it_lg", pl.consgt.it_lg)
                        .withValue("it_sm", pl.consgt.it_sm)
                        .withValue("pr_est", pl.prc.pr_act)
                        .withValue("s_pay", pl.consgt.s_pay)
                        .withValue("pr_v_sur", pl.prc.pr_v_sur)
                        .withValue("pr_t_sur", pl.prc.pr_t_sur)
                        .withValue("dist", pl.prc.dist)
                        .withValue("p_ver", pl.prc.p_ver)
                        .withValue("s_ack", pl.lgl.s_ack)
                        .withValue("custId", pl.cust.id)
                        .withValue("recvId", pl.rcvr.id)
                        .withValue("shipId", pl.shppr.id)
                        .withValue("byMobile", true)
                        .build());
            } else {
                cpo.add(ContentProviderOperation.newInsert(Schema.Orders.CONTENT_URI)
                        .withValue("id", id)
                        .withValue("eta", pl.eta)
                        .withValue("ept", pl.ept)
                        .withValue("o_dt", pl.o_dt)
                        .withValue("ref_no", pl.ref_no)
                        .withValue("img", pl.consgt.img)
                        .withValue("desc", pl.consgt.desc)
                        .withValue("wt_dcl", pl.consgt.wt_dcl.toString())
                        .withValue("it_dcl", pl.consgt.it_dcl)
                        .withValue("it_act", pl.consgt.it_act)
                        .withValue("it_lg", pl.consgt.it_lg)
                        .withValue("it_sm", pl.consgt.it_sm)
                        .withValue("pr_est", pl.prc.pr_act)
                        .withValue("s_pay", pl.consgt.s_pay)
                        .withValue("pr_v_sur", pl.prc.pr_v_sur)
                        .withValue("pr_t_sur", pl.prc.pr_t_sur)
                        .withValue("dist", pl.prc.dist)
                        .withValue("p_ver", pl.prc.p_ver)
                        .withValue("custId", pl.cust.id)
                        .withValue("recvId", pl.rcvr.id)
                        .withValue("shipId", pl.shppr.id)
                        .withValue("byMobile", true)
                        .build());
            }
                ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", cpo);
        }

            catch(Exception e){Logger.getInstance().error(TAG,e);

        }
    }

    /**
     * Returns {order id, status, acts} for the first task found under "taskId" plus the id, with
     * status kept as text. The method returns null when no task is found or on error.
     */
    private String[] getOrderDataForImg(String taskId){
        Cursor cursor = null;
        String[] orderId = null;
        try{
            ContentResolver cr = ctx.getContentResolver();
            cursor = cr.query(Schema.Task.CONTENT_URI.buildUpon().appendPath("taskId"+taskId).build(), Projection.TASK_PROJECTION, null, null, null);
            if(cursor != null && cursor.getCount() > 0){
                if(cursor.moveToFirst()){
                    orderId = new String[3];
                    String od_id = cursor.getString(cursor.getColumnIndex("od_id"));
                    String status = cursor.getString(cursor.getColumnIndex("status"));
                    String act = cursor.getString(cursor.getColumnIndex("acts"));
                    orderId[0] = od_id;
                    orderId[1] = status;
                    orderId[2] = act;
                }
            }
        }
        catch (Exception e){
            Log.e(TAG, e.getMessage());
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        return orderId;
    }

    /**
     * Finds orders whose barcode or rfid column contains the scanned value and asks
     * isValidTagOrder about each one. It returns the first result that has a scan status, with the
     * order's ref number set. Otherwise it returns the last result, which may be null. The db
     * field is set here before isValidTagOrder writes through it.
     */
    public Tag updateRfIdEnableToOrder(String scannedTagId, boolean isSinglePickup, Tag tag, int taskType, boolean isBarcode){

        Cursor c = null;
        Tag tags = null;
        try {
            db = DataBase.getInstance();

            String where = null;
            if (isBarcode)
                where = "SELECT orders.id as id,orders.ref_no as refNo,orders.barcode as rfids FROM orders WHERE barcode LIKE '%" + escapeSqlValue(scannedTagId) + "%'";
            else
                where = "SELECT orders.id as id,orders.ref_no as refNo,orders.rfid as rfids FROM orders WHERE rfid LIKE '%" + escapeSqlValue(scannedTagId) + "%'";

            c = db.query(where, null, null, null);
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        String oId = c.getString(c.getColumnIndex("id"));
                        String refNo = c.getString(c.getColumnIndex("refNo"));
                        String rfids = c.getString(c.getColumnIndex("rfids"));
                        int size = 1;
                        if (!isBarcode) {
                            // The stored list is unbracketed and split on commas to count the
                            // expected tags; for example, "[A1,B2,C3]" gives 3. A barcode always
                            // counts as 1. A null rfid column throws, and the exception is logged.
                            String tmRf = rfids.substring(1, rfids.length() - 1);
                            String[] tempRfId = tmRf.split(",");
                            size = tempRfId.length;
                        }
                        tags = isValidTagOrder(oId, scannedTagId, String.valueOf(size), isSinglePickup, tag, taskType, isBarcode);
                        if (tags != null && tags.getTagScanedSts() != null) {
                            tags.setRefNo(refNo);
                            return tags;
                        }

                    } while (c.moveToNext());
                }

            }
            return tags;

        }catch (Exception e){
            Logger.getInstance().error(TAG,e);
        } finally {
            if (c != null)
                c.close();
        }
        return tags;
    }

    /**
     * Walks the order's tasks, only those of the requested type when taskType is neither 0 nor 1,
     * and acts on the first task with status 0. Scanned tags are merged into that task's stored
     * list and progress is reported as "n of size". Any other task is skipped, and the tag comes
     * back as it was passed in.
     */
    private Tag isValidTagOrder(String oId, String scannedRfId, String size, boolean isSinglePickup, Tag tag, int taskType,boolean isBarcode){
        Cursor c = null;
        try {
            ContentResolver cr = ctx.getContentResolver();
            Uri uri = null;
            if(taskType == 1 || taskType == 0){
                uri = Schema.Task.CONTENT_URI.buildUpon().appendPath("orderId" + oId).build();
            }else{
                uri = Schema.Task.CONTENT_URI.buildUpon().appendPath("scanByTaskTypeAndOrderId," + oId + "," + taskType).build();
            }
            c = cr.query(uri, Projection.TASK_PROJECTION, null, null, null);
            if(c != null && c.getCount() > 0){
                if(c.moveToFirst()){
                    do {
                        int status = c.getInt(c.getColumnIndex("status"));
                        String taskId = c.getString(c.getColumnIndex("id"));
                        String act = c.getString(c.getColumnIndex("acts"));
                        int taskType_ = c.getInt(c.getColumnIndex("type"));
                        String rfids = null;
                        if(!isBarcode)
                            rfids = c.getString(c.getColumnIndex("rfidSwipe"));
                        else
                            rfids = c.getString(c.getColumnIndex("barcodeNo"));
                        if (status == 0) {
                            // Single pickup never writes to the task. It returns the caller's tag,
                            // or a new one carrying the task id and its stored scans.
                            if (isSinglePickup) {
                                if (tag == null) {
                                    tag = new Tag();
                                    tag.setTaskId(taskId);
                                    tag.setTagScanned(rfids);
                                }
                                return tag;
                            } else {
                                // tag must be non-null from here on. A null tag throws, the error
                                // is logged, and null is returned.
                                tag.setTaskId(taskId);
                                tag.setTaskType(taskType_);
                                if (taskType_ == 2) {
                                    // A type-2 task with acts longer than one character is
                                    // returned unchanged, so no further scans are recorded for it.
                                    if (act == null || act.length() <= 1) {
                                        ContentValues newValues = new ContentValues();
                                        if (rfids != null && !rfids.equalsIgnoreCase("")) {
                                            if (isBarcode) {
                                                tag.setTagScanedSts("1 of " + size);
                                                tag.setTagAlrdyMapped(true);
                                                return tag;
                                            } else {
                                                // Merging stored "[A1,B2]" with scanned "C3" and
                                                // size "3" writes "[A1,B2,C3]" in set order and
                                                // reports "3 of 3". Entries are split on bare
                                                // commas, so the stored list must not contain spaces
                                                // after its commas.
                                                String tmRf = rfids.substring(1, rfids.length() - 1);
                                                String[] tempRfId = tmRf.split(",");
                                                List<String> myList = new ArrayList<>(Arrays.asList(tempRfId));
                                                Set<String> mySet = new HashSet<String>(myList);

                                                if (!mySet.contains(scannedRfId)) {
                                                    mySet.add(scannedRfId);
                                                    String scannedTag = TextUtils.join(",", mySet);
                                                    rfids = "[" + scannedTag + "]";
                                                    newValues.put("rfidSwipe", rfids);
                                                    db.update("task", newValues, "id=?", new String[]{taskId});
                                                    tag.setTagScanedSts(mySet.size() + " of " + size);
                                                    if (tag != null)
                                                        tag.setTagScanned(rfids);
                                                    return tag;
                                                } else {
                                                    // A repeated scan writes nothing and is reported as
                                                    // already mapped, along with the current count.
                                                    tag.setTagScanedSts(mySet.size() + " of " + size);
                                                    tag.setTagAlrdyMapped(true);
                                                    return tag;
                                                }
                                            }
                                        } else {
                                            if (isBarcode) {
                                                newValues.put("barcodeNo", scannedRfId);
                                                db.update("task", newValues, "id=?", new String[]{taskId});
                                                tag.setTagScanedSts("1 of " + size);
                                                if (tag != null)
                                                    tag.setTagScanned(scannedRfId);

                                                return tag;
                                            } else {
                                                // With no stored list, a one-element list such as
                                                // "[C3]" is written, and the scan is counted as "1
                                                // of" size.
                                                rfids = Arrays.toString(new String[]{scannedRfId});
                                                newValues.put("rfidSwipe", rfids);
                                                db.update("task", newValues, "id=?", new String[]{taskId});
                                                tag.setTagScanedSts("1 of " + size);
                                                if (tag != null)
                                                    tag.setTagScanned(rfids);

                                                return tag;
                                            }
                                        }
                                    } else {
                                        return tag;
                                    }
                                } else if (taskType_ == 4) {
                                    boolean isTaskDeleted = false;
                                    // A type-4 task whose acts are longer than three characters is
                                    // treated as deleted. For barcodes this returns null, which
                                    // the caller treats as no match.
                                    if (act != null && act.length() > 3) {
                                        if(isBarcode){
                                            return null;
                                        }
                                        isTaskDeleted = true;
                                    }
                                    ContentValues newValues = new ContentValues();
                                    if (rfids != null && !rfids.equalsIgnoreCase("")) {
                                        if(isBarcode){
                                            tag.setTagAlrdyMapped(true);
                                            tag.setTagScanedSts("1 of " + size);
                                        }else {
                                            String tmRf = rfids.substring(1, rfids.length() - 1);
                                            // trim applies only to the whole string, so spaces
                                            // after commas still stay inside the entries.
                                            String[] tempRfId = tmRf.trim().split(",");
                                            List<String> myList = new ArrayList<>(Arrays.asList(tempRfId));
                                            Set<String> mySet = new HashSet<String>(myList);

                                            if (!mySet.contains(scannedRfId)) {
                                                mySet.add(scannedRfId);
                                                String scannedTag = TextUtils.join(",", mySet);
                                                String scanTag = "[" + scannedTag + "]";
                                                newValues.put("rfidSwipe", scanTag);
                                                db.update("task", newValues, "id=?", new String[]{taskId});
                                                if (tag != null) {
                                                    tag.setTagScanedSts(mySet.size() + " of " + size);
                                                    tag.setTagScanned(scanTag);
                                                }

                                            } else {
                                                tag.setTagAlrdyMapped(true);
                                                if (isTaskDeleted) {
                                                    // A repeat scan on a deleted task changes the
                                                    // reported task type to 6, so the caller can tell it
                                                    // apart from an ordinary repeat.
                                                    tag.setTaskType(6);
                                                    tag.setTagScanedSts(mySet.size() + " of " + size);
                                                } else {
                                                    tag.setTagScanedSts(mySet.size() + " of " + size);
                                                }
                                            }
                                        }
                                    } else {
                                        if(isBarcode){
                                            newValues.put("barcodeNo", scannedRfId);
                                            db.update("task", newValues, "id=?", new String[]{taskId});
                                            if (tag != null) {
                                                tag.setTagScanned(scannedRfId);
                                                tag.setTagScanedSts("1 of " + size);
                                            }

                                        }
                                        else {
                                            rfids = Arrays.toString(new String[]{scannedRfId});
                                            newValues.put("rfidSwipe", rfids);
                                            db.update("task", newValues, "id=?", new String[]{taskId});
                                            tag.setTagScanedSts("1 of " + size);
                                            if (tag != null)
                                                tag.setTagScanned(rfids);
                                        }
                                    }
                                    return tag;
                                }
                            }
                        }


                    }while(c.moveToNext());
                }
            }

        }catch (Exception e){
            // On any error the tag is returned in whatever state it reached, and changes already
            // written to the task are not undone.
            Log.e(TAG, e.getMessage());
        }
        finally {
            if(c!=null)
                c.close();
        }
        return tag;
    }

    /**
     * Removes refId from the bracketed rfid list of the order. Splitting on commas with
     * surrounding whitespace lets "[A1, B2]" minus B2 become "[A1]". Removing the last tag clears
     * rfid and sets the order status to 3.
     */
    public void unRegisterTagId(String orderId, String refId){
        Cursor c = null;
        try {
            db = DataBase.getInstance();
            ContentResolver cr = ctx.getContentResolver();
            Uri uri = Schema.Orders.CONTENT_URI.buildUpon().appendPath(String.valueOf(orderId)).build();
            c = cr.query(uri, Projection.TASK_ORDERS_PROJECTION, null, null, null);
            if(c != null && c.getCount() > 0){
                if (c.moveToFirst()){
                    do {
                        String rfid = c.getString(c.getColumnIndex("rfid"));
                        String rfIds = rfid.substring(1, rfid.length() - 1);
                        String[] tempRfId = rfIds.split("\\s*,\\s*");
                        List<String> myList = new ArrayList<>(Arrays.asList(tempRfId));
                        Set<String> mySet = new HashSet<String>(myList);
                        if(mySet.contains(refId)){
                            ContentValues newValues = new ContentValues();
                            mySet.remove(refId);
                            if(!mySet.isEmpty()) {
                                String scannedTag = TextUtils.join(",", mySet);
                                rfid = "[" + scannedTag + "]";
                                newValues.put("rfid", rfid);
                            } else {
                                newValues.putNull("rfid");
                                newValues.put("status", 3);
                            }
                            db.update("orders", newValues, "id=?", new String[]{orderId});
                        }
                    }while(c.moveToNext());
                }

            }

        }catch (Exception e){
            Logger.getInstance().error(TAG,e);
        } finally {
            if (c != null)
                c.close();
        }

    }

    /**
     * Reads the byMobile column of the order's rows. Text "1" means true and "0" means false, the
     * last row decides, and any other value leaves the earlier result. No row or an error gives
     * false.
     */
    boolean isOrderCreatedByUser(String id){
        Cursor cursor = null;
        boolean isByMob = false;
        try{
            ContentResolver cr = ctx.getContentResolver();
            cursor = cr.query(Schema.Orders.CONTENT_URI.buildUpon().appendPath(id).build(), Projection.ORDERS_PROJECTION, null, null, null);
            if(cursor != null && cursor.getCount() > 0){
               if(cursor.moveToFirst()){
                   do {
                       if(!cursor.isNull(cursor.getColumnIndex("byMobile"))){
                           String byMob = cursor.getString(cursor.getColumnIndex("byMobile"));
                           if(byMob.equalsIgnoreCase(String.valueOf(1))){
                               isByMob = true;
                           }else if(byMob.equalsIgnoreCase(String.valueOf(0))) {
                               isByMob = false;
                           }
                       }
                   }while (cursor.moveToNext());
               }
            }

        }catch (Exception e){
            Logger.getInstance().error(TAG,e);
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        return isByMob;
    }

    void saveActivity(OrderAct actvt[], String oId){
        // actvt must not be null, because this check runs before the try. An empty array keeps the
        // stored activity, and a non-empty one replaces all of it. The delete and the inserts are
        // separate batches, so a failed insert leaves the order with no activity.
        if(actvt.length>0){
            deleteOrderActivity(oId);
        }
        ArrayList<ContentProviderOperation> cpo = new ArrayList<>();
        try {
            for(OrderAct orderAct: actvt){
                cpo.add(ContentProviderOperation.newInsert(Schema.OrdersAct.CONTENT_URI)
                        .withValue("id", oId)
                        .withValue("city", orderAct.city)
                        .withValue("ect", orderAct.estimateCompTime)
                        .withValue("o_sts", orderAct.orderStatus)
                        .withValue("seq", orderAct.seqence)
                        .withValue("sts", orderAct.status)
                        .withValue("act", orderAct.actualTime).build());
            }
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", cpo);

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    private void deleteOrderActivity(String oId){
        try {

            Uri uri = Schema.OrdersAct.CONTENT_URI.buildUpon().appendPath(oId).build();
            ArrayList<ContentProviderOperation> cpo = new ArrayList<>();
            cpo.add(ContentProviderOperation.newDelete(uri).build());
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", cpo);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }
    /**
     * Stores an order received from the server, plus its shipper, receiver and customer. The order
     * row is inserted last. A throw after the related saves, or in the final batch, leaves those
     * related rows written without the order. A null weightDeclare or weightActual throws, and
     * nothing more is done for that order.
     */
    void saveOrder(OrderResponse.OrdersData odData, boolean isDestLocation){
        ArrayList<ContentProviderOperation> cpo = new ArrayList<>();
        try {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Schema.Orders.CONTENT_URI);
            builder.withValue("id", odData.id)
                    .withValue("eta", odData.eta)
                    .withValue("ept", odData.ept)
                    .withValue("o_dt", odData.orderDate)
                    .withValue("status", odData.status)
                    .withValue("ref_no", odData.refNo)
                    .withValue("c_per", odData.c_per)
                    .withValue("invc_tok", odData.invoiceToken)
                    .withValue("img", odData.consignment.image)
                    .withValue("cat", odData.consignment.category)
                    .withValue("desc", odData.consignment.description)
                    .withValue("wt_dcl", odData.consignment.weightDeclare.toString())
                    .withValue("val_dcl", odData.consignment.valueDeclare)
                    .withValue("wt_act", odData.consignment.weightActual.toString())
                    .withValue("vol_act", odData.consignment.volumeActual)
                    .withValue("it_dcl", odData.consignment.itemDeclare)
                    .withValue("it_act", odData.consignment.itemActual)
                    .withValue("it_lg", odData.consignment.itemLarge)
                    .withValue("it_sm", odData.consignment.itemSmall)
                    .withValue("pr_est", odData.price.priceEstimated)
                    .withValue("pr_act", odData.price.priceAct)
                    .withValue("pr_rcv", odData.price.priceReceived)
                    .withValue("s_pay", odData.consignment.shipperPay)
                    .withValue("pr_v_sur", odData.price.priceVolSurcharge)
                    .withValue("pr_t_sur", odData.price.priceTimeSurcharge)
                    .withValue("dist", odData.price.distance)
                    .withValue("p_ver", odData.price.priceVersion)
                    .withValue("s_ack", odData.legal.shipperAck)
                    .withValue("r_ack", odData.legal.receiverAck)
                    .withValue("custId", odData.customer.id)
                    .withValue("recvId", odData.receiver.id)
                    .withValue("shipId", odData.shipper.id)
                    .withValue("byMobile", true)
                    .withValue("pr_init", odData.price.priceInitial)
            .withValue("d_ver", odData.price.downloadVersion)
            .withValue("disc", odData.price.discount)
            .withValue("discCoupon", odData.price.discountCode)
            .withValue("upd", odData.update);

            // rfid is written only when tracker ids exist, so an order without trackers keeps the
            // column null. unRegisterTagId reads that column.
            if(odData.trackerIds != null && !odData.trackerIds.isEmpty()){
                builder.withValue("rfid", odData.trackerIds.toString());
            }
            if(odData.ept_w != null){
               builder.withValue("end", odData.ept_w.end);
            }




            cpo.add(builder.build());

            LocationHandler lHandler = new LocationHandler(ctx);
            lHandler.saveUserLocation(odData.shipper,null);
            lHandler.saveUserLocation(odData.receiver, null);
            UserHandler uHandler = new UserHandler(ctx);
            uHandler.saveUser(odData.customer, false);
            // Only when isDestLocation is true is the customer's own location also stored as a
            // location row.
            if(isDestLocation){
                lHandler.saveUserLocation(odData.customer.loc, null);

            }

            if(odData.activity != null){
                OrderHandler orderHandler = new OrderHandler(ctx);
                orderHandler.saveActivity(odData.activity, odData.id);
            }
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", cpo);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Stages a remark for a nearby delivery under taskId_dropRemarks, with a fixed key and text
     * such as "Order delivered to Asha(98xxxx)". A new call for the task replaces the earlier
     * remark. The request goes out only when the task's staged rows are moved to sync.
     */
    public void sendNearByDelivery(String taskId, String orderId, String rcvName, String rcvMob){
        OrderRemarkRequest remarkRequest = new OrderRemarkRequest();
        OrderRemarkRequest.Payload pl = new OrderRemarkRequest.Payload();
        OrderRemarkRequest.Remarks rmk = new OrderRemarkRequest.Remarks();
        OrderRemarkRequest.Key key = new OrderRemarkRequest.Key();
        key.k_typ = "ORD";
        key.s_key = "INST.NEAR_BY_DELIVERED";
        pl.key = key;
        rmk.rmk = "Order delivered to "+rcvName+"("+rcvMob+")";
        pl.rmk = rmk;
        remarkRequest.pl = pl;
        ArrayList<ContentProviderOperation> cpo = new ArrayList<>();
        boolean isExist = isBulkOrderExistForSameTask(taskId, "dropRemarks");
        ContentProviderOperation.Builder builder = null;
        if(isExist){
            Uri uri = Schema.TaskSequence.CONTENT_URI.buildUpon().appendPath(taskId+"_dropRemarks").build();
            builder = ContentProviderOperation.newUpdate(uri);
        }else{
            builder = ContentProviderOperation.newInsert(Schema.TaskSequence.CONTENT_URI.buildUpon().build());
        }
        try {
            Gson gson = new Gson();
            String json = gson.toJson(remarkRequest);
            cpo.add(builder.withValue("id", taskId)
                    .withValue("actType", "dropRemarks")
                    .withValue("jobType", "dropRemarks")
                    .withValue("jobId", CommonUtil.getInstance().getUniqueId())
                    .withValue("payload", json)
                    .withValue("header", Header.getInstance().addHeader(ctx, false).toString())
                    .withValue("url", "https://api.example/service/orders/" + orderId + "/remarks")
                    .withValue("method", "PUT")
                    .withValue("status", Schema.Sync.SYNC_JOB_STATUS_START)
                    .build());
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", cpo);
        }
        catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Stages documents for a task under taskId_eWayDocuments. If a payload is already staged, the
     * new document is merged into its list; otherwise a new single-document payload is built. If
     * the merge returns null, toString throws, and nothing is written.
     */
    public void sendDocumentToTempDB(String json, String orderId, String taskId){
        try {
            ArrayList<ContentProviderOperation> cpo = new ArrayList<>();
            ContentProviderOperation.Builder builder = null;
            String payload = null;
            String isExist = isDocumentExistForSameTask(taskId, "eWayDocuments");
            if (isExist != null) {
                payload = addDocumentJson(json, isExist).toString();
                Uri uri = Schema.TaskSequence.CONTENT_URI.buildUpon().appendPath(taskId + "_eWayDocuments").build();
                builder = ContentProviderOperation.newUpdate(uri);
            } else {
                builder = ContentProviderOperation.newInsert(Schema.TaskSequence.CONTENT_URI.buildUpon().build());
                payload = getDocumentJson(json).toString();
            }
            cpo.add(builder.withValue("id", taskId)
                    .withValue("actType", "eWayDocuments")
                    .withValue("jobType", "eWayDocuments")
                    .withValue("jobId", CommonUtil.getInstance().getUniqueId())
                    .withValue("payload", payload)
                    .withValue("header", Header.getInstance().addHeader(ctx, false).toString())
                    .withValue("url", "https://api.example/service/orders/" + orderId + "/documents")
                    .withValue("method", "PUT")
                    .withValue("status", Schema.Sync.SYNC_JOB_STATUS_START)
                    .build());
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", cpo);
        }catch (Exception e){
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Returns the staged payload text at id_actType, or null when there is none or the query
     * fails. sendDocumentToTempDB and getDocumentUI use it to reach staged documents.
     */
    public String isDocumentExistForSameTask(String id, String actType) {
        Cursor cursor = null;
        try{
            Uri uri = Schema.TaskSequence.CONTENT_URI.buildUpon().appendPath(id+"_"+actType).build();
            cursor = ctx.getContentResolver().query(uri, Projection.TASK_SEQUENCE_PROJECTION, null, null, null);
            if(cursor != null && cursor.getCount() > 0) {
                if(cursor.moveToFirst()){
                    String payloads = cursor.getString(cursor.getColumnIndex("payload"));
                    return payloads;
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        return null;
    }
    /**
     * Replaces every staged document that has the new document's id, or appends the new document
     * when none matches. For example, staged [D1,D2] plus D2 stays two entries, while staged
     * [D1,D2] plus D3 becomes [D1,D2,D3]. documents is the array inside jo, so the edits show in
     * the returned object.
     */
    private JSONObject addDocumentJson(String json, String isExist){
        Gson gson = new Gson();
        Document document = gson.fromJson(json, Document.class);
        JSONObject jo = null;
        try {
            // jo is null only when the staged text cannot be parsed. When the later lookups fail
            // instead, the parsed payload is returned unchanged.
            jo = new JSONObject(isExist);
            JSONObject pl = jo.getJSONObject("pl");
                // Getting JSON Array node
                JSONArray documents = pl.getJSONArray("documents");
                boolean toAdd = true;
                for (int k = 0; k < documents.length(); k++) {
                    Object jsonObject = documents.get(k);
                    Document existingDoc = gson.fromJson(jsonObject.toString(), Document.class);
                    // A null document id throws NullPointerException, which this catch does not
                    // handle, so it reaches sendDocumentToTempDB.
                    if (document.getDocumentID().equals(existingDoc.getDocumentID())) {
                        documents.put(k, new JSONObject(json));
                        toAdd = false;
                    }
                }
                if (toAdd) {
                    documents.put(new JSONObject(json));
                }


        } catch (JSONException e) {
            Logger.getInstance().error(TAG, e);
        }
        return jo;
    }

    /**
     * Queues one document straight into the sync table as a PUT to the order's documents endpoint.
     * The payload holds only this document and is not merged with any staged documents.
     */
    public void sendDocumentToServer(String json, String id, String orderId, String codeType){
        try {
            SyncUtils.registerSyncObserver(ctx);
            ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();
            cpo.add(ContentProviderOperation.newInsert(Schema.Sync.CONTENT_URI)
                    .withValue("jobType", "eWayDocuments")
                    .withValue("jobId", CommonUtil.getInstance().getUniqueId())
                    .withValue("payload", getDocumentJson(json).toString())
                    .withValue("header", Header.getInstance().addHeader(ctx, false).toString())
                    .withValue("url", "https://api.example/service/orders/" + orderId + "/documents")
                    .withValue("method", "PUT")
                    .withValue("status", Schema.Sync.SYNC_JOB_STATUS_START)
                    .build());

            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", cpo);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }

    }

    /**
     * Looks up a document first in the document table, then in the pending document payload of the task.
     */
    public Document getDocumentUI(String taskId, String documentId) {
        Cursor cursor = null;
        Gson gson = new Gson();
        Document document = null;
        String documentJson = null;
        try {
            ContentResolver cr = ctx.getContentResolver();
            Uri uri = Schema.Document.CONTENT_URI.buildUpon().build();
            // documentId has its quotes doubled before it is placed in the filter. Only the first
            // matching row's JSON is read.
            String where = "document_id='" + escapeSqlValue(documentId) + "'";
            cursor = cr.query(uri, Projection.TASK_DOCUMENT_PROJECTION, where, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    documentJson = cursor.getString(cursor.getColumnIndex("payload_json"));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        if (documentJson != null) {
            document = gson.fromJson(documentJson, Document.class);
            // A table hit is returned only when its parsed id equals documentId. Otherwise the
            // search continues in the staged payload, and the method returns null when neither
            // holds the document.
            if(document.getDocumentID().equals(documentId)){
                return document;
            }
        }
        String documents = isDocumentExistForSameTask(taskId, "eWayDocuments");
        if (documents != null) {
            try {
                JSONObject pl = new JSONObject(documents);
                JSONObject payload = pl.getJSONObject("pl");
                // Getting JSON Array node
                JSONArray documentArray = payload.getJSONArray("documents");
                for (int k = 0; k < documentArray.length(); k++) {
                    Object jsonObject = documentArray.get(k);
                    Document existingDoc = gson.fromJson(jsonObject.toString(), Document.class);
                    if (existingDoc.getDocumentID().equals(documentId)) {
                        return existingDoc;
                    }
                }
            } catch (JSONException e) {
                Logger.getInstance().error(TAG, e);
            }
        }
        return null;
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal.
    private static String escapeSqlValue(String value) {
        // For example, O'Neil becomes O''Neil. Null is passed through, and concatenating it writes
        // the text 'null' into the query.
        return value == null ? null : value.replace("'", "''");
    }
}
