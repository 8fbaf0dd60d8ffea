/*
 * Shows a transport depot's task list in a RecyclerView: one summary row at position 0, then one
 * card per TaskHeader. Data comes from a TaskTransportersDepo, either at construction or through
 * setUpdatedTasks. getItemCount, getItemViewType and onBindViewHolder all read the same header
 * info and header list, so a list row's adapter position is always one more than its list index.
 * The 12-hour time flag is read from configuration once, in the constructor, and every time string
 * the rows show uses it. onCreateViewHolder picks the layout and holder class from the view type;
 * onBindViewHolder then fills that holder from the current data.
 */
package com.solrania.tusker.view.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solrania.tusker.R;
import com.solrania.tusker.controller.ConfigurationHandler;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.model.view.TaskHeader;
import com.solrania.tusker.model.view.TaskHeaderInfo;
import com.solrania.tusker.model.view.TaskTransportersDepo;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskTransportersDepoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private static final String TAG = "TaskTransportersDepoAdapter";
  private Context ctx;
  /**
   * Source of the header row's counts; header binding reads it without a null check, so it must be
   * set before the header row is bound.
   */
  private TaskHeaderInfo taskHeaderInfo;
  /**
   * Kept non-null by both the constructor and setUpdatedTasks, which swap a null list for an empty
   * one; getItemCount and item binding rely on that.
   */
  private List<TaskHeader> taskHeaderList;
  /**
   * Passed to every DateTimeUtil call during binding; setUpdatedTasks does not reread the
   * configuration, so it keeps its construction-time value.
   */
  private boolean isTwelveHourTimeUnit;
  /**
   * getItemViewType returns TYPE_HEADER only for position 0 and TYPE_ITEM for every other
   * position.
   */
  private static final int TYPE_HEADER = 0;
  private static final int TYPE_ITEM = 1;
  private ArrayList tasksList;
  private ArrayList fullTasksLists = new ArrayList();

  public TaskTransportersDepoAdapter(Context ctx, TaskTransportersDepo taskTransportersDepo) {
    this.ctx = ctx;
    taskHeaderInfo = taskTransportersDepo.getTaskHeaderInfo();
    taskHeaderList = taskTransportersDepo.getTaskHeaderList();
    // With an empty list the adapter still reports one row, the header, instead of failing on
    // size().
    if (taskHeaderList == null) {
      taskHeaderList = new ArrayList<>();
    }

    String timeUnit = new ConfigurationHandler(this.ctx).getUnit("units", "time")
        .getName();
    // Only a unit name equal to "12", ignoring case, turns the flag on; a null name or any other
    // value leaves it false.
    if (timeUnit != null && timeUnit.equalsIgnoreCase("12")) {
      isTwelveHourTimeUnit = true;
    } else {
      isTwelveHourTimeUnit = false;
    }
  }

  /**
   * Replaces both the header info and the row list, normalizing a null list the same way the
   * constructor does; it makes no change-notification call itself.
   */
  public void setUpdatedTasks(TaskTransportersDepo taskTransportersDepo) {
    this.taskHeaderInfo = taskTransportersDepo.getTaskHeaderInfo();
    this.taskHeaderList = taskTransportersDepo.getTaskHeaderList();
    if (taskHeaderList == null) {
      taskHeaderList = new ArrayList<>();
    }
  }

  /**
   * Returns the adapter's own list reference, so changes made through it change what getItemCount
   * and binding read.
   */
  public List<TaskHeader> getTaskHeaderList() {
    return taskHeaderList;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // If inflation throws, the error is logged and null is returned; a view type other than the
    // two constants also falls through to null.
    try {
      if (viewType == TYPE_HEADER) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
            R.layout.item_header_task_locs, parent, false);
        return new VHHeader(view);
      } else if (viewType == TYPE_ITEM) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
            R.layout.item_task_transporters_depo, parent, false);
        return new VHItem(v);
      }
    } catch (Exception e) {
      Logger.getInstance().error(TAG,e);
    }
    return null;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

    if (holder instanceof VHHeader) {
      // Task Locations Header View
      VHHeader VHheader = (VHHeader) holder;
      int totalLocations = taskHeaderInfo.getTotLocation();
      String strTotalLocations = "";
      // Only a count of exactly 1 takes the singular label, so 0 locations uses the plural.
      if (totalLocations == 1) {
        strTotalLocations = String.valueOf(totalLocations) + " " + ctx.getString(R.string.trptr).toUpperCase();
      } else {
        strTotalLocations = String.valueOf(totalLocations) + " " + ctx.getString(R.string.trptrs).toUpperCase();
      }
      VHheader.tvTotLocations.setText(strTotalLocations);

      int totalPicks = taskHeaderInfo.getTotPickup();
      String strTotalPicks = "";
      // Unlike the location count, pickups and drops use the singular for 0 as well as for 1.
      if (totalPicks <= 1) {
        strTotalPicks = String.valueOf(totalPicks) + " " + ctx.getString(R.string.label_task_pickup);
      } else {
        strTotalPicks = String.valueOf(totalPicks) + " " + ctx.getString(R.string.label_task_pickups);
      }
      VHheader.tvTotPickups.setText(strTotalPicks);

      int totDrop = taskHeaderInfo.getTotDrop();
      String strTotDrop = "";
      if (totDrop <= 1) {
        strTotDrop = String.valueOf(totDrop) + " " + ctx.getString(R.string.task_drop);
      } else {
        strTotDrop = String.valueOf(totDrop) + " " + ctx.getString(R.string.task_drops);
      }
      VHheader.tvTotDrops.setText(strTotDrop);

    } else {

      // Positions are shifted by the header row: with three task headers, position 1 binds index 0
      // and position 3 binds index 2.
      TaskHeader taskHeader = taskHeaderList.get(position - 1);
      VHItem VHItemHolder = (VHItem) holder;

      // Name
      VHItemHolder.tvName.setText(taskHeader.getName());

      // Task Type Icon
      if (taskHeader.getType() == 2) {
        // Only type 2 gets the pickup icon; any other type value shows the drop icon.
        VHItemHolder.ivTaskType.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.pickup_filled));
      } else {
        VHItemHolder.ivTaskType.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.drop_filled));
      }

      // Task Duration
      String strTaskDuration = null;
      String strEat = null, strEct = null;

      long startTime = taskHeader.getEst();
      // A start time of 0 is treated as unset and leaves strEat null, which blanks the duration
      // below.
      if (startTime != 0) {
        // A start time falling today shows only the clock time; on any other day the date is
        // included. The end time is always formatted as time only, so a start of yesterday 22:00
        // with an end of today 02:00 shows the date on the start only.
        if (DateUtils.isToday(taskHeader.getEst())) {
          strEat = DateTimeUtil.getTime(taskHeader.getEst(), isTwelveHourTimeUnit);
        } else {
          strEat = DateTimeUtil.getDateTimes(taskHeader.getEst(), isTwelveHourTimeUnit);
        }
      }

      long endTime = taskHeader.getEct();
      if (endTime != 0) {
        strEct = DateTimeUtil.getTime(taskHeader.getEct(), isTwelveHourTimeUnit);
      }

      // The range is written only when both ends are set; otherwise the view is cleared, so a
      // recycled row keeps no earlier task's range.
      if ( strEat != null && strEct != null) {
        strTaskDuration = strEat + " - " + strEct;
        VHItemHolder.tvTaskDuration.setText(strTaskDuration);
      } else {
        VHItemHolder.tvTaskDuration.setText("");
      }

      // Distance
      if (taskHeader.getTkDistance() == null) {
        VHItemHolder.tvDist.setVisibility(View.GONE);
        VHItemHolder.ivDist.setVisibility(View.GONE);
      } else {
        VHItemHolder.tvDist.setVisibility(View.VISIBLE);
        VHItemHolder.ivDist.setVisibility(View.VISIBLE);
        VHItemHolder.tvDist.setText(taskHeader.getTkDistance());
      }

      // Time
      if (taskHeader.getTkTime() == null) {
        VHItemHolder.tvTime.setVisibility(View.GONE);
        VHItemHolder.ivTime.setVisibility(View.GONE);
      } else {
        VHItemHolder.tvTime.setVisibility(View.VISIBLE);
        VHItemHolder.ivTime.setVisibility(View.VISIBLE);
        VHItemHolder.tvTime.setText(taskHeader.getTkTime());
      }

      String strTotalItems = "";
      // Total Items
      if (taskHeader.getTotPkg() > 1) {
        strTotalItems = String.valueOf(taskHeader.getTotPkg()) + " " + ctx.getString(R.string.itemsStr) ;
      } else {
        strTotalItems = String.valueOf(taskHeader.getTotPkg()) + " " + ctx.getString(R.string.itemStr) ;
      }
      VHItemHolder.tvItems.setText(strTotalItems);

      // Weight
      String strWeight = "";
      // Same rule as items: a weight of 1 or less takes the singular unit label.
      if (taskHeader.getTotWeight() > 1) {
        strWeight = String.valueOf(taskHeader.getTotWeight()) + " " + ctx.getString(R.string.kgsStr) ;
      } else {
        strWeight = String.valueOf(taskHeader.getTotWeight()) + " " + ctx.getString(R.string.kgStr) ;
      }
      VHItemHolder.tvWeights.setText(strWeight);

      // Value
      VHItemHolder.tvInr.setText(CommonUtil.twoDigitRoundOff(taskHeader.getAmount()));
      if(!taskHeader.isPriceEnable()) {
        VHItemHolder.tvInr.setVisibility(View.GONE);
      } else {
        VHItemHolder.tvInr.setVisibility(View.VISIBLE);
      }

      // Location and Address
      VHItemHolder.tvLocName.setText(taskHeader.getLocName());
      VHItemHolder.tvLocAdd.setText(taskHeader.getLocAdd());

    }

  }

  @Override
  public int getItemCount() {
    // Adds one for the header row, e.g. four task headers give five rows.
    return taskHeaderList.size() + 1;
  }

  public void animateTo(ArrayList<Task> models) {
    applyAndAnimateRemovals(models);
    applyAndAnimateAdditions(models);
    applyAndAnimateMovedItems(models);
  }

  private void applyAndAnimateRemovals(List<Task> nModel) {
    boolean isFull = true;
    if (!fullTasksLists.isEmpty()) {
      isFull = false;
    }
    for (int i = tasksList.size() - 1; i >= 0; i--) {
      final Object model = tasksList.get(i);
      if (isFull) {
        fullTasksLists.add(tasksList.get(i));
      }
      if (!nModel.contains(model)) {
        removeItem(i);
      }
    }
    if (isFull) {
      Collections.reverse(fullTasksLists);
    }
  }

  private void applyAndAnimateAdditions(List<Task> nModel) {
    for (int i = 0, count = nModel.size(); i < count; i++) {
      final Object model = nModel.get(i);
      if (!tasksList.contains(model)) {
        addItem(i, model);
      }
    }
  }

  private void removeItem(int position) {
    tasksList.remove(position);
    notifyItemRemoved(position);
  }

  private void applyAndAnimateMovedItems(List<Task> nModel) {
    for (int toPosition = tasksList.size() - 1; toPosition >= 0; toPosition--) {
      final Object model = nModel.get(toPosition);
      final int fromPosition = tasksList.indexOf(model);
      if (fromPosition >= 0 && fromPosition != toPosition) {
        moveItem(fromPosition, toPosition);
      }
    }
  }

  private void addItem(int position, Object model) {
    try {
      tasksList.add(position, model);
      notifyItemInserted(position);
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
  }

  private void moveItem(int fromPosition, int toPosition) {
    final Object model = tasksList.remove(fromPosition);
    tasksList.add(toPosition, model);
    notifyItemMoved(fromPosition, toPosition);
  }

  @Override
  public int getItemViewType(int position) {
    // Row 0 is the header whatever the data holds, so it exists even when the list is empty.
    if (position == 0) {
      return TYPE_HEADER;
    } else {
      return TYPE_ITEM;
    }
  }

  /**
   * As a non-static inner class it uses the enclosing adapter's ctx to load its icons.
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
      // Pickup and drop icons are fixed at creation, since binding only changes the header's text.
      ivPickup.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.pickup_filled));
      ivDrop = (ImageView) itemView.findViewById(R.id.iv_scnd_row_scnd);
      ivDrop.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.drop_filled));

      tvTotLocations.setTypeface(FontUtil.getInstance().getFont(0));
      tvTotPickups.setTypeface(FontUtil.getInstance().getFont(0));
      tvTotDrops.setTypeface(FontUtil.getInstance().getFont(0));
      // The same icons are also set as start-side compound drawables on the two count texts.
      tvTotPickups.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.pickup_filled, 0, 0, 0);
      tvTotDrops.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.drop_filled, 0, 0, 0);

      // Only the location count stays visible; binding still fills the pickup and drop texts, but
      // nothing in this adapter makes them visible again.
      tvTotPickups.setVisibility(View.GONE);
      tvTotDrops.setVisibility(View.GONE);
      ivPickup.setVisibility(View.GONE);
      ivDrop.setVisibility(View.GONE);
    }
  }

  /**
   * Location name, address and city use font 1, and every other text view uses font 0. Items,
   * weights and price start hidden; the price shows on binding a task with pricing enabled.
   */
  private class VHItem extends RecyclerView.ViewHolder {

    CardView cardView;
    TextView tvName, tvTaskDuration, tvItems, tvWeights, tvLocName, tvInr, tvDist, tvTime,tvLocAdd,tvCity;
    ImageView ivTaskType,ivDist,ivTime;

    /**
     * Binding reuses these references each time the holder is recycled, so each view is looked up
     * only once per holder.
     */
    VHItem(View v) {
      super(v);
      cardView = (CardView) v.findViewById(R.id.card_view);
      ivTaskType = (ImageView) v.findViewById(R.id.iv_task_type);
      ivDist = (ImageView) v.findViewById(R.id.iv_dist);
      ivTime = (ImageView) v.findViewById(R.id.iv_time);
      tvName = (TextView) v.findViewById(R.id.tv_name);
      tvTaskDuration = (TextView) v.findViewById(R.id.tv_task_duration);
      tvLocName = (TextView) v.findViewById(R.id.tv_loc_name);
      tvItems = (TextView) v.findViewById(R.id.tv_items);
      tvWeights = (TextView) v.findViewById(R.id.tv_weights);
      tvInr = (TextView) v.findViewById(R.id.tv_inr);
      tvDist = (TextView) v.findViewById(R.id.tv_dist);
      tvTime = (TextView) v.findViewById(R.id.tv_time);
      tvLocAdd = (TextView) v.findViewById(R.id.tv_loc_add);
      tvCity = (TextView) v.findViewById(R.id.tv_city);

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

      tvInr.setVisibility(View.GONE);
      tvItems.setVisibility(View.GONE);
      tvWeights.setVisibility(View.GONE);
    }
  }

}
