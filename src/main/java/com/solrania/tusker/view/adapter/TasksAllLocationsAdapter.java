/*
 * Shows a RecyclerView list of delivery-task locations: a summary header at position 0, then one
 * card per TaskHeader, drawn as a routine stop (Hold, Lunch, Home, Depot), a depot card or an
 * ordinary pickup or drop card. Weight, currency and time units are read once in the constructor,
 * and every bind formats against them. Binding a pickup card calls updateTaskIntrection, which
 * changes Task objects held in tasksLocMap and sends interaction-type changes through
 * TaskHandlerUpdate to sync and to the database. animateTo filters the shown list in place with
 * per-item notifications, saving an unfiltered copy the first time so that getTaskList can still
 * return every row. setUpdatedTasks swaps the data without notifying, so the caller must refresh
 * afterwards.
 */
package com.solrania.tusker.view.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solrania.tusker.R;
import com.solrania.tusker.controller.ConfigurationHandler;
import com.solrania.tusker.controller.TaskHandlerUpdate;
import com.solrania.tusker.model.view.ConfigUnit;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.model.view.TaskHeader;
import com.solrania.tusker.model.view.TaskHeaderInfo;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class TasksAllLocationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Tag passed to Logger for every exception this adapter catches.
     */
    private static final String TAG = "TasksAllLocationsAdapter";
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder to choose the
     * layout and holder class.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_DEPOT_TASK_ITEM = 2;

    /**
     * Empty until the first animateTo call copies tasksList into it in display order.
     * setUpdatedTasks empties it again. While it is empty, getTaskList returns tasksList.
     */
    private ArrayList fullTasksLists = new ArrayList(); // Full task list kept before filtering
    /**
     * Accept mode shows the checkbox on pickup cards. The recently-done flag tints every item card
     * and depot card.
     */
    private boolean isAcceptTaskMode = false, isRecentDoneTaskView = false;
    /**
     * The live list the RecyclerView shows. The constructor and setUpdatedTasks keep the caller's
     * list object, so filtering also changes the caller's list. Position 0 must hold a
     * TaskHeaderInfo and every later position a TaskHeader.
     */
    private ArrayList tasksList;
    private ClickListener clickListener;
    private Context ctx;
    private HashMap tasksMap;
    /**
     * Keyed by a header id. Each value is a list that updateTaskIntrection scans for Task
     * elements.
     */
    private HashMap tasksLocMap;
    /**
     * Passed to every DateTimeUtil call so start and end times follow the configured 12- or
     * 24-hour form.
     */
    private boolean isTwelveHourTimeUnit;
    /**
     * Its symbol is the weight suffix on ordinary cards. Depot cards use fixed string resources
     * instead.
     */
    private ConfigUnit configWeight;
    private ConfigUnit configCurrency;
    /**
     * When non-null, the header shows this name and restyles the location count. When null, the
     * header title is left hidden.
     */
    private String transporterName;

    public TasksAllLocationsAdapter(Context ctx, ArrayList tasksList, HashMap tasksMap, HashMap tasksLocMap, String transporterName) {
        this.ctx = ctx;
        // A null list becomes an empty one, so getItemCount returns 0 and no bind runs against
        // null.
        if (tasksList == null) {
            this.tasksList = new ArrayList();
        } else {
            this.tasksList = tasksList;
        }
        // Each of the three unit lookups creates its own ConfigurationHandler. The values are read
        // once here and are not re-read later.
        configWeight = new ConfigurationHandler(ctx).getUnit("units", "weight");
        configCurrency = new ConfigurationHandler(ctx).getUnit("units", "currency");
        String tempTimeUnit = new ConfigurationHandler(ctx).getUnit("units", "time").getName();
        // Only a time unit named "12", in any case, turns on 12-hour output. A null name or any
        // other value leaves 24-hour formatting.
        if(tempTimeUnit != null && tempTimeUnit.equalsIgnoreCase("12")) {
            isTwelveHourTimeUnit = true;
        }else{
            isTwelveHourTimeUnit = false;
        }
        this.tasksMap = tasksMap;
        this.tasksLocMap = tasksLocMap;
        this.transporterName = transporterName;
    }

    /**
     * Replaces the data without notifying, so the caller must trigger a refresh. fullTasksLists is
     * cleared, so the next filter takes a fresh snapshot. A null list here makes getItemCount report 0.
     */
    public void setUpdatedTasks(ArrayList tasksList, HashMap tasksMap, HashMap tasksLocMap){
        fullTasksLists.clear();
        this.tasksList = tasksList;
        this.tasksMap = tasksMap;
        this.tasksLocMap = tasksLocMap;
    }

    /**
     * notifyDataSetChanged rebinds every row. In accept mode this resets each pickup checkbox to
     * unchecked. Each pickup rebind also reruns updateTaskIntrection.
     */
    public void setTaskMode(boolean mode) {
        isAcceptTaskMode = mode;
        notifyDataSetChanged();
    }


    /**
     * After a filter, this returns the saved unfiltered snapshot and not the rows on screen.
     * Otherwise it returns the live list.
     */
    public ArrayList getTaskList() {
        if(fullTasksLists == null || fullTasksLists.isEmpty())
            return this.tasksList;
        return fullTasksLists;
    }

    /**
     * Rebinds every row so item and depot cards change between the tinted and the transparent card
     * background.
     */
    public void setRecentlyDoneTask(boolean mode) {
        isRecentDoneTaskView = mode;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {
            if (viewType == TYPE_HEADER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_task_locs, parent, false);
                VHHeader vhHeader = new VHHeader(v);
                return vhHeader;
            } else if (viewType == TYPE_ITEM) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_locs, parent, false);
                VHItem vhItem = new VHItem(v);
                return vhItem;
            } else if (viewType == TYPE_DEPOT_TASK_ITEM) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tasks_depo, parent, false);
                VHDepotTaskItem vhDepotItem = new VHDepotTaskItem(v);
                return vhDepotItem;
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Position 0 is always bound as the header. Its element is cast to TaskHeaderInfo, and
            // a wrong type is caught and logged by the catch below.
            if (holder instanceof VHHeader) {
                VHHeader vhHeader = (VHHeader) holder;
                TaskHeaderInfo headerInfo = (TaskHeaderInfo) tasksList.get(position);
                String totLocationStr;
                // Counts of 0 or 1 take the singular word. For example, 0 gives "0 " plus the
                // location string and 4 gives "4 " plus the locations string. Pickups and drops
                // follow the same rule.
                if (headerInfo.getTotLocation() <= 1)
                    totLocationStr = headerInfo.getTotLocation() + " " + ctx.getString(R.string.location);
                else
                    totLocationStr = headerInfo.getTotLocation() + " " + ctx.getString(R.string.locations);
                vhHeader.tvTotLocations.setText(totLocationStr);
                String totPickupStr = headerInfo.getTotPickup() + " ";
                if (headerInfo.getTotPickup() == 1 || headerInfo.getTotPickup() == 0)
                    totPickupStr += ctx.getString(R.string.label_task_pickup);
                else
                    totPickupStr += ctx.getString(R.string.label_task_pickups);
                vhHeader.tvTotPickups.setText(totPickupStr);
                String totDropStr = headerInfo.getTotDrop() + " ";
                if (headerInfo.getTotDrop() == 1 || headerInfo.getTotDrop() == 0)
                    totDropStr += ctx.getString(R.string.task_drop);
                else
                    totDropStr += ctx.getString(R.string.task_drops);
                vhHeader.tvTotDrops.setText(totDropStr);
                // A named transporter puts the name in the header title and shows the location
                // count in dark gray at size 17, which TextView reads as scaled pixels.
                if (transporterName != null) {
                    vhHeader.tvHeader.setText(transporterName);
                    vhHeader.tvTotLocations.setTextColor(ContextCompat.getColor(ctx, R.color.dark_gray_74));
                    vhHeader.tvTotLocations.setTextSize(17);
                }
            } else if (holder instanceof VHDepotTaskItem) {

                showDepotTasks(holder, position);

            } else {
                // Item holders are bound only when the element is a TaskHeader. Any other element
                // leaves the recycled views untouched.
                if (tasksList.get(position) instanceof TaskHeader) {
                    TaskHeader thead = (TaskHeader) tasksList.get(position);
                    final VHItem vhItem = (VHItem) holder;
                    // Routine stops are matched by name, ignoring case, and get a reduced card
                    // with no order, weight, price or checkbox views.
                    if (thead.getName().equalsIgnoreCase("Hold") || thead.getName().equalsIgnoreCase("Lunch") ||
                            thead.getName().equalsIgnoreCase("Home") || thead.getName().equalsIgnoreCase("Depot")) {
                        vhItem.tvLoc.setText(thead.getName());
                        String tempStr = null, timeformat = null;
                        // An estimated start of 0 means no start time. A start on today's date
                        // shows the time only, and any other day shows date and time. The end time
                        // is always formatted as a time only.
                        if(thead.getEst() != 0){
                            if(DateUtils.isToday(thead.getEst())) {
                                timeformat = DateTimeUtil.getTime(thead.getEst(), isTwelveHourTimeUnit);
                            }else{
                                timeformat = DateTimeUtil.getDateTimes( thead.getEst(), isTwelveHourTimeUnit);
                            }
                        }
                        String ectTemp = null;
                        if(thead.getEct() != 0){
                            ectTemp = DateTimeUtil.getTime(thead.getEct(), isTwelveHourTimeUnit);
                        }
                        // The "start - end" range is set only when both times exist. With either
                        // one missing, this branch leaves the holder's earlier duration text as it
                        // was.
                        if(timeformat != null && ectTemp != null) {
                            tempStr = timeformat + " - " + ectTemp;
                            vhItem.tvTaskDuration.setText(tempStr);
                        }
                        // Home and Depot stops overwrite the range with the start time alone.
                        // Lunch and Hold keep the range.
                        if(thead.getName().equalsIgnoreCase("Home")) {
                            vhItem.tvTaskDuration.setText(timeformat);
                            vhItem.ivTaskRoutine.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.ic_home_s));
                        }else if(thead.getName().equalsIgnoreCase("Depot")){
                            vhItem.tvTaskDuration.setText(timeformat);
                            vhItem.ivTaskRoutine.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.ic_warehouse));
                        }else if (thead.getName().equalsIgnoreCase("Lunch")) {
                            vhItem.ivTaskRoutine.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.ic_lunch_s));
                        } else if (thead.getName().equalsIgnoreCase("Hold")) {
                            vhItem.ivTaskRoutine.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.ic_hold_s));
                        }
                        // Every view hidden here is set visible again by the ordinary-card branch,
                        // because a recycled holder may have shown any of them before.
                        vhItem.ivTaskRoutine.setVisibility(View.VISIBLE);
                        vhItem.ivOrderNo.setVisibility(View.GONE);
                        vhItem.tvInr.setVisibility(View.GONE);
                        vhItem.tvItems.setVisibility(View.GONE);
                        vhItem.tvOrderLbl.setVisibility(View.GONE);
                        vhItem.tvWeights.setVisibility(View.GONE);
                        vhItem.ivTaskType.setVisibility(View.GONE);
                        vhItem.tvLocName.setVisibility(View.GONE);
                        vhItem.tvOrderNo.setVisibility(View.GONE);
                        vhItem.checkBox.setVisibility(View.GONE);
                        vhItem.ivIntrectionSts.setVisibility(View.GONE);
                        vhItem.ivTaskPause.setVisibility(View.GONE);
                        vhItem.lvLocTasks.setBackgroundColor(ContextCompat.getColor(ctx, R.color.transparent));

                    } else {
                        // An ordinary location card. It restores each view the routine branch
                        // hides, and price shows only when the header enables it.
                        vhItem.ivTaskRoutine.setVisibility(View.GONE);
                        vhItem.ivOrderNo.setVisibility(View.VISIBLE);
                        if(!thead.isPriceEnable()){
                            vhItem.tvInr.setVisibility(View.GONE);
                        } else {
                            vhItem.tvInr.setVisibility(View.VISIBLE);
                        }
                        vhItem.tvItems.setVisibility(View.VISIBLE);
                        vhItem.tvOrderLbl.setVisibility(View.VISIBLE);
                        vhItem.tvWeights.setVisibility(View.VISIBLE);
                        vhItem.ivTaskType.setVisibility(View.VISIBLE);
                        vhItem.tvLocName.setVisibility(View.VISIBLE);
                        vhItem.tvOrderNo.setVisibility(View.VISIBLE);
                        vhItem.tvLoc.setText(thead.getLocation());
                        // A header with any pickups is drawn as a pickup card, and one with none
                        // as a drop card. Only pickup cards get a usable checkbox in accept mode.
                        if (thead.getTotPickup() != 0) {
                            if (isAcceptTaskMode) {
                                vhItem.checkBox.setVisibility(View.VISIBLE);
                                vhItem.checkBox.setChecked(false);
                            } else {
                                vhItem.checkBox.setVisibility(View.GONE);
                            }
                            vhItem.ivTaskType.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.pickup_filled));
                            // Runs on every bind of a pickup card, so scrolling a card back into
                            // view can queue sync entries and database writes again.
                            updateTaskIntrection(vhItem, thead);
                        } else {
                            if (isAcceptTaskMode) {
                                // INVISIBLE keeps the checkbox's layout space on drop cards in
                                // accept mode, unlike GONE.
                                vhItem.checkBox.setVisibility(View.INVISIBLE);
                            } else {
                                vhItem.checkBox.setVisibility(View.GONE);
                            }
                            vhItem.ivIntrectionSts.setVisibility(View.GONE);
                            vhItem.ivTaskType.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.drop_filled));
                        }

                        // Same start and end formatting as the routine branch, but here a missing
                        // time clears the duration text so a recycled holder does not keep the
                        // previous card's range.
                        String tempStr = null, timeformat = null;
                        if(thead.getEst() != 0){
                            if(DateUtils.isToday(thead.getEst())) {
                                timeformat = DateTimeUtil.getTime(thead.getEst(), isTwelveHourTimeUnit);
                            }else{
                                timeformat = DateTimeUtil.getDateTimes( thead.getEst(), isTwelveHourTimeUnit);
                            }
                        }
                        String ectTemp = null;
                        if(thead.getEct() != 0){
                            ectTemp = DateTimeUtil.getTime(thead.getEct(), isTwelveHourTimeUnit);
                        }
                        if(timeformat != null && ectTemp != null) {
                            tempStr = timeformat + " - " + ectTemp;
                            vhItem.tvTaskDuration.setText(tempStr);
                        } else {
                            vhItem.tvTaskDuration.setText("");
                        }
                        vhItem.tvLocName.setText(thead.getLocName());

                        vhItem.tvOrderLbl.setText(ctx.getString(R.string.order_no));
                        // Shows at most two order numbers. See showOrderNumbers.
                        showOrderNumbers(thead.getOrderNos(), vhItem.tvOrderNo);

                        // Only counts above 1 are plural, so 0 and 1 both take the singular item
                        // word.
                        if (thead.getTotPkg() > 1)
                            vhItem.tvItems.setText(thead.getTotPkg() + " " + ctx.getString(R.string.itemsStr));
                        else
                            vhItem.tvItems.setText(thead.getTotPkg() + " " + ctx.getString(R.string.itemStr));
                        // Weights above 1 add "s" to the symbol before uppercasing. With a symbol
                        // such as "kg", weight 3 shows "3 KGS" and weight 1 shows "1 KG".
                        if (thead.getTotWeight() > 1)
                            vhItem.tvWeights.setText(thead.getTotWeight() + " " + (configWeight.getSymbol() + "s").toUpperCase());
                        else
                            vhItem.tvWeights.setText(thead.getTotWeight() + " " + configWeight.getSymbol().toUpperCase());
                        vhItem.tvInr.setText(CommonUtil.twoDigitRoundOff(thead.getAmount()));

                        // The unactionable count sets the lock state: 0 shows no lock, 1 shows the
                        // outline lock, and 2 or more show the filled lock on the locked
                        // background colour.
                        if (thead.getTotUnActionableTask() == 0) {
                            vhItem.ivTaskPause.setVisibility(View.GONE);
                            vhItem.lvLocTasks.setBackgroundColor(ContextCompat.getColor(ctx, R.color.transparent));
                        } else if (thead.getTotUnActionableTask() == 1) {
                            vhItem.ivTaskPause.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.ic_locked_outline_small));
                            vhItem.ivTaskPause.setVisibility(View.VISIBLE);
                            vhItem.lvLocTasks.setBackgroundColor(ContextCompat.getColor(ctx, R.color.transparent));
                        } else {
                            vhItem.ivTaskPause.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.ic_locked_small));
                            vhItem.ivTaskPause.setVisibility(View.VISIBLE);
                            vhItem.lvLocTasks.setBackgroundColor(ContextCompat.getColor(ctx, R.color.task_locked_color));
                        }
                    }

                    // The listener reports the row's current adapter position.
                    vhItem.checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int currentPos = vhItem.getAdapterPosition();
                            if (clickListener != null && currentPos != RecyclerView.NO_POSITION) {
                                clickListener.ItemClicked(v, currentPos);
                            }
                        }
                    });
                    // Both card colours are set on each bind so a recycled holder does not keep
                    // the other mode's tint.
                    if (isRecentDoneTaskView) {
                        vhItem.cardView.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.ic_blue_12));
                    } else {
                        vhItem.cardView.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.transparent));
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Splits on commas. Two or more parts show the first two plus the more symbol, so "A1,B2,C3"
     * and also "A1,B2" become "A1, B2 " and the symbol. A single part is shown unchanged.
     */
    private void showOrderNumbers(String orderNos, TextView tvOrderNo) {
        String[] orders = orderNos.split(",");
        if (orders.length >= 2) {
            tvOrderNo.setText(orders[0] + ", " + orders[1] + " " + ctx.getString(R.string.more_symbol));
        } else {
            tvOrderNo.setText(orderNos);
        }
    }

    /**
     * Binds a depot card. The button text is built from the pickup count when it is non-zero, and
     * otherwise from the drop count. A non-empty task label later replaces that text.
     */
    private void showDepotTasks(RecyclerView.ViewHolder holder, int pos) {
        TaskHeader thead = (TaskHeader) tasksList.get(pos);
        VHDepotTaskItem vhDepotTaskItem = (VHDepotTaskItem) holder;
        vhDepotTaskItem.tvName.setText(thead.getLocName());
        String tempStr = null;
        String orderStr = ctx.getString(R.string.order);
        if(thead.getTotPickup() != 0 ) {
            vhDepotTaskItem.ivTaskType.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.pickup_filled));
            // Only counts above 1 add the plural suffix. For example, 3 pickups give the pickup
            // label, then " 3 ", then the order string with the suffix added.
            if (thead.getTotPickup() > 1 )
                orderStr += ctx.getString(R.string.multi_unit);
            tempStr = ctx.getString(R.string.label_consig_pickup) + " " + thead.getTotPickup() + " " + orderStr;
            vhDepotTaskItem.btnTasks.setText(tempStr);
        }else{
            vhDepotTaskItem.ivTaskType.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.drop_filled));
            orderStr = ctx.getString(R.string.order);
            if (thead.getTotDrop() > 1 )
                orderStr += ctx.getString(R.string.multi_unit);
            tempStr = ctx.getString(R.string.task_drop) + " " + thead.getTotDrop() + " " + orderStr;
            vhDepotTaskItem.btnTasks.setText(tempStr);
        }
        // The variable is reused for the start time. Depot cards show no end time, and a start of
        // 0 leaves the recycled duration text unchanged.
        tempStr = null;
        if(thead.getEst() != 0){
            if(DateUtils.isToday(thead.getEst())) {
                tempStr = DateTimeUtil.getTime(thead.getEst(), isTwelveHourTimeUnit);
            }else{
                tempStr = DateTimeUtil.getDateTimes(thead.getEst(), isTwelveHourTimeUnit);
            }
        }
        if(tempStr != null) {
            vhDepotTaskItem.tvTaskDuration.setText(tempStr);
        }
        // Distance and travel time arrive as strings. A null value hides both the text and its
        // icon.
        if (thead.getTkDistance() == null) {
            vhDepotTaskItem.tvDist.setVisibility(View.GONE);
            vhDepotTaskItem.ivDist.setVisibility(View.GONE);
        } else {
            vhDepotTaskItem.tvDist.setVisibility(View.VISIBLE);
            vhDepotTaskItem.ivDist.setVisibility(View.VISIBLE);
            vhDepotTaskItem.tvDist.setText(thead.getTkDistance());
        }
        if (thead.getTkTime() == null) {
            vhDepotTaskItem.tvTime.setVisibility(View.GONE);
            vhDepotTaskItem.ivTime.setVisibility(View.GONE);
        } else {
            vhDepotTaskItem.tvTime.setVisibility(View.VISIBLE);
            vhDepotTaskItem.ivTime.setVisibility(View.VISIBLE);
            vhDepotTaskItem.tvTime.setText(thead.getTkTime());
        }

        if (thead.getTotPkg() > 1)
            vhDepotTaskItem.tvItems.setText(thead.getTotPkg() + " " + ctx.getString(R.string.itemsStr));
        else
            vhDepotTaskItem.tvItems.setText(thead.getTotPkg() + " " + ctx.getString(R.string.itemStr));
        // Weights use fixed singular and plural string resources, not the configured weight unit
        // that ordinary cards use.
        if (thead.getTotWeight() > 1)
            vhDepotTaskItem.tvWeights.setText(thead.getTotWeight() + " " + ctx.getString(R.string.kgsStr));
        else
            vhDepotTaskItem.tvWeights.setText(thead.getTotWeight() + " " + ctx.getString(R.string.kgStr));
        vhDepotTaskItem.tvInr.setText(CommonUtil.twoDigitRoundOff(thead.getAmount()));
        if(!thead.isPriceEnable()){
            vhDepotTaskItem.tvInr.setVisibility(View.GONE);
        } else {
            vhDepotTaskItem.tvInr.setVisibility(View.VISIBLE);
        }

        // Same lock rule as ordinary cards: 0 shows no lock, 1 the outline lock, and 2 or more the
        // filled lock with the locked background.
        if (thead.getTotUnActionableTask() == 0) {
            vhDepotTaskItem.ivTaskPause.setVisibility(View.GONE);
            vhDepotTaskItem.lvLocTasks.setBackgroundColor(ContextCompat.getColor(ctx, R.color.transparent));
        } else if (thead.getTotUnActionableTask() == 1) {
            vhDepotTaskItem.ivTaskPause.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.ic_locked_outline_small));
            vhDepotTaskItem.ivTaskPause.setVisibility(View.VISIBLE);
            vhDepotTaskItem.lvLocTasks.setBackgroundColor(ContextCompat.getColor(ctx, R.color.transparent));
        } else {
            vhDepotTaskItem.ivTaskPause.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.ic_locked_small));
            vhDepotTaskItem.ivTaskPause.setVisibility(View.VISIBLE);
            vhDepotTaskItem.lvLocTasks.setBackgroundColor(ContextCompat.getColor(ctx, R.color.task_locked_color));
        }

        vhDepotTaskItem.btnTasks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The order views were made visible once in the holder's constructor, and this method only
        // updates their text.
        vhDepotTaskItem.tvOrderLbl.setText(ctx.getString(R.string.order_no));
        showOrderNumbers(thead.getOrderNos(), vhDepotTaskItem.tvOrderNo);

        // A non-empty task label replaces the button text set above. The out_for_delivery and
        // shipper_walk_in labels use the pickup count; all others use the drop count. The order
        // word is made plural from the count that is shown.
        if(thead.getTaskLbl() != null && !thead.getTaskLbl().equalsIgnoreCase("")){
            if(thead.getTaskLbl().equalsIgnoreCase(ctx.getString(R.string.out_for_delivery)) || thead.getTaskLbl().equalsIgnoreCase(ctx.getString(R.string.shipper_walk_in))){
                orderStr = ctx.getString(R.string.order);
                if (thead.getTotPickup() > 1 )
                    orderStr += ctx.getString(R.string.multi_unit);
                vhDepotTaskItem.btnTasks.setText(thead.getTaskLbl()+" "+thead.getTotPickup()+" "+orderStr);
            }else{
                orderStr = ctx.getString(R.string.order);
                if (thead.getTotDrop() > 1 )
                    orderStr += ctx.getString(R.string.multi_unit);
                vhDepotTaskItem.btnTasks.setText(thead.getTaskLbl()+" "+thead.getTotDrop()+" "+orderStr);
            }
        }
        // Set on every bind so recycled depot holders switch tint along with the recently-done
        // mode.
        if (isRecentDoneTaskView) {
            vhDepotTaskItem.cardView.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.ic_blue_12));
        } else {
            vhDepotTaskItem.cardView.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.transparent));
        }
    }

    // Interaction types: 9 is turned into a conflict (13), a conflict after a labelled one (17) is labelled too
    private void updateTaskIntrection(VHItem vhItem, TaskHeader thead) {
        // Scans the header's tasks in list order. The conflict flag is set only on reaching a
        // type-17 task, so only tasks after the first 17 are promoted. For example, types [9, 17,
        // 9] become [13, 17, 17]. The last task's ids go into both sets, and the first task's ids
        // go only into the 13 set.
        ArrayList tempTasks = (ArrayList) tasksLocMap.get(thead.getHeaderId());
        HashSet<String> loadSkipMissMatchTasks = new HashSet<>();
        HashSet<String> conflictTasks = new HashSet<>();
        boolean isAlreadyConflictTaskExist = false;
        // Each case sets the interaction icon, so its final visibility follows the last Task in
        // the list. For example, [17, 5] ends with the icon hidden.
        for (Object object : tempTasks) {
            if (object instanceof Task) {
                Task task = (Task) object;
                switch(task.getIntrectionType()) {
                    case 9:
                        loadSkipMissMatchTasks.add(task.getTaskId());
                        // The pair task's id, looked up through TaskHandlerUpdate, is written
                        // along with the task's own id. The HashSet drops any id that appears
                        // twice.
                        String pairTaskId = TaskHandlerUpdate.getTaskHandler().getPairTaskId(ctx, task.getTaskId(), task.getPrId());
                        loadSkipMissMatchTasks.add(pairTaskId);
                        // The in-memory Task is changed as well, so a later bind of this card
                        // meets 13 and not 9 and does not queue the same conversion again.
                        task.setIntrectionType(13);
                        vhItem.ivIntrectionSts.setVisibility(View.GONE);
                        if (isAlreadyConflictTaskExist) {
                            conflictTasks.add(task.getTaskId());
                            conflictTasks.add(pairTaskId);
                            task.setIntrectionType(17);
                            vhItem.ivIntrectionSts.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 13:
                        if (isAlreadyConflictTaskExist) {
                            String conflictPairId = TaskHandlerUpdate.getTaskHandler().getPairTaskId(ctx, task.getTaskId(), task.getPrId());
                            loadSkipMissMatchTasks.add(task.getTaskId());
                            loadSkipMissMatchTasks.add(conflictPairId);
                            conflictTasks.add(task.getTaskId());
                            conflictTasks.add(conflictPairId);
                            task.setIntrectionType(17);
                            vhItem.ivIntrectionSts.setVisibility(View.VISIBLE);
                        } else {
                            vhItem.ivIntrectionSts.setVisibility(View.GONE);
                        }
                        break;
                    case 17:
                        vhItem.ivIntrectionSts.setVisibility(View.VISIBLE);
                        isAlreadyConflictTaskExist = true;
                        break;
                    default:
                        vhItem.ivIntrectionSts.setVisibility(View.GONE);
                }
            }
        }
        // Nothing is synced or written when no task was collected. The 13 write comes first and
        // the 17 write second. So 17 is the last value written for every id whose task was changed
        // to 17 in memory.
        if (!loadSkipMissMatchTasks.isEmpty()) {
            TaskHandlerUpdate.getTaskHandler().addTaskMobStsToSync(ctx, 13, loadSkipMissMatchTasks);
            updateTaskToDB(loadSkipMissMatchTasks, 13);
            if (!conflictTasks.isEmpty()) {
                TaskHandlerUpdate.getTaskHandler().addTaskMobStsToSync(ctx, 17, conflictTasks);
                updateTaskToDB(conflictTasks, 17);
            }
        }
    }

    /**
     * Writes the given type into the intr_type column with one update per task id. An empty set
     * writes nothing.
     */
    private void updateTaskToDB(HashSet<String> loadSkipMissMatchTasks, int type){
        for(String taskId : loadSkipMissMatchTasks){
            ContentValues cn = new ContentValues();
            cn.put("intr_type", type);
            TaskHandlerUpdate.getTaskHandler().updateTaskDataToDB(ctx, cn, taskId);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header whatever it holds. Every later element is cast to TaskHeader
        // outside any try block, so another type throws here, and isDepotTasks picks the depot
        // layout.
        if (position == 0) {
            return TYPE_HEADER;
        }
        if (((TaskHeader) tasksList.get(position)).isDepotTasks()) {
            return TYPE_DEPOT_TASK_ITEM;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Null happens only after setUpdatedTasks is given a null list, since the constructor
        // replaces null with an empty list.
        if (tasksList == null) {
            return 0;
        }
        return tasksList.size();
    }

    //-----------------------------------------filter start--------------------------------------------------------------------------//

    public void animateTo(ArrayList<Task> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    /**
     * Walks backwards so removing index i does not shift the indices still to be visited. On the
     * first filter the snapshot is collected backwards and then reversed. For example, [H, A, B]
     * is collected as B, A, H and becomes H, A, B.
     */
    private void applyAndAnimateRemovals(List<Task> newModels) {
        boolean addTasksList = fullTasksLists.isEmpty();
        for (int i = tasksList.size() - 1; i >= 0; i--) {
            Object model = tasksList.get(i);
            if(addTasksList){
                fullTasksLists.add(tasksList.get(i));
            }
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
        if(addTasksList){
            Collections.reverse(fullTasksLists);
        }
    }

    /**
     * Inserts each missing model at its index in the new list. An insert beyond the current size
     * throws inside addItem, which logs it and skips that model.
     */
    private void applyAndAnimateAdditions(List<Task> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            Object model = newModels.get(i);
            if (!tasksList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Walks from the end, reading the target model at each index. If every addition succeeded,
     * both lists have the same size. For example, [A, B] filtered to [B, A] moves A from 0 to 1,
     * and then B is already at 0.
     */
    private void applyAndAnimateMovedItems(List<Task> newModels) {
        for (int toPosition = tasksList.size() - 1; toPosition >= 0; toPosition--) {
            Object model = newModels.get(toPosition);
            final int fromPosition = tasksList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Each change is paired with its own notify call so RecyclerView can animate that row, and not
     * rebind everything.
     */
    private void removeItem(int position) {
        tasksList.remove(position);
        notifyItemRemoved(position);
    }

    private void addItem(int position, Object model) {
        try {
            tasksList.add(position, model);
            notifyItemInserted(position);
        }catch (Exception e){
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Remove then insert gives the same final order that notifyItemMoved reports for the two
     * positions.
     */
    private void moveItem(int fromPosition, int toPosition) {
        final Object model = tasksList.remove(fromPosition);
        tasksList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }
    //-----------------------------------------filter stop--------------------------------------------------------------------------//
    /**
     * inner class to initialize recycler view with header
     */
    private class VHHeader extends RecyclerView.ViewHolder {

        TextView tvTotLocations, tvTotPickups, tvTotDrops;
        ImageView ivPickup, ivDrop;
        TextView tvHeader;

        VHHeader(View itemView) {
            super(itemView);

            tvTotLocations = (TextView) itemView.findViewById(R.id.tv_fst_row_count);
            tvTotPickups = (TextView) itemView.findViewById(R.id.tv_scnd_row_fst);
            tvTotDrops = (TextView) itemView.findViewById(R.id.tv_scnd_row_scnd);
            ivPickup = (ImageView) itemView.findViewById(R.id.iv_scnd_row_fst);
            ivPickup.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.pickup_filled));
            ivDrop = (ImageView) itemView.findViewById(R.id.iv_scnd_row_scnd);
            ivDrop.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.drop_filled));
            tvHeader = (TextView) itemView.findViewById(R.id.tv_header);

            tvHeader.setTypeface(FontUtil.getInstance().getFont(0));
            // Visibility is decided when the holder is created, so a header built while
            // transporterName was null keeps its title hidden.
            if(transporterName != null)
                tvHeader.setVisibility(View.VISIBLE);

            tvTotLocations.setTypeface(FontUtil.getInstance().getFont(0));
            tvTotPickups.setTypeface(FontUtil.getInstance().getFont(0));
            tvTotDrops.setTypeface(FontUtil.getInstance().getFont(0));

            tvTotPickups.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.pickup_filled, 0, 0, 0);
            tvTotDrops.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.drop_filled, 0, 0, 0);

        }
    }

    /**
     * inner class to initialize recycler view with card
     */
    private class VHItem extends RecyclerView.ViewHolder {

        CardView cardView;
        ImageView ivTaskType;
        ImageView ivOrderNo;
        ImageView ivItem;
        ImageView ivWeights;
        ImageView ivInr;
        TextView tvLoc;
        TextView tvTaskDuration;
        TextView tvLocName;
        TextView tvOrderLbl;
        TextView tvOrderNo;
        TextView tvItems;
        TextView tvWeights;
        TextView tvInr;
        ImageView ivTaskRoutine;
        CheckBox checkBox;
        ImageView ivIntrectionSts;
        ImageView ivTaskPause;
        LinearLayout lvLocTasks;

        VHItem(View itemView) {
            super(itemView);

            cardView = (CardView) itemView.findViewById(R.id.card_view);
            ivTaskType = (ImageView) itemView.findViewById(R.id.iv_task_type);
            ivOrderNo = (ImageView) itemView.findViewById(R.id.iv_order_no);
            ivItem = (ImageView) itemView.findViewById(R.id.iv_item);
            ivWeights = (ImageView) itemView.findViewById(R.id.iv_weights);
            ivInr = (ImageView) itemView.findViewById(R.id.iv_inr);
            tvLoc = (TextView) itemView.findViewById(R.id.tv_name);
            tvTaskDuration = (TextView) itemView.findViewById(R.id.tv_task_duration);
            tvLocName = (TextView) itemView.findViewById(R.id.tv_loc_name);
            tvOrderLbl = (TextView) itemView.findViewById(R.id.tv_order_lbl);
            tvOrderNo = (TextView) itemView.findViewById(R.id.tv_order_no);
            tvItems = (TextView) itemView.findViewById(R.id.tv_items);
            tvWeights = (TextView) itemView.findViewById(R.id.tv_weights);
            tvInr = (TextView) itemView.findViewById(R.id.tv_inr);
            ivTaskRoutine = (ImageView) itemView.findViewById(R.id.iv_task_routine);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            ivIntrectionSts = (ImageView) itemView.findViewById(R.id.iv_intrection_sts);
            ivTaskPause = (ImageView) itemView.findViewById(R.id.iv_task_pause);
            lvLocTasks = (LinearLayout) itemView.findViewById(R.id.lv_loc_tasks);

            tvLoc.setTypeface(FontUtil.getInstance().getFont(0));
            tvTaskDuration.setTypeface(FontUtil.getInstance().getFont(0));
            tvLocName.setTypeface(FontUtil.getInstance().getFont(1));
            tvOrderLbl.setTypeface(FontUtil.getInstance().getFont(0));
            tvOrderNo.setTypeface(FontUtil.getInstance().getFont(3));

            tvItems.setTypeface(FontUtil.getInstance().getFont(0));
            tvWeights.setTypeface(FontUtil.getInstance().getFont(0));
            tvInr.setTypeface(FontUtil.getInstance().getFont(0));
        }
    }

    /**
     * Holds the depot card views. The order label, icon and number are made visible once here
     * because showDepotTasks never hides them.
     */
    private class VHDepotTaskItem extends RecyclerView.ViewHolder {

        CardView cardView;
        ImageView ivTaskType;
        ImageView ivOrderNo;
        ImageView ivItem;
        ImageView ivWeights;
        ImageView ivInr;
        ImageView ivDist;
        ImageView ivTime;
        TextView tvName;
        TextView tvTaskDuration;
        TextView tvLocName;
        TextView tvOrderLbl;
        TextView tvOrderNo;
        TextView tvItems;
        TextView tvWeights;
        TextView tvInr;
        TextView tvDist;
        TextView tvTime;
        TextView tvLocAdd;
        TextView tvCity;
        Button btnTasks;
        ImageView ivTaskPause;
        LinearLayout lvLocTasks;

        VHDepotTaskItem(View itemView) {
            super(itemView);

            cardView = (CardView) itemView.findViewById(R.id.card_view);
            ivTaskType = (ImageView) itemView.findViewById(R.id.iv_task_type);
            ivItem = (ImageView) itemView.findViewById(R.id.iv_item);
            ivWeights = (ImageView) itemView.findViewById(R.id.iv_weights);
            ivInr = (ImageView) itemView.findViewById(R.id.iv_inr);
            ivDist = (ImageView) itemView.findViewById(R.id.iv_dist);
            ivTime = (ImageView) itemView.findViewById(R.id.iv_time);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvTaskDuration = (TextView) itemView.findViewById(R.id.tv_task_duration);
            tvLocName = (TextView) itemView.findViewById(R.id.tv_loc_name);
            tvItems = (TextView) itemView.findViewById(R.id.tv_items);
            tvWeights = (TextView) itemView.findViewById(R.id.tv_weights);
            tvInr = (TextView) itemView.findViewById(R.id.tv_inr);
            tvDist = (TextView) itemView.findViewById(R.id.tv_dist);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvLocAdd = (TextView) itemView.findViewById(R.id.tv_loc_add);
            tvCity = (TextView) itemView.findViewById(R.id.tv_city);
            btnTasks = (Button) itemView.findViewById(R.id.btn_tasks);
            ivTaskPause = (ImageView) itemView.findViewById(R.id.iv_task_pause);
            lvLocTasks = (LinearLayout) itemView.findViewById(R.id.lv_loc_tasks);
            ivOrderNo = (ImageView) itemView.findViewById(R.id.iv_order_no);
            tvOrderLbl = (TextView) itemView.findViewById(R.id.tv_order_lbl);
            tvOrderNo = (TextView) itemView.findViewById(R.id.tv_order_no);
            ivOrderNo.setVisibility(View.VISIBLE);
            tvOrderLbl.setVisibility(View.VISIBLE);
            tvOrderNo.setVisibility(View.VISIBLE);

            tvName.setTypeface(FontUtil.getInstance().getFont(0));
            tvTaskDuration.setTypeface(FontUtil.getInstance().getFont(0));
            tvLocName.setTypeface(FontUtil.getInstance().getFont(1));
            tvItems.setTypeface(FontUtil.getInstance().getFont(0));
            tvWeights.setTypeface(FontUtil.getInstance().getFont(0));
            tvInr.setTypeface(FontUtil.getInstance().getFont(0));
            tvDist.setTypeface(FontUtil.getInstance().getFont(0));
            tvTime.setTypeface(FontUtil.getInstance().getFont(0));
            tvLocAdd.setTypeface(FontUtil.getInstance().getFont(1));
            tvCity.setTypeface(FontUtil.getInstance().getFont(1));

            btnTasks.setTypeface(FontUtil.getInstance().getFont(1));
            tvOrderLbl.setTypeface(FontUtil.getInstance().getFont(0));
            tvOrderNo.setTypeface(FontUtil.getInstance().getFont(3));
        }
    }

    /**
     * Null is accepted. Checkbox clicks are then ignored, because the click handler checks for a
     * listener before calling it.
     */
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives checkbox clicks on pickup rows, with the row's current adapter position.
     */
    public interface ClickListener {
        void ItemClicked(View view, int position);
    }
}
