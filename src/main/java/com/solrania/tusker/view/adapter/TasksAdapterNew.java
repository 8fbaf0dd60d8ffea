/*
 * Drives a RecyclerView over one flat list that mixes TaskHeader, Task and TaskShowLess rows,
 * choosing each row's view type from the object's class. The rows and a map of collapsed tasks per
 * header arrive in a HashMap under "DsplTasks" and "hideTasksPerLoc", at construction or through
 * updateLists. Tapping a header's show-more control moves that header's stored tasks out of
 * hideTasksMap into the list after it, followed by a show-less row. Tapping show-less walks back
 * up to the header and pushes each task back into the map. animateTo diffs the shown rows against
 * a filtered model list and copies the unfiltered rows into fullTasksLists the first time; remove
 * and updTotTasksCount keep both lists and the header totals in step.
 */
package com.solrania.tusker.view.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solrania.tusker.R;
import com.solrania.tusker.controller.TaskHandlerUpdate;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.model.view.TaskHeader;
import com.solrania.tusker.model.view.TaskShowLess;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.SvgUtil;
import com.solrania.tusker.view.activity.MainActivity;
import com.solrania.tusker.view.swipe.SwipeDismissRecyclerViewTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Rows are kept untyped in tasksList, and the edit methods find a task's header and show-less row
 * by looking at the rows just before and just after it, so inserts must keep a header directly
 * above its tasks.
 */
public class TasksAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "TasksAdapterNew";
    /**
     * The three row kinds returned by getItemViewType and matched in onCreateViewHolder to pick a
     * layout and holder class.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_SHOW_LESS = 2;
    /**
     * Static, so every adapter instance shares it. Every checkbox tap sets it to true, and
     * nothing in this class resets it.
     */
    public static boolean isCheckBoxClick = false;
    Context ctx;
    /**
     * Rows currently shown, in display order; adapter positions index straight into it.
     */
    ArrayList tasksList;
    /**
     * Collapsed tasks keyed by header id. The show-more and show-less path stores a
     * LinkedList<Task> per key, while addTasksData and addShowsTaskss treat each value as a
     * TreeMap of lists grouped by location id. Stays null when the constructor receives a null or
     * empty map.
     */
    TreeMap hideTasksMap;
    /**
     * Copy of all rows taken before the first animateTo filter; stays empty until then, and
     * getTaskList and getTasksList return it only when it is non-empty.
     */
    ArrayList fullTasksLists = new ArrayList();
    TextView done;
    RecyclerView recyclerView;
    /**
     * Must be set through setTouchListener before a task with a non-empty RFID swipe value is
     * bound, because bind calls it without a null check.
     */
    SwipeDismissRecyclerViewTouchListener touchListener = null;
    /**
     * Set only through updateLists; controls whether the per-header and per-task checkboxes show.
     */
    boolean isAssignMode;

    public TasksAdapterNew(HashMap tasksMap, Context context, TextView done, RecyclerView recyclerView) {

        this.ctx = context;
        this.done = done;
        this.recyclerView = recyclerView;

        // A null or empty map leaves an empty row list, so getItemCount reports zero and
        // hideTasksMap stays null.
        if (tasksMap != null && tasksMap.size() > 0) {
            tasksList = (ArrayList) tasksMap.get("DsplTasks");
            hideTasksMap = (TreeMap) tasksMap.get("hideTasksPerLoc");
        } else {

            tasksList = new ArrayList();

        }

    }

    /**
     * Replaces both lists and redraws every row. A missing "DsplTasks" key leaves tasksList null,
     * which getItemCount reads as zero rows. fullTasksLists is left as it is.
     */
    public void updateLists(HashMap tasksMap, boolean assignMode) {
        this.isAssignMode = assignMode;
        tasksList = (ArrayList) tasksMap.get("DsplTasks");
        hideTasksMap = (TreeMap) tasksMap.get("hideTasksPerLoc");
        notifyDataSetChanged();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null only when inflation throws, since getItemViewType returns nothing but the
        // three known types.
        RecyclerView.ViewHolder viewHolder = null;

        try {

            if (viewType == TYPE_HEADER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_header, parent, false);
                viewHolder = new VHHeader(v);
            } else if (viewType == TYPE_ITEM) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tasks, parent, false);
                viewHolder = new VHItem(v);
            } else if (viewType == TYPE_SHOW_LESS) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_show_less, parent, false);
                viewHolder = new VHShowLess(v);
            }


        } catch (Exception e) {

            Logger.getInstance().error(TAG, e);

        }
        return viewHolder;
    }


    /**
     * No bounds check; callers also pass neighbouring positions such as position - 1.
     */
    private Object getItem(int position) {
        return tasksList.get(position);
    }

    public void setTouchListener(SwipeDismissRecyclerViewTouchListener listener) {

        touchListener = listener;

    }

    /**
     * The whole bind runs in one try block, so an exception part way through logs and leaves the
     * remaining views with whatever a recycled holder last showed.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        try {

            if (holder instanceof VHHeader) {
                final VHHeader VHheader = (VHHeader) holder;

                TaskHeader headeItem = (TaskHeader) getItem(position);

                VHheader.location.setText(headeItem.getLocation());

                VHheader.totPickupTxt.setText(String.valueOf(headeItem.getTotPickup()));

                VHheader.totDelTxt.setText(String.valueOf(headeItem.getTotDrop()));


                //Show up or hide devider based on postion
                if (position == 0) {

                    VHheader.headerDevider.setVisibility(View.GONE);

                } else if (position > 0) {

                    VHheader.headerDevider.setVisibility(View.VISIBLE);

                }

                //Show more / less

                if (headeItem.isVisiable()) {

                    VHheader.showMoreLayout.setVisibility(View.GONE);
                } else {

                    VHheader.showMoreLayout.setVisibility(View.VISIBLE);
                }

                // An empty userType skips the visibility change, leaving the recycled state; a
                // non-numeric value makes parseInt throw, which the outer catch logs, and the rest
                // of this header's bind is skipped.
                String usertype = LoginPreference.getInstance(ctx).getStringValue("userType");

                //Name of contact and lable
                VHheader.nameLblTxt.setText(headeItem.getName());


                if (!usertype.equalsIgnoreCase("")) {


                    // Only the value 4 shows nameValTxt; every other number hides it.
                    if (Integer.parseInt(usertype) == 4) {
                        VHheader.nameValTxt.setVisibility(View.VISIBLE);

                    } else {
                        VHheader.nameValTxt.setVisibility(View.GONE);
                    }

                }


                // Position of this header at bind time.
                VHheader.showMoreLayout.setTag(position);

                // The click handler gets the holder rather than the tag, and showMore reads
                // getAdapterPosition, so it acts on the header's current position even after rows
                // above it have shifted.
                VHheader.showMoreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showMore(VHheader);

                    }
                });


                VHheader.headerCardView.setRadius(5f);

                if (isAssignMode) {
                    VHheader.resgnAllCheckBox.setVisibility(View.VISIBLE);
                } else {
                    VHheader.resgnAllCheckBox.setVisibility(View.GONE);
                }

            } else if (holder instanceof VHItem) {


                Task item = (Task) getItem(position);

                VHItem tasksViewHolder = (VHItem) holder;

                // The weight text is compared as an exact string, so only "1" takes the singular
                // unit; "1.0" or "2" take the plural.
                if (item.getAllWeight().equalsIgnoreCase("1")) {
                    tasksViewHolder.weightView.setText(item.getAllWeight() + " " + ctx.getResources().getString(R.string.kgStr));
                } else {
                    tasksViewHolder.weightView.setText(item.getAllWeight() + " " + ctx.getResources().getString(R.string.kgsStr));
                }


                // Large and small counts are added. For example 2 large + 1 small gives "3" with
                // the plural string, while totals of 0 and 1 both use the singular string.
                int ItemCount = (item.getItemsLarge() + item.getItemSmall());
                if (ItemCount != 0) {

                    if (ItemCount == 1) {

                        tasksViewHolder.items.setText(String.valueOf(ItemCount) + " " + ctx.getResources().getString(R.string.itemStr));
                    } else {
                        tasksViewHolder.items.setText(String.valueOf(ItemCount) + " " + ctx.getResources().getString(R.string.itemsStr));
                    }


                } else {
                    tasksViewHolder.items.setText("0 " + ctx.getResources().getString(R.string.itemStr));
                }


                // Type 2 shows the pickup icon and any other value the drop icon; updTotTasksCount
                // uses the same type-2 test to pick which header total to lower.
                if (item.getType() == 2) {
                    //pickup
                    tasksViewHolder.task_type_icon.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.ic_pickup));

                } else {
                    //drop
                    tasksViewHolder.task_type_icon.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.ic_drop));
                }


                String userType = LoginPreference.getInstance(ctx).getStringValue("userType");

                // The price is only touched for a non-empty userType other than "4"; for those two
                // cases the visibility a recycled view had is kept.
                if (!userType.equalsIgnoreCase("") && !userType.equalsIgnoreCase("4")) {

                    if (item.getShipperPay() == 1) {
                        tasksViewHolder.taskRsTxt.setText(item.getPriceActual());
                        tasksViewHolder.taskRsTxt.setVisibility(View.VISIBLE);
                        tasksViewHolder.rsIcon.setVisibility(View.VISIBLE);

                    } else {

                        tasksViewHolder.taskRsTxt.setVisibility(View.GONE);
                        tasksViewHolder.rsIcon.setVisibility(View.GONE);

                    }
                }

                tasksViewHolder.name.setText(CommonUtil.getInstance().toFirstLtrUprCase(item.getName()));

                tasksViewHolder.locDetailTxt.setText(CommonUtil.getInstance().toFirstLtrUprCase(item.getAddressLine1()));

                tasksViewHolder.ectText.setText(DateTimeUtil.getTime(item.getEct(), (item.isTwelveHourUnit())));

                // Numbers of three characters or fewer clear the field.
                if (item.getPhNo().length() > 3) {
                    tasksViewHolder.phNo.setText(String.valueOf(item.getPhNo()));
                } else {
                    tasksViewHolder.phNo.setText("");
                }
                tasksViewHolder.refNo.setText(item.getRefNo());

                // Hidden on every bind and shown again below only for the last row, so recycled
                // holders do not carry it onto other rows.
                tasksViewHolder.custLayout.setVisibility(View.GONE);

                tasksViewHolder.cardView.setRadius(0);

                //Top spacing

                if (position == 1) {
                    tasksViewHolder.spacing.setVisibility(View.VISIBLE);

                } else if (getItem((position - 1)) instanceof TaskHeader ||
                        ((Task) getItem((position - 1))).isCustDisplay() == 1) {

                    tasksViewHolder.spacing.setVisibility(View.VISIBLE);

                } else {

                    tasksViewHolder.spacing.setVisibility(View.GONE);
                }


                if (position == (tasksList.size() - 1)) {

                    tasksViewHolder.custLayout.setVisibility(View.VISIBLE);
                }

                // The selection map is keyed by adapter position, so selection follows the
                // position, not the task. Selected rows show orderRefNoView on a grey background.
                ArrayMap<Integer, String> selectedTaskMap = CommonUtil.getInstance().getSelTaskMap();

                if (selectedTaskMap != null && selectedTaskMap.size() > 0) {

                    if (selectedTaskMap.containsKey(position)) {

                        tasksViewHolder.orderRefNoView.setVisibility(View.VISIBLE);
                        tasksViewHolder.taskslayout.setBackgroundColor(ContextCompat.getColor(ctx, R.color.grey));
                    } else {

                        // An unselected task with a non-empty RFID swipe value is handed to the
                        // swipe listener; any other task is reset to the plain look. The empty-map
                        // branch below applies the same fallback.
                        if (!(((Task) tasksList.get(position)).getRfIdSwipe() == null) && !((Task) tasksList.get(position)).getRfIdSwipe().equalsIgnoreCase("")) {
                            touchListener.selRfIdBasedEnable(tasksViewHolder.lyt_container, position);
                        } else {
                            tasksViewHolder.orderRefNoView.setVisibility(View.GONE);
                            tasksViewHolder.taskslayout.setBackgroundColor(ContextCompat.getColor(ctx, R.color.transparent));
                        }
                    }
                } else {
                    if (!(((Task) tasksList.get(position)).getRfIdSwipe() == null) && !((Task) tasksList.get(position)).getRfIdSwipe().equalsIgnoreCase("")) {
                        touchListener.selRfIdBasedEnable(tasksViewHolder.lyt_container, position);
                    } else {
                        tasksViewHolder.orderRefNoView.setVisibility(View.GONE);
                        tasksViewHolder.taskslayout.setBackgroundColor(ContextCompat.getColor(ctx, R.color.transparent));
                    }
                }


                // The swipe container is tagged with the task id, while the checkbox below carries
                // a position-based tag.
                tasksViewHolder.lyt_container.setTag(item.getTaskId());

                if (isAssignMode) {
                    tasksViewHolder.resgnUserCheckBox.setVisibility(View.VISIBLE);

                } else {

                    tasksViewHolder.resgnUserCheckBox.setVisibility(View.GONE);
                }


                // For a row bound at position 5 the tag begins "5_", followed by the task id;
                // onTouch parses only the part before the first underscore back into a position.
                tasksViewHolder.resgnUserCheckBox.setTag(position + "_" + item.getTaskId());


                // The checkbox is set from the model each bind, so a recycled holder shows this
                // task's stored state rather than the last one's.
                if (item.getResgnCheckedSts() == 1) {
                    tasksViewHolder.resgnUserCheckBox.setChecked(true);
                } else {
                    tasksViewHolder.resgnUserCheckBox.setChecked(false);
                }

                // Only an ACTION_UP that lands inside the checkbox bounds counts as a tap, so a
                // drag that ends outside changes nothing.
                tasksViewHolder.resgnUserCheckBox.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (event.getAction() != MotionEvent.ACTION_UP || event.getX() < 0 || event.getY() < 0
                                || event.getX() > v.getWidth() || event.getY() > v.getHeight()) {
                            return false;
                        }

                        String tag = (String) v.getTag();
                        // Stays -1 when the tag is missing or empty; the model lookup below then
                        // uses that index.
                        int pos = -1;

                        if (tag != null && !tag.equalsIgnoreCase("")) {

                            pos = Integer.parseInt(tag.split("_")[0]);


                        } else {

                            Log.e("checkbox", "No tag");
                        }

                        // The touch listener runs before the checkbox handles the event and
                        // toggles itself, so isChecked still holds the old state: an unchecked box
                        // stores 1 and a checked box stores 0, which matches the state it is about
                        // to show.
                        if (!((CheckBox) v).isChecked()) {
                            isCheckBoxClick = true;
                            Log.e("taskId", v.getTag() + ",selected:false");

                            ((Task) getItem(pos)).setResgnCheckedSts(1);


                        } else {

                            isCheckBoxClick = true;

                            Log.e("taskId:", v.getTag() + ",selected:false");

                            ((Task) getItem(pos)).setResgnCheckedSts(0);
                        }

                        // Returning false lets the CheckBox go on to process the touch and toggle
                        // its checked state.
                        return false;
                    }
                });


            } else if (holder instanceof VHShowLess) {

                final VHShowLess VHshowLess = (VHShowLess) holder;

                Object object = tasksList.get((position - 1));

                boolean istask = object instanceof Task;

                // The tag is this row's position at bind time; showLess reads it back to locate
                // the show-less row.
                VHshowLess.hideRelativeLayout.setTag(position);

                // Shown again on each bind because showLess hides it as soon as it is tapped, and
                // the holder may be recycled.
                VHshowLess.hideRelativeLayout.setVisibility(View.VISIBLE);

                VHshowLess.hideRelativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLess(VHshowLess);
                    }
                });

                VHshowLess.hideLayout.setRadius(5f);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error(TAG, e);


        }
    }

    /**
     * return ViewType
     */

    @Override
    public int getItemViewType(int position) {

        if (tasksList.get(position) instanceof TaskHeader) {

            return TYPE_HEADER;
        } else if (tasksList.get(position) instanceof Task) {


            return TYPE_ITEM;

        } else {

            return TYPE_SHOW_LESS;
        }

    }

    @Override
    public int getItemCount() {


        return (tasksList != null) ? tasksList.size() : 0;

    }


    /**
     * Prefers the unfiltered copy once animateTo has filled it; before that it returns the shown
     * rows.
     */
    public ArrayList getTaskList() {

        return (fullTasksLists != null && fullTasksLists.size() != 0) ? fullTasksLists : tasksList;

    }

    /**
     * With ignoreFullList true the shown rows win only when their count differs from the copy. For
     * example a copy of 10 and 7 shown returns the 7; 10 and 10 returns the copy. Without a copy
     * the shown rows are always returned.
     */
    public ArrayList getTasksList(boolean ignoreFullList) {

        if (fullTasksLists != null && fullTasksLists.size() != 0) {

            if (ignoreFullList) {

                if (tasksList.size() != fullTasksLists.size()) {

                    //Some Tasks are hided so get that

                    return tasksList;

                } else {

                    return fullTasksLists;
                }
            } else {

                return fullTasksLists;

            }

        } else {

            return tasksList;
        }


    }

    /**
     * The order matters: removals first, then additions at their target indexes, then moves, which
     * index newModels by tasksList positions and so need both lists to be the same size by then.
     */
    public void animateTo(ArrayList<Task> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    /**
     * Walking from the end keeps lower indexes valid as rows are removed. On the first call the
     * same backward pass copies every row, including those about to be removed, and the reverse
     * below restores display order. Rows of any class, headers and show-less rows included, are
     * removed when newModels does not contain them.
     */
    private void applyAndAnimateRemovals(List<Task> newModels) {

        boolean isStoreFullTasksNeed = false;

        if (fullTasksLists.size() == 0) {
            isStoreFullTasksNeed = true;
        }

        for (int i = tasksList.size() - 1; i >= 0; i--) {

            final Object model = tasksList.get(i);

            if (isStoreFullTasksNeed) {
                fullTasksLists.add(tasksList.get(i));
            }

            if (!newModels.contains(model)) {

                removeItem(i);

            }

        }

        if (isStoreFullTasksNeed) {
            Collections.reverse(fullTasksLists);
        }
    }

    /**
     * Ascending order means each earlier insert is already in place, so index i in tasksList
     * matches index i in newModels at the moment of insertion.
     */
    private void applyAndAnimateAdditions(List<Task> newModels) {

        for (int i = 0, count = newModels.size(); i < count; i++) {

            final Object model = newModels.get(i);
            if (!tasksList.contains(model)) {

                addItem(i, model);

            }

        }


    }

    /**
     * Per-item notify so the RecyclerView animates the removal instead of redrawing everything.
     */
    private void removeItem(int position) {
        tasksList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Each target slot is filled from the end, moving the matching row from its current index;
     * rows already in place are skipped.
     */
    private void applyAndAnimateMovedItems(List<Task> newModels) {

        for (int toPosition = tasksList.size() - 1; toPosition >= 0; toPosition--) {

            final Object model = newModels.get(toPosition);
            final int fromPosition = tasksList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {

                moveItem(fromPosition, toPosition);

            }

        }

    }

    /**
     * Removes the task at a shown position from both the copy and the shown rows, taking its
     * header and show-less row with it when it is that header's only task. No notify call is made
     * here, so the caller must refresh the RecyclerView.
     */
    public void remove(int position) {
        int previousPos = position - 1;
        int nextPos = position + 1;

        try {
            if (fullTasksLists != tasksList) {

                if (fullTasksLists.contains(tasksList.get(position))) {

                    int indexOf = fullTasksLists.indexOf(tasksList.get(position));

                    boolean isRemovableIndices = true;

                    int row1 = indexOf - 1;
                    int row2 = indexOf + 1;

                    // In the copy, the task goes alone unless a header directly precedes it and a
                    // show-less row directly follows it.
                    if (fullTasksLists.get(row1) instanceof TaskHeader) {

                        isRemovableIndices = true;
                    } else {

                        isRemovableIndices = false;
                    }

                    if (row2 < fullTasksLists.size() && isRemovableIndices
                            && fullTasksLists.get(row2) instanceof TaskShowLess) {
                        isRemovableIndices = true;
                    } else {
                        isRemovableIndices = false;
                    }

                    if (isRemovableIndices) {

                            /*
                            *   row1 = previous row
                            *   row2 = next row
                            *   removed from the highest index down so the others stay valid
                            * */

                        fullTasksLists.remove(row2);
                        // For a copy [H, T, S, H2, T2] removing T at 1, indexes 2, 1 and 0 go in
                        // that order, leaving [H2, T2].
                        fullTasksLists.remove(indexOf);
                        fullTasksLists.remove(row1);

                    } else {

                        fullTasksLists.remove(indexOf);
                    }
                }
            }

            // With three or fewer rows and a header right above, the show-less row after the task
            // and the task itself go, then the header if it is the only row left. [H, T, S] and
            // [H, T] both end empty.
            if (tasksList.size() <= 3 && tasksList.get(previousPos) instanceof TaskHeader) {

                //Last task is deleting from the task so remove it header and show less also

                TaskHeader headerObj = (TaskHeader) tasksList.get(previousPos);

                Task lastItem = (Task) tasksList.get(position);

                if (nextPos < tasksList.size()) {

                    if (tasksList.get(nextPos) instanceof TaskShowLess) {

                        TaskShowLess object = (TaskShowLess) tasksList.get(nextPos);

                        tasksList.remove(object);
                    }
                }

                tasksList.remove(lastItem);

                if (tasksList.size() == 1) {

                    tasksList.remove(headerObj);

                }

            } else {

                // In a longer list the header, task and show-less row go together only when a
                // header precedes the task and a show-less row follows it; otherwise just the task
                // at position is removed.
                boolean isRemovable = false;

                if (tasksList.get(previousPos) instanceof TaskHeader) {
                    isRemovable = true;
                }

                if (nextPos + 1 == tasksList.size()) {
                    if (isRemovable && tasksList.get(nextPos) instanceof TaskShowLess) {
                        isRemovable = true;
                    } else {
                        isRemovable = false;
                    }
                } else {
                    if (isRemovable && (nextPos == tasksList.size() || tasksList.get(nextPos) instanceof TaskShowLess)) {
                        isRemovable = true;
                    } else {
                        isRemovable = false;
                    }
                }

                if (isRemovable) {


                    //Header
                    TaskHeader headerObj = (TaskHeader) tasksList.get(previousPos);
                    //Last task position
                    Task lastItem = (Task) tasksList.get(position);
                    //Last show less position
                    TaskShowLess lastShowLessItem = (TaskShowLess) tasksList.get(nextPos);

                    tasksList.remove(lastShowLessItem);

                    tasksList.remove(lastItem);

                    tasksList.remove(headerObj);

                } else {

                    tasksList.remove(position);

                }

            }

        } catch (Exception e) {

            Logger.getInstance().error(TAG, e);
        }

    }

    /**
     * Lowers the pickup or drop total on the nearest header above srcPosition, reading rows from
     * getTasksList(true). It must run before the task leaves that list because it reads the task's
     * type at srcPosition. For [H, T type 2, T type 1] and srcPosition 2, the loop checks rows 2,
     * 1, 0 and lowers H's drop total by 1.
     */
    public void updTotTasksCount(int srcPosition) {
        try {

            ArrayList tasks = getTasksList(true);

            int taskType = ((Task) tasks.get(srcPosition)).getType();

            Boolean isLoop = true;

            do {

                if (tasks.get(srcPosition) instanceof TaskHeader) {

                    isLoop = false;

                    TaskHeader taskHeader = (TaskHeader) tasks.get(srcPosition);

                    if (taskType == 2) {

                        taskHeader.setTotPickup(taskHeader.getTotPickup() - 1);

                    } else {

                        taskHeader.setTotDrop(taskHeader.getTotDrop() - 1);
                    }


                }

                srcPosition--;

            } while (isLoop);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * An out-of-range position is logged rather than thrown.
     */
    public void addItem(int position, Object model) {

        try {

            tasksList.add(position, model);
            notifyItemInserted(position);

        } catch (Exception e) {

            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * The row is taken out first, so toPosition counts in the list without it; notifyItemMoved
     * uses the same convention.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final Object model = tasksList.remove(fromPosition);
        tasksList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Collapses a header's expanded tasks when its show-less row is tapped. The tag gives the
     * row's position at bind time, and the control is hidden at once.
     */
    private void showLess(final VHShowLess holder) {


        int position = (int) holder.hideRelativeLayout.getTag();

        holder.hideRelativeLayout.setVisibility(View.GONE);

        if (getItem(position) instanceof TaskShowLess) {

            String locId = ((TaskShowLess) getItem(position)).getHeaderId();

            // The show-less row goes first, so the walk up starts at the task just above it and
            // each removed task leaves the rows above in place.
            tasksList.remove(position);

            Boolean isLooping = true;


            // For rows H(3), T(4), T(5), S(6): S goes, T5 is stored to give [T5], T4 is prepended
            // to give [T4, T5], and the walk stops at H. Prepending while walking up keeps the
            // stored list in top-to-bottom order.
            do {

                position--;

                if (getItem(position) instanceof TaskHeader) {

                    isLooping = false;

                    ((TaskHeader) getItem(position)).setIsVisiable(false);

                    // The header's navigation view is only found if it is currently attached to
                    // the RecyclerView; off-screen rows are skipped.
                    RelativeLayout navLayout = (RelativeLayout) recyclerView.findViewWithTag(position + "NAV");

                    if (navLayout != null) {
                        navLayout.setVisibility(View.VISIBLE);
                    }

                    notifyDataSetChanged();
                    recyclerView.scrollToPosition(position);

                } else {


                    Task item = (Task) getItem(position);

                    ContentValues taskValue = new ContentValues();

                    // Each collapsed task is passed to the task handler with an empty
                    // ContentValues.
                    TaskHandlerUpdate.getTaskHandler().updateTaskDataToDB(ctx, taskValue, item.getTaskId());

                    removeHideTasks(locId, item);

                }

            } while (isLooping);

        }


    }

    /**
     * Expands a header: the header is marked visible, then its stored list is inserted directly
     * below it.
     */
    private void showMore(final VHHeader holder) {


        int position = holder.getAdapterPosition();

        holder.showMoreLayout.setVisibility(View.GONE);

        // NO_POSITION occurs when the holder is no longer bound to a row, and then nothing is
        // inserted.
        if (position != RecyclerView.NO_POSITION && getItem(position) instanceof TaskHeader) {

            TaskHeader taskHeader = (TaskHeader) getItem(position);

            taskHeader.setIsVisiable(true);

            addShowsTasks(position, taskHeader.getHeaderId());
        }

    }

    /**
     * Shrinks a view's height from its measured height down to 1 pixel, one layout update per
     * frame, and redraws every row when the animation ends.
     */
    public void collapseView(final View v) {

        int heightValue;
        heightValue = v.getMeasuredHeight();

        ValueAnimator animatorValue = ValueAnimator.ofInt(heightValue, 1);
        animatorValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();

                layoutParams.height = value;
                v.setLayoutParams(layoutParams);


            }
        });

        animatorValue.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                notifyDataSetChanged();
            }
        });

        animatorValue.start();
    }


    /**
     * Stores a task in the nested-map form through addTasksData, then drops it from the shown
     * rows.
     */
    private void removeHideTaskss(String locId, Task task) {
        try {


            addTasksData(locId, task);
            tasksList.remove(task);


        } catch (Exception e) {


            Log.e("fdd", e.getMessage());

        }

    }

    /**
     * Reads the nested TreeMap stored under locId, inserts it through the TreeMap overload of
     * addLists, then deletes the key.
     */
    private void addShowsTaskss(int position, String locId) {
        try {


            TreeMap<String, LinkedList<Task>> taskMapDdata = (TreeMap<String, LinkedList<Task>>) hideTasksMap.get(locId);

            addLists(position, locId, taskMapDdata);

            hideTasksMap.remove(locId);


        } catch (Exception e) {


            Log.e("fdd", e.getMessage());

        }

    }

    /**
     * Finds or creates the inner TreeMap for this header key, then files the task in it by the
     * task's own location id.
     */
    public void addTasksData(String loc, Task task) {

        TreeMap<String, LinkedList<Task>> tasksPerLocDetailMap = (TreeMap<String, LinkedList<Task>>) hideTasksMap.get(loc);

        synchronized (hideTasksMap) {
            TreeMap<String, LinkedList<Task>> tasksPerLocMap = tasksPerLocDetailMap == null ?
                    new TreeMap<String, LinkedList<Task>>() : tasksPerLocDetailMap;

            addGroupedTask(tasksPerLocMap, task);

            hideTasksMap.put(loc, tasksPerLocMap);
        }
    }

    /**
     * Tasks are grouped by getLocId and prepended, so within a group the most recently added task
     * comes first.
     */
    private synchronized TreeMap<String, LinkedList<Task>> addGroupedTask(TreeMap<String, LinkedList<Task>> tasksMap, Task task) {
        LinkedList<Task> taskList = tasksMap.get(task.getLocId());
        if (taskList == null) {
            taskList = new LinkedList<>();
        }

        taskList.addFirst(task);
        tasksMap.put(task.getLocId(), taskList);

        return tasksMap;
    }


    /**
     * Groups are inserted in the TreeMap's sorted key order, each group's tasks in list order,
     * starting just below the header; a show-less row closes the run. Counting down taskListSize
     * flags only each group's last task with isCustDisplay 1, which gives the next row its top
     * spacing when bound.
     */
    private void addLists(int position, String locId, TreeMap<String, LinkedList<Task>> map) {

        try {

            int taskCount = 0;

            Set<String> mapSet = map.keySet();
            Iterator<String> mapSetIterator = mapSet.iterator();


            int mapSetSize = mapSet.size();

            while (mapSetIterator.hasNext()) {

                String currentKey = mapSetIterator.next();
                LinkedList<Task> taskList = map.get(currentKey);

                Iterator<Task> taskListItr = taskList.iterator();

                int taskListSize = taskList.size();

                while (taskListItr.hasNext()) {

                    Task task = taskListItr.next();

                    if (taskListSize == 1) {
                        task.setIsCustDisplay(1);
                    } else {
                        task.setIsCustDisplay(0);
                    }
                    if (tasksList != null) {
                        taskCount++;
                        ContentValues taskValue = new ContentValues();
                        TaskHandlerUpdate.getTaskHandler().updateTaskDataToDB(ctx, taskValue, task.getTaskId());
                        tasksList.add(position + taskCount, task);
                    }
                    taskListSize--;

                }


            }

            TaskShowLess showLess = new TaskShowLess();
            showLess.setLocId(locId);
            showLess.setHeaderId(locId);

            if (tasksList != null) {
                tasksList.add(position + taskCount + 1, showLess);
            }

            notifyItemRangeInserted((position + 1), mapSetSize);

        } catch (Exception e) {

            Log.e("error", e.toString());
        }

    }

    /**
     * For a header at 4 with three stored tasks, they land at 5, 6 and 7 with isCustDisplay 0, 0,
     * 1, the show-less row goes to 8, and four inserted rows starting at 5 are notified.
     */
    private void addLists(int position, String headerId, LinkedList<Task> list) {

        try {

            Iterator<Task> taskIterator = list.iterator();

            int listSize = list.size();

            int taskListCount = list.size();

            int count = 0;


            while (taskIterator.hasNext()) {

                Task task = (Task) taskIterator.next();

                if (listSize == 1) {
                    task.setIsCustDisplay(1);
                } else {
                    task.setIsCustDisplay(0);
                }

                if (tasksList != null) {
                    count++;
                    ContentValues taskValue = new ContentValues();
                    TaskHandlerUpdate.getTaskHandler().updateTaskDataToDB(ctx, taskValue, task.getTaskId());
                    tasksList.add(position + count, task);

                }
                listSize--;

            }

            TaskShowLess showLess = new TaskShowLess();
            showLess.setLocId(headerId);
            showLess.setHeaderId(headerId);
            tasksList.add(position + count + 1, showLess);

            notifyItemRangeInserted((position + 1), taskListCount + 1);


        } catch (Exception e) {


            Log.e("error", e.toString());
        }


    }

    /**
     * The key is deleted once its tasks are inserted, so while a header is expanded its tasks live
     * only in tasksList until showLess stores them again. A header with no stored list inserts
     * nothing, since addLists fails at its iterator call inside its own try block.
     */
    private void addShowsTasks(int position, String locId) {
        try {

            LinkedList<Task> list = (LinkedList<Task>) hideTasksMap.get(locId);

            addLists(position, locId, list);


            hideTasksMap.remove(locId);


        } catch (Exception e) {

            Log.e("fdd", e.getMessage());

        }
    }

    /**
     * The task is stored before it is removed, so a failure while storing leaves it still shown
     * rather than lost.
     */
    private void removeHideTasks(String locId, Task task) {

        try {


            addGroupedTasks(locId, task);

            tasksList.remove(task);

        } catch (Exception e) {


            Log.e("fdd", e.getMessage());

        }

    }

    private void addGroupedTasks(String locId, Task task) {

        LinkedList<Task> taskLists = (LinkedList<Task>) hideTasksMap.get(locId);

        synchronized (hideTasksMap) {
            // This local tasksList shadows the field, so this method only edits the stored list,
            // never the shown rows.
            LinkedList<Task> tasksList = (taskLists == null) ? new LinkedList<Task>() : taskLists;
            tasksList.addFirst(task);
            hideTasksMap.put(locId, tasksList);
        }

    }

    /**
     * Holds a header row's views; each header is drawn in a card with a fixed corner radius.
     */
    class VHHeader extends RecyclerView.ViewHolder {

        TextView location, totPickupTxt, totDelTxt;
        TextView showMoreTxt;
        ImageView picupImg, delImg, showImg;
        View headerDevider;
        RelativeLayout showMoreLayout;
        CardView headerCardView;
        TextView nameValTxt, nameLblTxt;
        CheckBox resgnAllCheckBox;

        public VHHeader(View itemView) {
            super(itemView);

            location = (TextView) itemView.findViewById(R.id.location);

            nameValTxt = (TextView) itemView.findViewById(R.id.nameValTxt);
            nameLblTxt = (TextView) itemView.findViewById(R.id.nameLblTxt);
            totPickupTxt = (TextView) itemView.findViewById(R.id.totPickupTxt);
            totDelTxt = (TextView) itemView.findViewById(R.id.totDelTxt);

            picupImg = (ImageView) itemView.findViewById(R.id.picupImg);
            delImg = (ImageView) itemView.findViewById(R.id.delImg);
            showImg = (ImageView) itemView.findViewById(R.id.showImg);

            headerDevider = (View) itemView.findViewById(R.id.headerDevider);

            showMoreLayout = (RelativeLayout) itemView.findViewById(R.id.showMoreLayout);

            headerCardView = (CardView) itemView.findViewById(R.id.headerCardView);

            showMoreTxt = (TextView) itemView.findViewById(R.id.showMoreTxt);

            resgnAllCheckBox = (CheckBox) itemView.findViewById(R.id.checkBoxAssignMR);

            // Font indices are passed to FontUtil as they stand; the same index gives the same
            // typeface throughout this adapter.
            location.setTypeface(FontUtil.getInstance().getFont(3));
            nameValTxt.setTypeface(FontUtil.getInstance().getFont(1));
            nameLblTxt.setTypeface(FontUtil.getInstance().getFont(1));
            totPickupTxt.setTypeface(FontUtil.getInstance().getFont(0));
            totDelTxt.setTypeface(FontUtil.getInstance().getFont(0));
            showMoreTxt.setTypeface(FontUtil.getInstance().getFont(2));

        }
    }


    /**
     * Holds a task row's views. Text fonts, the currency label and the weight and item icons are
     * set once here, not on every bind.
     */
    class VHItem extends RecyclerView.ViewHolder {
        TextView name, items, weightView;
        LinearLayout taskslayout;
        FrameLayout lyt_container;
        TextView phNo, refNo;
        ImageView weight, item, circular;
        LinearLayout custLayout, custLinearLayout;
        CardView cardView;
        View orderRefNoView;
        ImageView task_type_icon;
        View custDevider;
        TextView ectText, locDetailTxt;
        View devider;
        View spacing;
        CheckBox resgnUserCheckBox;
        TextView taskRsTxt, rsIcon;

        public VHItem(View itemView) {
            super(itemView);


            // A missing view id makes a later setTypeface or setIcon call throw; the catch logs
            // it, and fields assigned after that point stay null.
            try {
                refNo = (TextView) itemView.findViewById(R.id.orderRefNo);

                weightView = (TextView) itemView.findViewById(R.id.weight);
                items = (TextView) itemView.findViewById(R.id.items);

                name = (TextView) itemView.findViewById(R.id.tv_name);

                phNo = (TextView) itemView.findViewById(R.id.phno);

                weight = (ImageView) itemView.findViewById(R.id.iv_weight);
                item = (ImageView) itemView.findViewById(R.id.boxIcon);

                circular = (ImageView) itemView.findViewById(R.id.image_view);

                cardView = (CardView) itemView.findViewById(R.id.card_view);

                taskslayout = (LinearLayout) itemView.findViewById(R.id.tasksLayout);

                lyt_container = (FrameLayout) itemView.findViewById(R.id.lyt_container);


                //Showing cuismer layout to last item of list
                custLayout = (LinearLayout) itemView.findViewById(R.id.custLayout);
                custLinearLayout = (LinearLayout) itemView.findViewById(R.id.custLinearLayout);
                custDevider = (View) itemView.findViewById(R.id.custDevider);
                devider = (View) itemView.findViewById(R.id.devider);


                orderRefNoView = (View) itemView.findViewById(R.id.orderRefNoView);

                task_type_icon = (ImageView) itemView.findViewById(R.id.task_type_icon);

                ectText = (TextView) itemView.findViewById(R.id.ectText);

                locDetailTxt = (TextView) itemView.findViewById(R.id.locDetailTxt);

                resgnUserCheckBox = (CheckBox) itemView.findViewById(R.id.checkBoxAssignMR);

                taskRsTxt = (TextView) itemView.findViewById(R.id.taskRsTxt);

                rsIcon = (TextView) itemView.findViewById(R.id.rsIcon);

                rsIcon.setText(ctx.getString(R.string.Rs));
                SvgUtil util = new SvgUtil(ctx);
                // Both SVG icons are drawn at the same 0.38 scale.
                util.setIcon(R.raw.ic_weight, weight, 0.38f);
                util.setIcon(R.raw.ic_items, item, 0.38f);
                refNo.setTypeface(FontUtil.getInstance().getFont(1));
                spacing = (View) itemView.findViewById(R.id.spacing);
                weightView.setTypeface(FontUtil.getInstance().getFont(1));
                items.setTypeface(FontUtil.getInstance().getFont(1));
                name.setTypeface(FontUtil.getInstance().getFont(0));
                phNo.setTypeface(FontUtil.getInstance().getFont(1));
                ectText.setTypeface(FontUtil.getInstance().getFont(1));
                locDetailTxt.setTypeface(FontUtil.getInstance().getFont(2));
                taskRsTxt.setTypeface(FontUtil.getInstance().getFont(0));
                rsIcon.setTypeface(FontUtil.getInstance().getFont(0));

                // Casting the context to MainActivity fails for any other context; the inner catch
                // then skips only the margin change.
                try {

                    DisplayMetrics metrics = new DisplayMetrics();

                    ((MainActivity) ctx).getWindowManager().getDefaultDisplay().getMetrics(metrics);


                    int heightpixel = metrics.heightPixels;

                    // Negative margins are applied only when the screen height is at most 1300
                    // pixels and the API level is at most 19. A 1280-pixel screen on API 19 gets
                    // them; a 1920-pixel screen or API 21 does not.
                    if (heightpixel > 1300 || Build.VERSION.SDK_INT > 19) {

                    } else {

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardView.getLayoutParams();
                        params.setMargins(params.leftMargin, -7, params.rightMargin, -4);
                        cardView.setLayoutParams(params);
                    }


                } catch (Exception e) {
                    Log.e("VHShowLess", e.toString());


                }


            } catch (Exception e) {
                Log.e("error", e.getMessage());
                Logger.getInstance().error(TAG, e);
            }
        }

    }


    /**
     * Holds a show-less row's views. The same small-screen, old-API test as VHItem pulls its card
     * up with a -10 top margin.
     */
    class VHShowLess extends RecyclerView.ViewHolder {


        ImageView hideImg;
        TextView hideMoreTxt;
        CardView hideLayout;
        RelativeLayout hideRelativeLayout;

        public VHShowLess(View itemView) {
            super(itemView);

            hideImg = (ImageView) itemView.findViewById(R.id.hideImg);

            hideMoreTxt = (TextView) itemView.findViewById(R.id.hideMoreTxt);
            hideLayout = (CardView) itemView.findViewById(R.id.hideLayout);
            hideRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.hideRelativeLayout);

            try {

                DisplayMetrics metrics = new DisplayMetrics();

                ((MainActivity) ctx).getWindowManager().getDefaultDisplay().getMetrics(metrics);


                int heightpixel = metrics.heightPixels;

                if (heightpixel > 1300 || Build.VERSION.SDK_INT > 19) {

                } else {

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hideLayout.getLayoutParams();
                    params.setMargins(params.leftMargin, -10, params.rightMargin, params.bottomMargin);
                    hideLayout.setLayoutParams(params);
                }


            } catch (Exception e) {
                Log.e("VHShowLess", e.toString());


            }


        }
    }


}
