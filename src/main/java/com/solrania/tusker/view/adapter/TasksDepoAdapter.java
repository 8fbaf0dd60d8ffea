/*
 * Feeds a RecyclerView from one untyped list: the element at index 0 is shown as a summary header
 * of task, pickup and drop counts, and every later element is a location card with its task count,
 * estimated time, distance, travel time, package and weight totals, price and lock state. The same
 * tasksList backs binding, item count and click lookup. animateTo edits that list in place and
 * sends fine-grained notifications, and on its first run it copies the current list into
 * fullTasksLists, which getTasksList then returns in place of the live list. The 12-hour time
 * choice is read once, at construction, from configuration.
 */
package com.solrania.tusker.view.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solrania.tusker.R;
import com.solrania.tusker.controller.ConfigurationHandler;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.model.view.TaskHeader;
import com.solrania.tusker.model.view.TaskHeaderInfo;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.view.OnClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TasksDepoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "TasksDepoAdapter";
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Raw list that mixes one TaskHeaderInfo at index 0 with TaskHeader rows after it, so each
     * read is cast according to its position.
     */
    private ArrayList tasksList;
    private OnClickListener onClickListener;
    /**
     * Snapshot of tasksList taken on the first animateTo call and never cleared afterwards, so
     * later animations do not overwrite it.
     */
    private ArrayList fullTasksLists = new ArrayList();
    /**
     * Switches the card background of every item row between a tinted colour and transparent.
     */
    private boolean isRecentDoneTaskView = false;
    private boolean isTwelveHourTimeUnit;

    /**
     * A null list becomes an empty list, so getItemCount and the bind code work from the first
     * layout pass.
     */
    public TasksDepoAdapter(Context ctx, ArrayList tasksList, OnClickListener onClickListener) {
        this.ctx = ctx;
        if (tasksList == null) {
            this.tasksList = new ArrayList<>();
        } else {
            this.tasksList = tasksList;
        }
        this.onClickListener = onClickListener;

        ConfigurationHandler configurationHandler = new ConfigurationHandler(this.ctx);
        // Only a unit name equal to "12", ignoring case, selects 12-hour times; a null name or any
        // other value leaves the flag false.
        String timeUnits = configurationHandler.getUnit("units", "time").getName();
        if (timeUnits != null && timeUnits.equalsIgnoreCase("12")) {
            isTwelveHourTimeUnit = true;
        } else {
            isTwelveHourTimeUnit = false;
        }
    }

    /**
     * Replaces the backing list without any notify call and without touching fullTasksLists; a
     * null argument is allowed, and getItemCount then reports zero.
     */
    public void setUpdatedTasks(ArrayList tasksList) {
        this.tasksList = tasksList;
    }

    /**
     * Returns the snapshot once animateTo has filled it, even while tasksList is showing a smaller
     * or reordered set, and falls back to the live list otherwise.
     */
    public ArrayList getTasksList() {
        if (fullTasksLists != null && fullTasksLists.size() != 0) {
            return fullTasksLists;
        } else {
            return tasksList;
        }
    }

    public void setRecentlyDoneTask(boolean isRecentDoneTaskView) {
        this.isRecentDoneTaskView = isRecentDoneTaskView;
        this.notifyDataSetChanged();
    }

    /**
     * Returns null, after logging, when inflation throws or the view type is neither constant,
     * although getItemViewType only ever yields one of the two.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            if (viewType == TYPE_HEADER) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_task_locs, parent, false);
                return new VHHeader(itemView);
            } else if (viewType == TYPE_ITEM) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tasks_depo, parent, false);
                return new VHItem(itemView);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        TaskHeader task;

        if (holder instanceof VHHeader) {
            VHHeader vhHeader = (VHHeader) holder;

            // Position 0 is the header because of getItemViewType, so this cast requires the
            // list's first element to be a TaskHeaderInfo.
            TaskHeaderInfo taskHeaderInfo = (TaskHeaderInfo) tasksList.get(position);
            int locationCount = taskHeaderInfo.getTotLocation();

            String tempCount = "";
            // The task count takes the singular word only for exactly 1, so 0 shows the plural;
            // for example, 3 becomes "3 " followed by the upper-cased plural string.
            if (locationCount == 1) {
                tempCount = tempCount + locationCount + " " + ctx.getString(R.string.task).toUpperCase();
            } else {
                tempCount = tempCount + locationCount + " " + ctx.getString(R.string.tasks).toUpperCase();
            }

            vhHeader.tvTotLocations.setText(tempCount);

            locationCount = taskHeaderInfo.getTotPickup();
            tempCount = "";
            // Pickups and drops use the singular for anything up to 1, so 0 shows the singular,
            // which is not the rule used for the task count above.
            if (locationCount <= 1) {
                tempCount = tempCount + locationCount + " " + ctx.getString(R.string.label_task_pickup);
            } else {
                tempCount = tempCount + locationCount + " " + ctx.getString(R.string.label_task_pickups);
            }

            vhHeader.tvTotPickups.setText(tempCount);
            locationCount = taskHeaderInfo.getTotDrop();
            tempCount = "";
            if (locationCount <= 1) {
                tempCount = tempCount + locationCount + " " + ctx.getString(R.string.task_drop);
            } else {
                tempCount = tempCount + locationCount + " " + ctx.getString(R.string.task_drops);
            }
            vhHeader.tvTotDrops.setText(tempCount);
        } else {
            task = (TaskHeader) tasksList.get(position);
            final VHItem vhItem = (VHItem) holder;

            vhItem.tvName.setText(task.getLocName());
            String order = ctx.getString(R.string.order);
            // A row counts as a pickup whenever it has any pickups, even if it also has drops;
            // only rows with zero pickups show the drop icon and count. With 2 pickups the button
            // reads the pickup label, " 2 ", and the order word with the multi-unit suffix added.
            if (task.getTotPickup() != 0) {
                vhItem.ivTaskType.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.pickup_filled));
                if (task.getTotPickup() > 1) {
                    order = order + ctx.getString(R.string.multi_unit);
                }
                String pickupName = ctx.getString(R.string.label_consig_pickup) + " " + task.getTotPickup() + " " + order;
                vhItem.btnTasks.setText(pickupName);
            } else {
                vhItem.ivTaskType.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.drop_filled));
                order = ctx.getString(R.string.order);
                if (task.getTotDrop() > 1) {
                    order = order + ctx.getString(R.string.multi_unit);
                }
                String dropName = ctx.getString(R.string.task_drop) + " " + task.getTotDrop() + " " + order;
                vhItem.btnTasks.setText(dropName);
            }

            String time = null;
            // An est of 0 means no estimate, and the duration text is then cleared. Today's
            // times show time only; other days also show the date.
            if (task.getEst() != 0) {
                if (DateUtils.isToday(task.getEst())) {
                    time = DateTimeUtil.getTime(task.getEst(), isTwelveHourTimeUnit);
                } else {
                    time = DateTimeUtil.getDateTimes(task.getEst(), isTwelveHourTimeUnit);
                }
            }
            if (time != null)
                vhItem.tvTaskDuration.setText(time);
            else
                vhItem.tvTaskDuration.setText("");

            if (task.getTkDistance() == null) {
                vhItem.tvDist.setVisibility(View.GONE);
                vhItem.ivDist.setVisibility(View.GONE);
            } else {
                vhItem.tvDist.setVisibility(View.VISIBLE);
                vhItem.ivDist.setVisibility(View.VISIBLE);
                vhItem.tvDist.setText(task.getTkDistance());
            }

            if (task.getTkTime() == null) {
                vhItem.tvTime.setVisibility(View.GONE);
                vhItem.ivTime.setVisibility(View.GONE);
            } else {
                vhItem.tvTime.setVisibility(View.VISIBLE);
                vhItem.ivTime.setVisibility(View.VISIBLE);
                vhItem.tvTime.setText(task.getTkTime());
            }
            // Only a count above 1 takes the plural, so 0 and 1 packages both use the singular
            // word; the weight line below follows the same rule.
            String item = task.getTotPkg() > 1 ? task.getTotPkg() + " " + ctx.getString(R.string.itemsStr) : task.getTotPkg() + " " + ctx.getString(R.string.itemStr);
            vhItem.tvItems.setText(item);
            String weight = task.getTotWeight() > 1 ? task.getTotWeight() + " " + ctx.getString(R.string.kgsStr) : task.getTotWeight() + " " + ctx.getString(R.string.kgStr);
            vhItem.tvWeights.setText(weight);

            // The rounded amount is always written, even when the price is hidden, so a recycled
            // view keeps correct text when it is shown again.
            vhItem.tvInr.setText(CommonUtil.twoDigitRoundOff(task.getAmount()));
            if (!task.isPriceEnable())
                vhItem.tvInr.setVisibility(View.GONE);
            else
                vhItem.tvInr.setVisibility(View.VISIBLE);

            // Every branch sets the icon visibility and the background, because a recycled holder
            // would otherwise keep the lock state of the row it showed before. A count of 0 shows
            // no icon, 1 shows the outline lock, and any other value, negatives included, shows
            // the filled lock on the locked background colour.
            if (task.getTotUnActionableTask() == 0) {
                vhItem.ivTaskPause.setVisibility(View.GONE);
                vhItem.lvLocTasks.setBackgroundColor(ContextCompat.getColor(ctx, R.color.transparent));
            } else if (task.getTotUnActionableTask() == 1) {
                vhItem.ivTaskPause.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.ic_locked_outline_small));
                vhItem.ivTaskPause.setVisibility(View.VISIBLE);
                vhItem.lvLocTasks.setBackgroundColor(ContextCompat.getColor(ctx, R.color.transparent));
            } else {
                vhItem.ivTaskPause.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.ic_locked_small));
                vhItem.ivTaskPause.setVisibility(View.VISIBLE);
                vhItem.lvLocTasks.setBackgroundColor(ContextCompat.getColor(ctx, R.color.task_locked_color));
            }

            // A non-empty label replaces the button text set above. The two matching labels show
            // the pickup count and every other label shows the drop count, while the order word
            // still carries whatever suffix the pickup or drop count added earlier.
            if (task.getTaskLbl() != null && !task.getTaskLbl().equalsIgnoreCase("")) {
                if (task.getTaskLbl().equalsIgnoreCase(ctx.getString(R.string.out_for_delivery)) || task.getTaskLbl().equalsIgnoreCase(ctx.getString(R.string.shipper_walk_in))) {
                    vhItem.btnTasks.setText(task.getTaskLbl() + " " + task.getTotPickup() + " " + order);
                } else {
                    vhItem.btnTasks.setText(task.getTaskLbl() + " " + task.getTotDrop() + " " + order);
                }
            }

            // The task is looked up at click time by the holder's current adapter position. Any
            // failure is logged rather than thrown.
            vhItem.btnTasks.setOnClickListener(view -> {
                try {
                    onClickListener.onClick((TaskHeader) tasksList.get(vhItem.getAdapterPosition()));
                } catch (Exception e) {
                    Logger.getInstance().error(TAG, e);
                }
            });
            // Set on every bind so that a recycled card matches the current value of the flag.
            if (isRecentDoneTaskView) {
                vhItem.cardView.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.ic_blue_12));
            } else {
                vhItem.cardView.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.transparent));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Guards against the null list that setUpdatedTasks accepts.
        return tasksList == null ? 0 : tasksList.size();
    }

    /**
     * Assigned in the constructor and read by both holder classes, whose constructors use the
     * outer instance's context to load drawables.
     */
    private Context ctx;

    /**
     * Holder for the single summary row; its pickup and drop icons are set both on the image views
     * and as start drawables on the count text views.
     */
    private class VHHeader extends RecyclerView.ViewHolder {

        TextView tvTotLocations;
        TextView tvTotPickups;
        TextView tvTotDrops;
        ImageView ivPickup;
        ImageView ivDrop;


        VHHeader(View itemView) {
            super(itemView);
            tvTotLocations = (TextView) itemView.findViewById(R.id.tv_fst_row_count);
            tvTotPickups = (TextView) itemView.findViewById(R.id.tv_scnd_row_fst);
            tvTotDrops = (TextView) itemView.findViewById(R.id.tv_scnd_row_scnd);
            ivPickup = (ImageView) itemView.findViewById(R.id.iv_scnd_row_fst);
            ivPickup.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.pickup_filled));
            ivDrop = (ImageView) itemView.findViewById(R.id.iv_scnd_row_scnd);
            ivDrop.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.drop_filled));
            tvTotLocations.setTypeface(FontUtil.getInstance().getFont(0));
            tvTotPickups.setTypeface(FontUtil.getInstance().getFont(0));
            tvTotDrops.setTypeface(FontUtil.getInstance().getFont(0));
            tvTotPickups.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.pickup_filled, 0, 0, 0);
            tvTotDrops.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.drop_filled, 0, 0, 0);
        }
    }

    /**
     * Holder for a location card; views are looked up once here and fonts applied, so binding only
     * sets text, images, colours and visibility.
     */
    private class VHItem extends RecyclerView.ViewHolder {
        ImageView ivTaskType;
        TextView tvName;
        TextView tvTaskDuration;
        TextView tvLocName;
        ImageView ivItem, ivWeights, ivInr, ivDist, ivTime;
        TextView tvLocAdd, tvItems, tvWeights, tvInr, tvDist, tvTime;
        TextView tvCity;
        Button btnTasks;
        ImageView ivTaskPause;
        LinearLayout lvLocTasks;
        CardView cardView;

        VHItem(View itemView) {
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
        }
    }

    /**
     * The three steps run in this order so that removals leave only items that belong, additions
     * insert the missing ones at their target indices, and moves then correct the order.
     * Membership and position checks use the items' equals.
     */
    public void animateTo(ArrayList<Task> tasks) {
        applyAndAnimateRemovals(tasks);
        applyAndAnimateAdditions(tasks);
        applyAndAnimateMovedItems(tasks);
    }

    private void applyAndAnimateRemovals(List<Task> newTasks) {

        boolean isEmpty = fullTasksLists.isEmpty();
        // Walks backwards so that removing index i does not shift the indices still to be visited.
        for (int i = tasksList.size() - 1; i >= 0; i--) {
            final Object task = tasksList.get(i);
            // On the first call the items are collected from the end, so the list is reversed
            // afterwards; for example, [H, A, B] is gathered as B, A, H and becomes H, A, B again.
            if (isEmpty) {
                fullTasksLists.add(tasksList.get(i));
            }

            if (!newTasks.contains(task)) {
                removeItem(i);
            }
        }

        if (isEmpty) {
            Collections.reverse(fullTasksLists);
        }
    }


    private void applyAndAnimateAdditions(List<Task> newMovies) {
        // Inserts each missing item at its index in the new list, working upwards, so every
        // earlier index already holds its final item when the insert happens.
        for (int i = 0, count = newMovies.size(); i < count; i++) {
            final Object task = newMovies.get(i);
            if (!tasksList.contains(task)) {
                addItem(i, task);
            }
        }
    }

    private void removeItem(int position) {
        tasksList.remove(position);
        notifyItemRemoved(position);
    }

    private void applyAndAnimateMovedItems(List<Task> newMovies) {
        // For each target index, from last to first, finds where the new list's item currently
        // sits and moves it there if it is elsewhere.
        for (int toPosition = tasksList.size() - 1; toPosition >= 0; toPosition--) {
            final Object task = newMovies.get(toPosition);
            final int fromPosition = tasksList.indexOf(task);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * An index past the list's end makes ArrayList.add throw; the error is logged and that item is
     * not inserted.
     */
    private void addItem(int position, Object task) {
        try {
            tasksList.add(position, task);
            notifyItemInserted(position);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Removing and then inserting matches the single move reported to the RecyclerView, so the
     * on-screen move animation follows the list change.
     */
    private void moveItem(int fromPosition, int toPosition) {
        final Object task = tasksList.remove(fromPosition);
        tasksList.add(toPosition, task);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Only index 0 is a header, so the list must hold its header first, whatever else is inserted
     * or moved.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return TYPE_HEADER;
        return TYPE_ITEM;
    }
}
