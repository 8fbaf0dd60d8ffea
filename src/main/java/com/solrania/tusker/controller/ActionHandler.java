/*
 * Keeps JSON action entries grouped by integer priority and answers status queries over them. add
 * puts each entry at the front of its priority's list, and checkActionStatus walks the priorities
 * in ascending order, handing the lists for priorities 1, 3 and 5 to getActJson. That method finds
 * an entry, sets or clears a matching entry's Status, or copies entries into a JSON array that
 * getUpdateAction serialises. A single shared instance holds the map and the array, and
 * resetActHandler replaces both.
 */
package com.solrania.tusker.controller;

import com.solrania.tusker.util.Logger;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionHandler {

    private static ActionHandler actionHandler = null;
    private static final String TAG = "ActionHandler";

    /**
     * Maps each priority to a LinkedList of JSONObject entries, newest first.
     */
    private TreeMap taskActionStatus;
    /**
     * When a query's actStatus equals this value, getActJson looks for the first entry without a
     * Status key instead of matching on typ.
     */
    private int defaultActStatus;
    /**
     * Rebuilt on every checkActionStatus call, so getUpdateAction reports only what the latest
     * call gathered.
     */
    private JSONArray actJsonArray;


    private ActionHandler() {
        taskActionStatus = new TreeMap(new ActionMap());
        defaultActStatus = 10;
    }

    public static ActionHandler getInstance() {
        if (actionHandler == null) {
            actionHandler = new ActionHandler();
        }
        return actionHandler;
    }

    public void resetActHandler() {
        taskActionStatus = new TreeMap(new ActionMap());
        actJsonArray = new JSONArray();
    }

    /**
     * Puts inData at the head of the list for iPri and creates that list on first use, so adding A
     * and then B at priority 1 gives the list B, A. Errors, such as a null key reaching the
     * comparator, are logged instead of thrown.
     */
    public void add(Integer iPri, JSONObject inData) {
        try {
            Object objInfo = taskActionStatus.get(iPri);
            LinkedList linkedList = (LinkedList) objInfo;
            synchronized (taskActionStatus) {
                if (objInfo == null) {
                    linkedList = new LinkedList();
                }
                linkedList.addFirst(inData);
                taskActionStatus.put(iPri, linkedList);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Returns the result of the last getActJson call with type reset to 0, except when priority 1
     * under the default status yields a nonzero type, which is returned as is. For example, an
     * unflagged priority-1 entry with typ 4 and the call (10, false, false) give type 4 and pri 1.
     */
    public HashMap checkActionStatus(int actStatus, boolean addToActionArray, boolean fForceEnable) {
        HashMap actInfo = new HashMap();
        try {
            Set set1 = taskActionStatus.keySet();
            Iterator i = set1.iterator();
            Object objInfo;
            LinkedList linkedList;
            actJsonArray = new JSONArray();
            while (i.hasNext()) {
                Integer iPri = (Integer) i.next();
                objInfo = taskActionStatus.get(iPri);
                linkedList = (LinkedList) objInfo;
                // Only priority 1 entries end the scan early; priorities 3 and 5 are evaluated without returning.
                switch (iPri) {
                    case 1:
                        actInfo = getActJson(linkedList, actStatus, iPri, addToActionArray, fForceEnable);
                        if(actStatus == defaultActStatus){
                            if(((Integer)actInfo.get("type")).intValue() != 0){
                                return actInfo;
                            }
                        }
                        break;
                    case 3:
                        actInfo = getActJson(linkedList, actStatus, iPri, addToActionArray, fForceEnable);
                        if(actStatus == defaultActStatus){
                            ((Integer)actInfo.get("type")).intValue();
                        }
                        break;
                    case 5:
                        actInfo = getActJson(linkedList, actStatus, iPri, addToActionArray, fForceEnable);
                        if(actStatus == defaultActStatus){
                            ((Integer)actInfo.get("type")).intValue();
                        }
                        break;

                    default:
                        break;
                }
            }
        }catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        actInfo.put("type", Integer.valueOf(0));
        return actInfo;
    }

    /**
     * Scans from the newest entry. In default mode it returns the first entry that lacks Status,
     * with its typ. Otherwise, at the first entry whose typ equals actStatus, it sets Status and
     * reports 0, or, if Status is already set, clears it only when fForceEnable is true and
     * reports -1. With addToActionArray, every entry is appended to actJsonArray instead.
     */
    private HashMap getActJson(LinkedList linkedList, int actStatus, int pri, boolean addToActionArray, boolean fForceEnable){
        HashMap actInfo = new HashMap();
        try{
            Iterator ll = linkedList.iterator();
            while (ll.hasNext()) {
                JSONObject json = (JSONObject) ll.next();
                if (!addToActionArray) {
                    if (actStatus == defaultActStatus) {
                        if (!json.has("Status")) {
                            actInfo.put("type", json.optInt("typ"));
                            actInfo.put("pri", pri);
                            return actInfo;
                        }
                    } else {
                        if (json.optInt("typ") == actStatus) {
                            if (!json.has("Status")) {
                                json.put("Status", true);
                                // The changed entry is unlinked and re-added at the head of the
                                // same list, and the method returns at once, so the iterator is
                                // never used after the list changes.
                                ll.remove();
                                add(pri, json);
                                actInfo.put("type", 0);
                                actInfo.put("pri", pri);
                                return actInfo;
                            } else if (fForceEnable) {
                                json.remove("Status");
                                ll.remove();
                                add(pri, json);
                            }
                            actInfo.put("type", -1);
                            actInfo.put("pri", pri);
                            return actInfo;
                        }
                    }
                } else {
                    actJsonArray.put(json);
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        actInfo.put("type", 0);
        actInfo.put("pri", pri);
        return actInfo;
    }

    public String getUpdateAction()
    {
        return actJsonArray.toString();
    }

    /**
     * Natural ascending order, so priority 1 is visited before 3 and 5.
     */
    class ActionMap implements Comparator<Integer>{
        public int compare(Integer obj1, Integer obj2) {
            return obj1.compareTo(obj2);
        }
    }
}
