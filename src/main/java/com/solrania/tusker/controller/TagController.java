/*
 * Passes RFID or package scans to OrderHandler and, for a package scan that finds a tag, opens the
 * tag's task detail and closes the scanner. One lazily created instance is shared through
 * getInstance.
 */
package com.solrania.tusker.controller;

import android.content.Context;
import android.content.Intent;

import com.solrania.tusker.model.view.Tag;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.view.activity.QrcodeActivity;
import com.solrania.tusker.view.activity.TaskDetailActivity;

import java.util.ArrayList;

//Scan Controller
//1. Update the Task through the Order Handler
//2. Switch to the Task Detail, after updating the task
public class TagController {
    private static final String TAG = "TagController";
    private static TagController tagController;

    private TagController() {}

    public static TagController getInstance() {
        if (tagController == null) {
            tagController = new TagController();
        }
        return tagController;
    }

    //search controller
    public Tag searchPkg(final Context context, final String rfId, final boolean isPkgScan, final int qty, final boolean checkRfId) {
        //search the pkg id or rfid
        final Tag tag = new OrderHandler(context).updateRfIdEnableToOrder(rfId, true, null, qty, checkRfId);
        if (tag != null && isPkgScan) {
            switchTotaskDetail(context, tag);
        }
        return tag;
    }

    //scan controller
    public Tag scanHandlers(final Context context, final String rfId, final boolean scanMode, final Tag tagScan, final boolean checkRfId) {
        // Passes false, the caller's tag and quantity 0, and never navigates.
        return new OrderHandler(context).updateRfIdEnableToOrder(rfId, false, tagScan, 0, checkRfId);
    }

    private void switchTotaskDetail(final Context context, final Tag tagScan) {
        // Loads the tag's tasks under the DsplTasks key and opens the first one; a null list means
        // no navigation.
        final ArrayList<Task> taskData = (ArrayList<Task>) new TaskHandlerUpdate()
                .getTasksFromDB(context, tagScan.getTaskId(), 0).get("DsplTasks");
        if (taskData != null) {
            final Task task = taskData.get(0);
            final Intent intent = new Intent(context, TaskDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("taskDetail", task);
            context.startActivity(intent);
            // The context must be a QrcodeActivity or this cast throws; it is finished after the
            // detail activity starts.
            final QrcodeActivity activity = (QrcodeActivity) context;
            activity.finish();
        }
    }
}
