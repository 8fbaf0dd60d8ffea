/*
 * Moves tasks between interaction types 9, 13 and 17, queuing each change for sync through
 * TaskHandlerUpdate and writing it to the local intr_type column. Type 9 becomes 13, and when
 * there are several tasks and more selection is on, a task becomes 17; a paired task id found by
 * TaskHandlerUpdate follows its task. autoTaskInteraction only fills the caller's two sets and
 * changes the in-memory Task, and updateTaskInteractionSts later writes those sets.
 */
package com.solrania.tusker.controller;

import android.content.ContentValues;
import android.content.Context;

import com.solrania.tusker.model.view.Task;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TaskInteractionController {
    //Update the interaction type of the given tasks
    public void updateTaskToDB(final Context context, final Set<String> taskIds, final int taskInteraction) {
        // Makes one update per id with the same intr_type value; an empty set does nothing.
        final Iterator<String> taskId = taskIds.iterator();
        while (taskId.hasNext()) {
            final ContentValues values = new ContentValues();
            values.put("intr_type", taskInteraction);
            TaskHandlerUpdate.getTaskHandler().updateTaskDataToDB(context, values, taskId.next());
        }
    }

    public void autoTaskInteraction(final Context context, final int size, final boolean moreSelection, final Task task, final Set<String> intAutoTaskIds, final Set<String> intOpenTaskSelectionSelectedIds) {

        if (task.getIntrectionType() == 9) {
            intAutoTaskIds.add(task.getTaskId());
            //get on pr-id
            final String prId = TaskHandlerUpdate.getTaskHandler().getPairTaskId(context, task.getTaskId(), task.getPrId());
            if (prId != null) {
                intAutoTaskIds.add(prId);
            }
            task.setIntrectionType(13);
        }
        // Checked after the 9 step, so one call can chain: with size 3, more selection on and type
        // 9, the task and its pair enter both sets and the task ends at 17; with size 1 it stays
        // at 13 and only the auto set grows.
        if (size > 1 && task.getIntrectionType() != 17) {
            if (moreSelection) {
                intOpenTaskSelectionSelectedIds.add(task.getTaskId());
                //get on pr-id
                final String prId = TaskHandlerUpdate.getTaskHandler().getPairTaskId(context, task.getTaskId(), task.getPrId());
                if (prId != null) {
                    intOpenTaskSelectionSelectedIds.add(prId);
                }
                task.setIntrectionType(17);
            }
        }
    }

    public void updateTaskInteractionSts(final Context context, int size, boolean moreSelection, final Set<String> intAutoTaskIds, final Set<String> intOpenTaskSelectionSelectedIds) {
        // Auto ids are written as 13 only when more selection is off; when it is on they are
        // written as 17, after the selection ids. Each write queues the sync record before
        // updating the local rows.
        if (moreSelection == false && !intAutoTaskIds.isEmpty()) {
            TaskHandlerUpdate.getTaskHandler().addTaskMobStsToSync(context, 13, intAutoTaskIds);
            updateTaskToDB(context, intAutoTaskIds, 13);
            //Update the interaction status of those tasks
        }
        if (!intOpenTaskSelectionSelectedIds.isEmpty()) {
            TaskHandlerUpdate.getTaskHandler().addTaskMobStsToSync(context, 17, intOpenTaskSelectionSelectedIds);
            updateTaskToDB(context, intOpenTaskSelectionSelectedIds, 17);
            //Update the interaction status of those tasks
        }
        if (moreSelection && !intAutoTaskIds.isEmpty()) {
            TaskHandlerUpdate.getTaskHandler().addTaskMobStsToSync(context, 17, intAutoTaskIds);
            updateTaskToDB(context, intAutoTaskIds, 17);
            //Update the interaction status of those tasks
        }
    }

    public void updateTaskInteraction(final Context context, final Task task) {
        if (task.getIntrectionType() == 9) {
            final HashSet<String> taskId = new HashSet<String>();
            taskId.add(task.getTaskId());
            // Unlike autoTaskInteraction, the pair lookup here runs only when the task has a pr
            // id.
            if (task.getPrId() != null) {
                //get on pr -id
                final String prId = TaskHandlerUpdate.getTaskHandler().getPairTaskId(context, task.getTaskId(), task.getPrId());
                if (prId != null) {
                    taskId.add(prId);
                }
            }
            //Add the tasks to be sync
            TaskHandlerUpdate.getTaskHandler().addTaskMobStsToSync(context, 13, taskId);
            //Update the tasks interaction type
            updateTaskToDB(context, taskId, 13);
            task.setIntrectionType(13);
        }
    }
}
