/*
 * Shows a task summary row followed by one row per task in a RecyclerView, with tasksList holding
 * TaskHeader and Task objects side by side. The constructor takes the list stored under
 * "DsplTasks", sorts the tasks by ref no and keeps the header at index 0. getItemViewType picks
 * the view type from each row's class, and onBindViewHolder fills either the header totals or a
 * task row. After a swipe, updTotTasksCount must run before remove, because it reads the task
 * still sitting at that position and subtracts its counts from the header. animateTo filters rows
 * with animated notifications and keeps an unfiltered snapshot that getTasksList returns while it
 * is non-empty.
 */
package com.solrania.tusker.view.adapter;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solrania.tusker.R;
import com.solrania.tusker.controller.ConfigurationHandler;
import com.solrania.tusker.model.view.ConfigUnit;
import com.solrania.tusker.model.view.Tag;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.model.view.TaskHeader;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.view.swipe.SwipeDismissRecyclerViewTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TasksLocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; any value other
     * than these two makes onCreateViewHolder return null.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final String TAG = "TasksLocationAdapter";
    private Context ctx;
    /**
     * Raw list whose indexes are the adapter positions. It is the same list object the map holds
     * under "DsplTasks", so the sorting and removals done here also change the caller's list.
     */
    private ArrayList tasksList;
    private SwipeDismissRecyclerViewTouchListener touchListener = null;
    /**
     * Snapshot of the unfiltered rows, filled on the first animateTo call only. remove takes the
     * same rows out of it, and updateLists empties it.
     */
    private ArrayList fullTasksLists = new ArrayList();
    /**
     * Pre-selection flags keyed by ref no. The constructor sets them to true, and each bind sets
     * its task's flag back to false, so a flag highlights a row only on its first bind. Tasks
     * sharing a ref no share one flag.
     */
    private Map<String, Boolean> addedToSelectedTasks = new HashMap<String, Boolean>();

    //units
    private ConfigUnit configWeight;
    private ConfigUnit configCurrency;

    /**
     * Same as the three-argument constructor with no tasks pre-selected.
     */
    public TasksLocationAdapter(Context ctx, HashMap tasksMap) {
        this(ctx, tasksMap, false);
    }

    /**
     * A null or empty map gives an empty list and a count of 0. Example: [H, task B2, task A1]
     * becomes [A1, B2] once the header is taken out and the rest are sorted, and then [H, A1, B2]
     * once the header is put back in front. A map without "DsplTasks" throws a
     * NullPointerException at the get(0) call.
     */
    public TasksLocationAdapter(Context ctx, HashMap tasksMap, boolean isSelectOrders) {
        this.ctx = ctx;
        if (tasksMap == null || tasksMap.size() <= 0) {
            tasksList = new ArrayList();
        } else {
            // first entry is the summary header; sort the tasks after it by ref no
            tasksList = (ArrayList) tasksMap.get("DsplTasks");
            TaskHeader summaryTask = (TaskHeader) tasksList.get(0);
            tasksList.remove(summaryTask);
            Collections.sort(tasksList, compareByOrderNo);
            tasksList.add(0, summaryTask);
        }

        // Each unit comes from a separate ConfigurationHandler reading the "units" group. The
        // weight symbol is used later in the header's total weight text.
        configWeight = new ConfigurationHandler(this.ctx).getUnit("units", "weight");
        configCurrency = new ConfigurationHandler(this.ctx).getUnit("units", "currency");

        // Pre-select every task when requested.
        if (isSelectOrders) {
            // Only Task rows are flagged. The header is skipped by the instanceof check.
            for (Object item : tasksList) {
                if (item instanceof Task) {
                    addedToSelectedTasks.put(((Task) item).getRefNo(), true);
                }
            }
        }
    }

    /**
     * The new list is used as given, without sorting or header handling. Clearing the snapshot
     * makes the next animateTo take a fresh one. A map without "DsplTasks" leaves tasksList null,
     * and getItemCount then returns 0.
     */
    public void updateLists(HashMap tasksMap) {
        tasksList = (ArrayList) tasksMap.get("DsplTasks");
        fullTasksLists.clear();
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one item_tasks_new row. If any lookup or font call throws, the error is
     * logged and the fields after that point stay null.
     */
    private class VHItem extends RecyclerView.ViewHolder {
        TextView tvWeight;
        TextView tvItems;
        TextView tvOrderLbl;
        TextView tvRefNo;
        TextView tvRecvrName;
        CardView cardView;
        FrameLayout lyt_container;
        LinearLayout tasksLayout;
        View viewOrderSelector;
        View viewSeprtr;
        ImageView ivOrder;
        ImageView ivItem;
        ImageView ivWeights;
        TextView tvShipRecLbl;
        TextView tvAmount;
        ImageView ivTaskType, ivTaskPause;

        VHItem(View itemView) {
            super(itemView);
            try {
                ivTaskType = (ImageView) itemView.findViewById(R.id.iv_task_type);
                tvOrderLbl = (TextView) itemView.findViewById(R.id.tv_order_lbl);
                tvRefNo = (TextView) itemView.findViewById(R.id.tv_ref_no);

                tvWeight = (TextView) itemView.findViewById(R.id.tv_weight);
                tvItems = (TextView) itemView.findViewById(R.id.tv_items);

                tvRecvrName = (TextView) itemView.findViewById(R.id.tv_recvr_name);
                ivWeights = (ImageView) itemView.findViewById(R.id.iv_weights);
                ivItem = (ImageView) itemView.findViewById(R.id.iv_items);
                cardView = (CardView) itemView.findViewById(R.id.card_view);

                tasksLayout = (LinearLayout) itemView.findViewById(R.id.tasksLayout);
                lyt_container = (FrameLayout) itemView.findViewById(R.id.lyt_container);

                viewOrderSelector = itemView.findViewById(R.id.view_order_selector);
                viewSeprtr = itemView.findViewById(R.id.view_seprtr);

                tvShipRecLbl = (TextView) itemView.findViewById(R.id.tv_ship_rec_lbl);
                tvAmount = (TextView) itemView.findViewById(R.id.tv_amount);
                ivTaskPause = (ImageView) itemView.findViewById(R.id.iv_task_pause);

                // The ref no gets font 3 and every other text view gets font 0 from the shared
                // FontUtil instance.
                tvRefNo.setTypeface(FontUtil.getInstance().getFont(3));
                tvOrderLbl.setTypeface(FontUtil.getInstance().getFont(0));
                tvWeight.setTypeface(FontUtil.getInstance().getFont(0));
                tvItems.setTypeface(FontUtil.getInstance().getFont(0));
                tvRecvrName.setTypeface(FontUtil.getInstance().getFont(0));
                tvShipRecLbl.setTypeface(FontUtil.getInstance().getFont(0));
                tvAmount.setTypeface(FontUtil.getInstance().getFont(0));
            } catch (Exception e) {
                Log.e("error", e.getMessage());
                Logger.getInstance().error(TAG, e);
            }
        }
    }

    /**
     * Holds the header row's views. The icons and fonts are set once here rather than on each
     * bind. The amount is made visible here and hidden in bind when price is disabled, and the
     * header bind never shows it again.
     */
    private class VHHeader extends RecyclerView.ViewHolder {
        TextView tvOrderCount;
        TextView tvTotItems;
        TextView tvTotKgs;
        TextView tvAmount;
        ImageView ivKgs;
        ImageView ivItems;

        VHHeader(final View itemView) {
            super(itemView);
            tvOrderCount = itemView.findViewById(R.id.tv_fst_row_count);
            tvTotItems = itemView.findViewById(R.id.tv_scnd_row_fst);
            tvTotKgs = itemView.findViewById(R.id.tv_scnd_row_scnd);
            tvAmount = itemView.findViewById(R.id.tv_amount);
            tvAmount.setVisibility(View.VISIBLE);

            ivItems = itemView.findViewById(R.id.iv_scnd_row_fst);
            ivItems.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.ic_items_s));
            ivKgs = itemView.findViewById(R.id.iv_scnd_row_scnd);
            ivKgs.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.ic_kgs_s));

            tvOrderCount.setTypeface(FontUtil.getInstance().getFont(0));
            tvTotItems.setTypeface(FontUtil.getInstance().getFont(0));
            tvTotKgs.setTypeface(FontUtil.getInstance().getFont(0));
            tvAmount.setTypeface(FontUtil.getInstance().getFont(0));

            tvTotItems.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_items, 0, 0, 0);
            tvTotKgs.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_kgs, 0, 0, 0);
        }
    }

    /**
     * Linear scan that compares task ids without regard to case. It returns 0 when no task
     * matches, which is also the header's position, so a result of 0 cannot be told apart from a
     * miss.
     */
    public int getPos(String tId) {
        int pos = 0;
        for (Object item : tasksList) {
            if (item instanceof Task) {
                if (((Task) item).getTaskId().equalsIgnoreCase(tId)) {
                    pos = tasksList.indexOf(item);
                    break;
                }
            }
        }
        return pos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            if (viewType == TYPE_HEADER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_task_locs, parent, false);
                return new VHHeader(v);
            } else if (viewType == TYPE_ITEM) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tasks_new, parent, false);
                return new VHItem(v);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
            return null;
        }
        return null;
    }

    private Object getItem(int position) {
        return tasksList.get(position);
    }

    /**
     * Must be set before task rows bind, because binding calls selRfIdBasedEnable on this listener
     * for scanned or pre-selected tasks. If it is still null, the call throws and the catch at the
     * end of bind logs the error, leaving the rest of that row unbound.
     */
    public void setTouchListener(SwipeDismissRecyclerViewTouchListener touchListener){
        this.touchListener = touchListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Everything runs inside one try block, so an exception anywhere leaves the row partly
        // filled and is only logged.
        try{
            if (holder instanceof VHHeader) {
                VHHeader VHheader = (VHHeader) holder; //cast holder to VHHeader and set data for header.
                TaskHeader taskHeader = ((TaskHeader) getItem(position));
                // Pickups and drops are added together. For example, 2 + 1 = 3 shows "3 " plus the
                // plural orders string, while 1 or 0 uses the singular string.
                int totOrder = taskHeader.getTotPickup() + taskHeader.getTotDrop();
                String order, total;
                String units = ctx.getString(R.string.multi_unit);
                if (totOrder > 1) {
                    order = ctx.getString(R.string.orders);
                    total = totOrder + " " + order;
                } else {
                    order = ctx.getString(R.string.order);
                    total = totOrder + " " + order;
                }
                VHheader.tvOrderCount.setText(total);
                if (taskHeader.getTotPkg() > 1) {
                    total = taskHeader.getTotPkg() + " " + ctx.getString(R.string.itemsStr);
                } else {
                    total = taskHeader.getTotPkg() + " " + ctx.getString(R.string.itemStr);
                }
                VHheader.tvTotItems.setText(total);
                // The symbol is upper-cased, and multi_unit is added only when the weight is above
                // 1. For example, a weight of 5 with symbol "kg" shows "5 KG" followed by
                // multi_unit.
                total = taskHeader.getTotWeight() + " " + configWeight.getSymbol().toUpperCase();
                if (taskHeader.getTotWeight() > 1) {
                    total += units;
                }
                VHheader.tvTotKgs.setText(total);
                VHheader.tvAmount.setText(CommonUtil.twoDigitRoundOff(taskHeader.getAmount()));
                if(!taskHeader.isPriceEnable()){
                    VHheader.tvAmount.setVisibility(View.GONE);
                }
            } else if (holder instanceof VHItem) {
                Task task = (Task) getItem(position);

                // Capitalizes only the first letter, so "KG" becomes "Kg". An empty symbol makes
                // substring throw, which the outer catch handles.
                String wgtUnit = task.getWeightUnit().getSymbol();
                wgtUnit = wgtUnit.substring(0, 1).toUpperCase() + wgtUnit.substring(1).toLowerCase(); //convert first character to upper case
                String units = ctx.getResources().getString(R.string.multi_unit).toLowerCase();

                VHItem item = (VHItem) holder;
                // The weight is a string parsed as a double. "1.0" takes the singular branch,
                // while "2.5" gets the lower-cased multi_unit suffix. A non-numeric value throws
                // NumberFormatException, which the outer catch handles.
                if (Double.parseDouble(task.getAllWeight()) <= 1) {
                    item.tvWeight.setText(task.getAllWeight() + " " + wgtUnit);
                } else {
                    item.tvWeight.setText(task.getAllWeight() + " " + wgtUnit + units);
                }

                // Large and small items are added together. A total of 0 or 1 uses the capitalized
                // singular string, while 2 or more uses the plural string unchanged.
                int tempInt = task.getItemsLarge() + task.getItemSmall();
                String strItem, strItems;
                strItem = ctx.getResources().getString(R.string.itemStr);
                strItem = strItem.substring(0, 1).toUpperCase() + strItem.substring(1).toLowerCase(); //convert first character to upper case
                if (tempInt != 0) {
                    if (tempInt == 1) {
                        item.tvItems.setText(tempInt + " " + strItem);
                    } else {
                        strItems = ctx.getResources().getString(R.string.itemsStr);
                        item.tvItems.setText(String.valueOf(tempInt) + " " + strItems);
                    }
                } else {
                    item.tvItems.setText("0" + " " + strItem);
                }
                // Type 2 gets the pickup icon, and every other type gets the drop icon.
                if (task.getType() == 2) {
                    item.ivTaskType.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.ic_pickup_s_copy));
                } else {
                    item.ivTaskType.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.ic_drop_s_copy));
                }

                String senderReciver = "", senderCity = "", receiver = "", receiverCity = "", senderName = "";
                if (task.getType() == 4) {// with actions present, type 4 shows the shipper instead of the receiver
                    if (task.getActs() != null && task.getActs().length() > 2) {
                        item.tvShipRecLbl.setText(ctx.getString(R.string.label_s));
                        senderName = task.getShipName();
                        senderCity = task.getShipCity();
                        senderReciver = senderName + ", " + senderCity;
                    } else {
                        item.tvShipRecLbl.setText(ctx.getString(R.string.label_r));
                        receiver = task.getRecvName();
                        receiverCity = task.getRecvCity();
                        senderReciver = receiver + ", " + receiverCity;
                    }
                } else {
                    item.tvShipRecLbl.setText(ctx.getString(R.string.label_r));
                    receiver = task.getRecvName();
                    receiverCity = task.getRecvCity();
                    senderReciver = receiver + ", " + receiverCity;
                }

                item.tvRecvrName.setText(senderReciver);

                item.tvRefNo.setText(task.getRefNo());
                // The map's keys are adapter positions and its values are task ids. A row is
                // marked grey with the selector shown only when its own position maps to its own
                // task id. Otherwise the row is passed to the touch listener if it has a scanned
                // RFID value, a barcode-no-scan value or a pending pre-select flag, and is left
                // unselected if it has none of these.
                ArrayMap<Integer, String> selTaskMap = CommonUtil.getInstance().getSelTaskMap();
                if (selTaskMap == null || selTaskMap.size() <= 0) {
                    if (task.getRfIdSwipe() != null && !task.getRfIdSwipe().equalsIgnoreCase("")) {
                        touchListener.selRfIdBasedEnable(item.lyt_container, position);
                    } else if (task.getBarcodeNoScan() != null && !task.getBarcodeNoScan().equalsIgnoreCase("")) {
                        touchListener.selRfIdBasedEnable(item.lyt_container, position);
                    } else if (Objects.equals(addedToSelectedTasks.get(task.getRefNo()), true)) {
                        touchListener.selRfIdBasedEnable(item.lyt_container, position);
                    } else {
                        item.viewOrderSelector.setVisibility(View.GONE);
                        item.tasksLayout.setBackgroundColor(ContextCompat.getColor(ctx, R.color.transparent));
                    }
                } else {
                    // The check is by position and then by id. If rows shift after a removal or
                    // filtering, an entry no longer matches its task, and the row falls through to
                    // the checks below.
                    if (selTaskMap.containsKey(position) && selTaskMap.get(position).equalsIgnoreCase(task.getTaskId())) {
                        item.viewOrderSelector.setVisibility(View.VISIBLE);
                        item.tasksLayout.setBackgroundColor(ContextCompat.getColor(ctx, R.color.grey));
                    } else {
                        if (task.getRfIdSwipe() != null && !task.getRfIdSwipe().equalsIgnoreCase("")) {
                            touchListener.selRfIdBasedEnable(item.lyt_container, position);
                        } else if (task.getBarcodeNoScan() != null && !task.getBarcodeNoScan().equalsIgnoreCase("")) {
                            touchListener.selRfIdBasedEnable(item.lyt_container, position);
                        } else if (Objects.equals(addedToSelectedTasks.get(task.getRefNo()), true)) {
                            touchListener.selRfIdBasedEnable(item.lyt_container, position);
                        } else {
                            item.viewOrderSelector.setVisibility(View.GONE);
                            item.tasksLayout.setBackgroundColor(ContextCompat.getColor(ctx, R.color.transparent));
                        }
                    }
                }

                // The pre-selection flag is applied only once; reset it to not selected.
                addedToSelectedTasks.put(task.getRefNo(), false);

                item.lyt_container.setTag(task.getTaskId());

                // to remove line below task row
                if (position == tasksList.size() - 1) {
                    item.viewSeprtr.setVisibility(View.GONE);
                } else {
                    item.viewSeprtr.setVisibility(View.VISIBLE);
                }

                // show the actual price only for order states, payers and task types that collect payment
                if (task.getTaskUserType() == 4) {
                    // For user type 4, for example, status 15 with od_seq 3, shipperPay 1 and type
                    // 2 shows the actual price, while the same task with shipperPay 0 falls to the
                    // next check and shows 0.00.
                    if (((task.getoSts() == 9) || (task.getoSts() == 6) ||
                            ((task.getoSts() == 15) && (task.getOd_seq() == 3))) && (task.getShipperPay() == 1) && (task.getType() == 2)) {
                        item.tvAmount.setText(task.getPriceActual());
                    } else {
                        if (((task.getoSts() == 18) || ((task.getoSts() == 12) && (task.getOd_seq() == 2))) && (task.getShipperPay() == 0) && (task.getType() == 4)) {
                            item.tvAmount.setText(task.getPriceActual());
                        } else {
                            item.tvAmount.setText("0.00");
                        }
                    }
                } else if (task.getoSts() == 6) {
                    if (task.getShipperPay() == 1) {
                        item.tvAmount.setText(task.getPriceActual());
                    } else {
                        item.tvAmount.setText("0.00");
                    }
                } else {
                    if (task.getoSts() == 21) {
                        if (task.getShipperPay() == 0) {
                            item.tvAmount.setText(task.getPriceActual());
                        } else {
                            item.tvAmount.setText("0.00");
                        }
                    } else {
                        item.tvAmount.setText("0.00");
                    }
                }

                // As in the header, tvAmount is hidden when price is disabled; here it is also
                // shown again on rebind when price is enabled.
                if(!task.isPriceEnable()){
                    item.tvAmount.setVisibility(View.GONE);
                } else {
                    item.tvAmount.setVisibility(View.VISIBLE);
                }

                // A task that is not actionable shows the pause icon and the locked color on its
                // container. Both branches set these values, so recycled holders are reset.
                if (task.isTaskActionable()) {
                    item.ivTaskPause.setVisibility(View.GONE);
                    item.lyt_container.setBackgroundColor(ContextCompat.getColor(ctx, R.color.transparent));
                } else {
                    item.ivTaskPause.setVisibility(View.VISIBLE);
                    item.lyt_container.setBackgroundColor(ContextCompat.getColor(ctx, R.color.task_locked_color));
                }

                // Status 4 tints the card, and every other status resets it to transparent.
                if (task.getStatus() == 4) {
                    item.cardView.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.ic_blue_12));
                } else {
                    item.cardView.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.transparent));
                }

            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only a TaskHeader is a header; every other object is bound as a task row.
        if (tasksList.get(position) instanceof TaskHeader)
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return tasksList != null ? tasksList.size() : 0;
    }

    /**
     * Uses String.compareTo, which is case-sensitive and lexicographic, so "10" sorts before "9".
     * A null ref no throws.
     */
    Comparator<Task> compareByOrderNo = new Comparator<Task>() {
        @Override
        public int compare(Task un1, Task un2) {
            return un1.getRefNo().compareTo(un2.getRefNo());
        }
    };

    /**
     * While a filter snapshot exists, callers get the unfiltered rows instead of the rows
     * currently shown.
     */
    public ArrayList getTasksList() {
        if (fullTasksLists != null && !fullTasksLists.isEmpty())
            return fullTasksLists;
        else
            return tasksList;
    }

    /**
     * Returns the row after the header, which right after construction is the task with the lowest
     * ref no. Returns null when the list holds only the header or nothing.
     */
    public Task getTask() {
        if (tasksList.size() > 1)
            return (Task) tasksList.get(1);
        else
            return null;
    }

    /**
     * Only tasks whose RFID string is longer than 2 characters are included. Each such string
     * loses its first and last characters and is split on commas. For example, "[t1,t2]" gives two
     * tags, and a scanned "[t1]" gives one, so isScan becomes true. isScan is also set when a task
     * has no scanned string longer than 2. If an exception is thrown, the map may be empty or hold
     * only some entries.
     */
    public HashMap isTagAssocWithOrder() {
        HashMap tagList = new HashMap();
        try {
            ArrayList temp = new ArrayList();
            boolean isScan = false;
            for (Object item : tasksList) {
                if (item instanceof Task && ((Task) item).getRfId() != null && ((Task) item).getRfId().length() > 2) {
                    Tag tag = new Tag();
                    String tagsIds = ((Task) item).getRfId();
                    String scanTagIds = ((Task) item).getRfIdSwipe();
                    String[] assocTag = tagsIds.substring(1, tagsIds.length() - 1).split(",");
                    if (!(scanTagIds != null && scanTagIds.length() > 2)) {
                        isScan = true;
                    } else {
                        String[] scanTag = scanTagIds.substring(1, scanTagIds.length() - 1).split(",");
                        if (assocTag.length != scanTag.length) {
                            isScan = true;
                        }
                    }
                    tag.setTags(tagsIds);
                    tag.setTagScanned(scanTagIds);
                    tag.setTaskId(((Task) item).getTaskId());
                    tag.setRecvCity(((Task) item).getRecvCity());
                    temp.add(tag);
                }
            }
            tagList.put("tagList", temp);
            tagList.put("isScan", isScan);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        return tagList;
    }


    /**
     * pos is the adapter position of a task. With one task left (rows [H, T] and pos 1), both rows
     * are removed, which leaves the list empty. No notify call is made here.
     */
    public void remove(int pos) {
        int i = pos - 1;
        try {
            if (tasksList.size() <= 2) {
                TaskHeader summary = (TaskHeader) tasksList.get(i);
                Task tsk = (Task) tasksList.get(pos);
                tasksList.remove(tsk);
                fullTasksLists.remove(tsk);
                if (tasksList.size() == 1)
                    tasksList.remove(summary);
                // A snapshot left with its header alone holds no task either.
                if (fullTasksLists.size() == 1)
                    fullTasksLists.clear();
            } else {
                // The object removed from the shown list is the one taken out of the snapshot,
                // matched by equals.
                fullTasksLists.remove(tasksList.remove(pos));
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }

    }


    /**
     * Walks back from the task to the nearest TaskHeader and subtracts the task's share from it.
     * For example, a type 2 task with weight "2.7" and 3 items lowers pickups by 1, packages by 3
     * and weight by 2, because the weight is truncated. If position is the header itself, the cast
     * to Task fails and nothing changes.
     */
    public void updTotTasksCount(int position) {
        try {
            Task task = (Task) tasksList.get(position);
            int tskType = task.getType();
            // Parsed as a double, as in the bind code, then truncated to a long.
            long taskWeight = (long) Double.parseDouble(task.getAllWeight());
            int taskItmCount = task.getItemsLarge() + task.getItemSmall();
            while (true) {
                if (tasksList.get(position) instanceof TaskHeader) {
                    TaskHeader summaryTask = (TaskHeader) tasksList.get(position);
                    if (tskType == 2) { // pickup
                        summaryTask.setTotPickup(summaryTask.getTotPickup() - 1);
                    } else { //it's drop
                        summaryTask.setTotDrop(summaryTask.getTotDrop() - 1);
                    }
                    summaryTask.setTotPkg(summaryTask.getTotPkg() - taskItmCount);
                    summaryTask.setTotWeight(summaryTask.getTotWeight() - taskWeight);
                    break;
                }
                position = position - 1;
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }


    /**
     * Rows that are not in models are removed, so any row, the header included, stays only if
     * models contains it. Missing models are then inserted and the rest reordered, with each step
     * sending its own notify call so the RecyclerView animates it.
     */
    public void animateTo(ArrayList<Task> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    /**
     * Walks from the end so that removing index i does not shift indexes not yet visited. On the
     * first call, each row is copied into the snapshot before it can be removed, and the reverse
     * afterwards restores the original order.
     */
    private void applyAndAnimateRemovals(List<Task> newModels) {
        boolean emptyFullList = fullTasksLists.isEmpty();
        for (int i = tasksList.size() - 1; i >= 0; i--) {
            Object model = tasksList.get(i);
            if (emptyFullList)
                fullTasksLists.add(tasksList.get(i));
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
        if (emptyFullList)
            Collections.reverse(fullTasksLists);
    }

    /**
     * Each missing model is inserted at its index in models. If that index is past the current
     * size, addItem logs the exception and the model is skipped.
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
     * Walks target positions from the end and moves each model from its current index to its index
     * in models. Models that are not in the list are skipped.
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
     * Each helper changes tasksList and sends the matching notification for the same positions,
     * keeping the RecyclerView in step with the list.
     */
    private void removeItem(int position) {
        tasksList.remove(position);
        notifyItemRemoved(position);
    }

    private void addItem(int position, Object model) {
        try {
            tasksList.add(position, model);
            notifyItemInserted(position);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Removing and then inserting at toPosition matches the move that notifyItemMoved reports.
     */
    private void moveItem(int fromPosition, int toPosition) {
        final Object model = tasksList.remove(fromPosition);
        tasksList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }


}
