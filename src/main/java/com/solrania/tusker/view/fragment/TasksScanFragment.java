/*
 * Shows the tasks found by a scan as a list topped by a summary header. The user selects tasks by
 * swiping, then either completes the whole selection in one queued bulk update or hands it to a
 * transporter assignment. Arguments from newInstance are read in onCreate. onActivityCreated then
 * loads one task per tag from the local store, builds the adapter, and only afterwards creates the
 * swipe listener, whose callbacks read the adapter's list, and gives that listener to the adapter.
 * The selection lives in the shared CommonUtil singleton as two maps keyed by list position: one
 * to task ids, one to row views. The swipe callbacks fill them, the completion dialog and
 * assignment read them, and onDestroy, compSelTasks and the assignment callbacks clear them.
 */
package com.solrania.tusker.view.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrania.tusker.MyApplication;
import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.controller.LocationHandler;
import com.solrania.tusker.controller.TaskHandlerUpdate;
import com.solrania.tusker.model.view.Tag;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.model.view.TaskAssignmentErrorModel;
import com.solrania.tusker.model.view.TaskHeader;
import com.solrania.tusker.services.LocationService;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DisplayUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NetworkUtil;
import com.solrania.tusker.util.ToastMessageUtil;
import com.solrania.tusker.view.OnFragmentInteractionListener;
import com.solrania.tusker.view.activity.TaskDetailActivity;
import com.solrania.tusker.view.adapter.TasksLocationAdapter;
import com.solrania.tusker.view.dialog.AssignTransporterDialog;
import com.solrania.tusker.view.dialog.LoadingDialog;
import com.solrania.tusker.view.swipe.RecyclerItemClickListener;
import com.solrania.tusker.view.swipe.SwipeDismissRecyclerViewTouchListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * {@link Fragment} that lists the scanned tasks in a {@link RecyclerView} backed by a
 * {@link TasksLocationAdapter}. Tasks are selected and unselected by swiping and can then
 * be completed together or assigned to a transporter.
 */
public class TasksScanFragment extends Fragment implements AssignTransporterDialog.TransporterDialogListener,
        TaskAssignmentService.TaskAssignmentListener {
    /**
     * Argument key for the scanned task type. 2 makes the header count pickups, any other value
     * counts drops, and 4 also sets the adapter's boolean flag.
     */
    private static final String TASK_TYPE = "taskType";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Argument key for the screen to return to; only the string "1" makes
     * setCurrFragmentStatusInActivity set a back screen number.
     */
    private static final String TITLE = "title";
    /**
     * Static, so the scroll position saved in onPause is shared by every instance of this fragment
     * and restored in onResume; -1 means nothing has been saved yet.
     */
    private static int index = -1;
    public static int top = -1;

    private RecyclerView recyclerView;
    private TextView tvTaskComp, tvScan;
    private SwipeRefreshLayout swlTask;
    private OnFragmentInteractionListener mListener;
    private ImageView ivBottomRight, ivScan;
    private FrameLayout fvTask;
    private RelativeLayout rvBottom;
    private LinearLayout lvTask, rvTaskBottom;
    /**
     * Holds the display list under the key "DsplTasks". initScannedTasks fills it, and showTasks
     * reloads it from the store only when it is still empty.
     */
    private HashMap tasksMap = new HashMap();
    private ArrayList<Tag> tagList;
    private Menu menu;
    private LinearLayoutManager llm;
    /**
     * Null until initRecyclerTouchListener runs, so showTasks hands the adapter null and
     * onActivityCreated sets the real listener afterwards.
     */
    private SwipeDismissRecyclerViewTouchListener touchListener = null;
    /**
     * Full class name, used both as the log tag and as the screen name sent to analytics.
     */
    private String TAG = this.getClass().getName();
    private String backScr;
    /**
     * Set by checkTaskActionable when any listed task is not actionable. It dims the bottom bar
     * and turns its click into a toast showing unassignedTransporterTasksCount.
     */
    private boolean isTransporterNotAssigned;
    private int unassignedTransporterTasksCount = 0;
    private TasksLocationAdapter adapter;
    /**
     * Read from the arguments; getInt yields 0 when the key is absent, which counts as a drop
     * type.
     */
    private int scannedTaskType = 0;
    /**
     * Created on the first progress message from the assignment service and reused for later ones;
     * the finish and error callbacks dismiss it.
     */
    private LoadingDialog loadingDialog;


    /**
     * Packs the back screen name, the tag list and the task type into the arguments bundle, so
     * they survive fragment recreation and are read back in onCreate.
     */
    public static TasksScanFragment newInstance(ArrayList<Tag> tagList, String screenNameToBeLoadedWhenBack, int taskType) {
        TasksScanFragment fragment = new TasksScanFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, screenNameToBeLoadedWhenBack);
        args.putSerializable(ARG_PARAM2, tagList);
        args.putInt(TASK_TYPE, taskType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, tagList, backScr and scannedTaskType all keep their defaults and the
        // host is not told about this screen.
        if (getArguments() != null) {
            if (getArguments().getSerializable(ARG_PARAM2) != null) {
                tagList = (ArrayList<Tag>) getArguments().getSerializable(ARG_PARAM2);
            }
            backScr = getArguments().getString(TITLE);
            scannedTaskType = getArguments().getInt(TASK_TYPE);
            // onAttach runs before onCreate, so mListener is normally already set here and the
            // host learns this screen is current.
            setCurrFragmentStatusInActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Locks the activity to portrait whenever the view is built; setUserVisibleHint does the
        // same when the page becomes visible.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.fragment_tasks_list_new, container, false);
        recyclerView = view.findViewById(R.id.rv_tasks);
        tvTaskComp = view.findViewById(R.id.tv_bottom);
        rvTaskBottom = view.findViewById(R.id.rv_task_bottom);
        // The location service is started only when the tracking feature is enabled for this
        // activity.
        if (DisplayUtil.getInstance().isTrackingFeatureEnable(getActivity())) {
            Intent intent = new Intent(getContext(), LocationService.class);
            getContext().startService(intent);
        }
        swlTask = view.findViewById(R.id.swl_task);
        // Pull-to-refresh is turned off; the list only changes through scans, swipes, completion
        // and assignment.
        swlTask.setEnabled(false);
        lvTask = view.findViewById(R.id.lv_task);
        // Required so that onCreateOptionsMenu is called, which keeps the menu for setMenuItem.
        setHasOptionsMenu(true);
        tvScan = view.findViewById(R.id.tv_bottom_skip);
        tvTaskComp.setTypeface(FontUtil.getInstance().getFont(0));
        rvBottom = view.findViewById(R.id.rv_bottom);
        fvTask = view.findViewById(R.id.fv_task);
        ivScan = view.findViewById(R.id.iv_sig);
        ivBottomRight = view.findViewById(R.id.iv_bottom_right);
        // Listeners are wired before the adapter exists; the row click handler reads the adapter
        // only when a row is tapped.
        uiCallBackHandler();
        FireBaseAnalyticsUtil.getInstance().logCurrScreen(TAG);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters. initScannedTasks fills tasksMap, showTasks builds the adapter from
        // it, and setAdapter adds the layout manager. The swipe listener comes last and goes to
        // both the adapter and the recycler view. Any failure is only logged, which can leave the
        // list half set up.
        try {
            initScannedTasks();
            showTasks();
            setAdapter();
            initRecyclerTouchListener();
            adapter.setTouchListener(touchListener);
            recyclerView.setOnTouchListener(touchListener);
            // Scroll events are also routed to the swipe helper through the scroll listener it
            // supplies.
            recyclerView.addOnScrollListener(touchListener.makeScrollListener());
            // Runs once the list exists, so the bottom bar's opacity and the blocked state reflect
            // tasks without a transporter.
            checkTaskActionable();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Sets the adapter again after showTasks already did, now with the vertical
     * LinearLayoutManager that onPause and onResume use to save and restore the scroll position.
     */
    private void setAdapter() {
        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);
    }

    private void initRecyclerTouchListener() {
        // The callbacks decide, row by row, whether a swipe may select it, and record or undo the
        // selection in the shared CommonUtil state.
        touchListener = new SwipeDismissRecyclerViewTouchListener(getContext(), recyclerView, new SwipeDismissRecyclerViewTouchListener.DismissCallbacks() {

            @Override
            public boolean canDismiss(int position) {
                // The summary header cannot be swiped.
                if (adapter.getTasksList().get(position) instanceof TaskHeader) {
                    return false;
                }
                Task selTask = (Task) adapter.getTasksList().get(position);
                // A task is refused when its acts string is longer than two characters, or when it
                // is not actionable and its type is not 4. Otherwise it must still pass the store
                // check below.
                if ((selTask.getActs() != null && selTask.getActs().length() > 2) || (!selTask.isTaskActionable() && selTask.getType() != 4)) {
                    return false;
                } else {
                    // isTaskDoneInOdSeq is asked about this task's order id and od_seq, with 2 and
                    // false as the further arguments; a false answer blocks the swipe.
                    if (!((new TaskHandlerUpdate().isTaskDoneInOdSeq(getContext(), selTask.getOrderId(), selTask.getOd_seq(), 2,
                            false)))) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public boolean addSelTask(int position) {
                // Records the swiped position with its task id in the shared selection that
                // compSelTasks later reads.
                String key = ((Task) adapter.getTasksList().get(position)).getTaskId();
                CommonUtil.getInstance().addSelTask(position, key);
                return true;
            }

            @Override
            public boolean undoSelTask(int position) {
                // Undoing also clears any barcode or RFID scan of the task, both in memory and in
                // the store.
                undoSelectedTask(position);
                return true;
            }

            @Override
            public void onDismiss(RecyclerView recyclerView, int[] reverseSortedPositions) {
                // Removing from the highest position down keeps the remaining positions valid,
                // which is why the array is walked in the order given.
                for (int pos : reverseSortedPositions) {
                    adapter.remove(pos);
                }
                adapter.notifyDataSetChanged();
                // An empty adapter sends the host on to its next screen.
                if (adapter.getItemCount() == 0) {
                    mListener.goToFragment();
                }
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement OnFragmentInteractionListener; otherwise attaching
            // fails with a ClassCastException naming the context.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so this fragment keeps no reference to the activity after detaching.
        mListener = null;
    }


    /**
     * Wires the bottom complete bar, the scan button and taps on list rows.
     */
    private void uiCallBackHandler() {
        rvBottom.setOnClickListener(v -> {
            // While tasks lack a transporter, completion is blocked and a toast reports how many
            // instead.
            if (isTransporterNotAssigned) {
                showTransporterNotAssignedMessage();
                return;
            }
            ArrayMap<Integer, View> selTaskMap = CommonUtil.getInstance().getSelTaskView();
            // The dialog opens only when at least one row view is selected. The top bar and bottom
            // strip stay hidden until Done or Cancel calls showUI.
            if (selTaskMap != null && !selTaskMap.isEmpty()) {
                hideUI();
                showAllScannedTasksDialog();
            }
        });
        tvScan.setOnClickListener(view -> {
            // Starts another scan for the same task type, with null as its first argument.
            mListener.startTagScan(null, true, scannedTaskType);
            FireBaseAnalyticsUtil.getInstance().logEvent("TasksLocation_Scan", null);
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(recyclerView, (view, position) -> {
            // Tapping the header does nothing; any task row opens its detail screen with request
            // code 3.
            if (adapter.getTasksList().get(position) instanceof TaskHeader) {
                return;
            }
            Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
            intent.putExtra("taskDetail", (Task) adapter.getTasksList().get(position));
            startActivityForResult(intent, 3);
            FireBaseAnalyticsUtil.getInstance().logEvent("TasksLocation_OnClick_Item", null);
        }) {
            // Overridden with an empty body, so requests to stop intercepting touches are ignored
            // by this click listener.
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    private void showTransporterNotAssignedMessage() {
        // The string resource takes the unassigned count as its format argument; for example,
        // three non-actionable tasks fill in 3.
        ToastMessageUtil.showToast(getContext(), getString(R.string
                .transporter_not_assigned_assign_to_continue, unassignedTransporterTasksCount));
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Restores the scroll position saved in onPause, where index -1 means none was saved,
            // and reapplies menu visibility on every resume.
            if (index != -1) {
                llm.scrollToPositionWithOffset(index, top);
            }
            setMenuItem();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Saves the first visible row and its pixel offset below the list's top padding. For
            // example, a row top at 12 with padding 8 gives top 4, so onResume scrolls back to the
            // same spot.
            index = llm.findFirstVisibleItemPosition();
            View firstVisibleItem = recyclerView.getChildAt(0);
            top = (firstVisibleItem == null) ? 0 : (firstVisibleItem.getTop() - recyclerView.getPaddingTop());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter and empties both shared selection maps, so a later screen does not
        // inherit positions that belong to this list.
        if (adapter != null) {
            adapter = null;
        }
        //clear selected task view which has component index
        CommonUtil.getInstance().clearSelTaskView();
        //clear selected task which has task position and task id
        CommonUtil.getInstance().clearSelTask();
    }

    /**
     * Tells the host which screen is current: title "Tasks", screen number 36, no forward or back
     * move, with tasksMap as its data.
     */
    private void setCurrFragmentStatusInActivity() {
        if (mListener != null) {
            FragmentHandler handler = new FragmentHandler();
            handler.setTitle("Tasks");
            handler.setIsBackFragmentMove(false);
            handler.setIsNextFragmentMove(false);
            handler.setData(tasksMap);
            handler.setCurrFragment(this);
            handler.setScrNo(36);
            // Only a back screen argument equal to "1", ignoring case, sets back screen 1 on the
            // handler.
            if (backScr.equalsIgnoreCase(String.valueOf(1))) {
                handler.setBackScrNo(1);
            }
            mListener.onFragmentInteraction(handler);
        }
    }

    /**
     * Called only by containers that still use the deprecated visibility hint. When the page is
     * shown it locks portrait, skipping this if no activity is attached.
     */
    @Deprecated
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

    }

    /**
     * By the time this runs, initScannedTasks has usually filled tasksMap, so the store fallback
     * with a null task id runs only when the map is still empty.
     */
    private void showTasks() {
        try {
            if (tasksMap.size() == 0) {
                tasksMap = new TaskHandlerUpdate().getTasksFromDB(MyApplication.getInstance().getApplicationContext(), null, 0);
            }
            // The adapter gets the application context, the whole map and a flag that is true only
            // for task type 4.
            adapter = new TasksLocationAdapter(
                    MyApplication.getInstance().getApplicationContext(), tasksMap, scannedTaskType == 4);
            // On the first call from onActivityCreated, touchListener is still null; it is set
            // again once the listener exists.
            adapter.setTouchListener(touchListener);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            recyclerView.invalidate();
            // Shows the swipe help toast on first use, then shows the bottom strip, sets the list
            // margin and labels the scan button and bar.
            userHelpNotification();
            rvTaskBottom.setVisibility(View.VISIBLE);
            addBottom(true);
            updateScanBasedUi();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Finds the order's row, updates the header totals for it and removes it. A position of 0, the
     * header, is left alone, and the help toast check runs either way.
     */
    public void updateRemainingUncompTask(String orderId) {
        if (adapter != null) {
            int pos = adapter.getPos(orderId);
            switch (pos) {
                case 0:
                    break;
                default:
                    adapter.updTotTasksCount(pos);
                    adapter.remove(pos);
                    adapter.notifyDataSetChanged();
                    if (adapter.getItemCount() == 0) {
                        mListener.goToFragment();
                    }
                    break;
            }
            userHelpNotification();
        }
    }

    /**
     * Labels the bottom bar from the adapter's getTask result: its own label when it is non-empty,
     * else pickup text for type 2 and drop text for any other type.
     */
    private void updateScanBasedUi() {
        Task task = adapter.getTask();
        tvScan.setVisibility(View.VISIBLE);
        ivScan.setVisibility(View.GONE);
        tvScan.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_qr_code_white), null, null, null);
        tvScan.setText(getString(R.string.scan));
        if (task.getTaskLbl() != null && !task.getTaskLbl().equalsIgnoreCase("")) {
            tvTaskComp.setText(task.getTaskLbl());
        } else {
            if (task.getType() == 2) {
                tvTaskComp.setText(getString(R.string.task_pickup_order));
            } else {
                tvTaskComp.setText(getString(R.string.task_drop_order));
            }
        }
    }


    /**
     * @param taskId is task id
     */
    private void unDoScan(String taskId) {
        // Nulls both scan columns of the task's row in the store, so the barcode and RFID values
        // are gone for later reads.
        ContentValues contentValues = new ContentValues();
        contentValues.putNull("barcodeNo");
        contentValues.putNull("rfidSwipe");
        TaskHandlerUpdate.getTaskHandler().updateTaskDataToDB(getActivity().getApplicationContext(),
                contentValues, taskId);
    }

    /**
     * user help notification
     */
    private void userHelpNotification() {
        // The flag is saved before the toast appears, so the help text shows only the first time
        // these preferences lack it.
        SharedPreferences sharedPref = getContext().getSharedPreferences("config_setting", Context.MODE_PRIVATE);
        boolean isUsrNotify = sharedPref.getBoolean("userHelpNotify", false);
        if (!isUsrNotify) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("userHelpNotify", true);
            editor.apply();
            Toast.makeText(getContext(), "swipe left to right->select task\n swipe right to left ->undo selected task",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * hide top bar
     */
    private void hideUI() {
        // Dims the frame and hides the toolbar and both bars while the completion dialog is open;
        // showUI reverses each of these steps.
        lvTask.setVisibility(View.GONE);
        fvTask.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_gray_84));
        mListener.controlToolBar(false, false, false, false, false);
        rvTaskBottom.setVisibility(View.GONE);
    }

    /**
     * show top bar
     */
    private void showUI() {
        // Reverses hideUI, then reapplies menu visibility through setMenuItem.
        fvTask.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        lvTask.setVisibility(View.VISIBLE);
        rvTaskBottom.setVisibility(View.VISIBLE);
        mListener.controlToolBar(true, false, false, false, false);
        setMenuItem();
    }

    /**
     * show selected task dialog
     */
    private void showAllScannedTasksDialog() {

        // Builds the confirmation dialog that lists each selected task with its scan text and
        // amount, and totals the amounts. Any exception, including a price that does not parse, is
        // logged and the dialog is not shown.
        try {
            Iterator iterator = CommonUtil.getInstance().getSelTaskView().keySet().iterator();
            // taskType and taskLbl end up holding the values of the last selected task and label
            // the Done button. taskType starts at 100, so no type branch matches when nothing is
            // iterated.
            int totOrders = 0, taskType = 100;
            String qrCode = null;
            String tagsScan, taskLbl = "";
            String tagArray[];
            String TotalTaskCount;
            final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .customView(R.layout.popup_task_comp_list, false).build();
            // The dialog can only be closed through Done or Cancel, and both restore the UI hidden
            // by hideUI.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            View dv = dialog.getCustomView();
            if (dv != null) {
                ImageView ivTskType = dv.findViewById(R.id.iv_task_type);
                TextView tvTskLbl = dv.findViewById(R.id.tv_task_type);
                ImageView ivScan = dv.findViewById(R.id.iv_scan);
                TextView tvScan = dv.findViewById(R.id.tv_scan);
                RelativeLayout rvBottom = dv.findViewById(R.id.rv_bottom);
                TextView tvCancel = dialog.getCustomView().findViewById(R.id.tv_back);
                TextView tvDone = dialog.getCustomView().findViewById(R.id.tv_done);
                TextView tvAmt = dv.findViewById(R.id.tv_status);
                TextView tvTotalTask = dv.findViewById(R.id.tv_order_count);
                View view = dv.findViewById(R.id.view_amount);
                LinearLayout taskLayout = dv.findViewById(R.id.rv_task_status);
                float amt = 0;
                tvTskLbl.setTypeface(FontUtil.getInstance().getFont(0));
                tvAmt.setTypeface(FontUtil.getInstance().getFont(0));
                tvTotalTask.setTypeface(FontUtil.getInstance().getFont(0));
                tvScan.setTypeface(FontUtil.getInstance().getFont(0));
                tvCancel.setTypeface(FontUtil.getInstance().getFont(0));
                tvDone.setTypeface(FontUtil.getInstance().getFont(0));
                String scannedTask;
                rvBottom.setVisibility(View.VISIBLE);
                tvTskLbl.setVisibility(View.GONE);
                ivTskType.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_pickup));
                tvTskLbl.setText(getString(R.string.pickup_done));
                tvCancel.setText(getResources().getString(R.string.cancel).toUpperCase());
                tvDone.setOnClickListener(v -> {
                    dialog.dismiss();
                    // Completion runs after dismissing; compSelTasks clears the same selection
                    // this dialog was built from.
                    compSelTasks();
                    showUI();
                    FireBaseAnalyticsUtil.getInstance().logEvent("TasksLocation_Tasks_Complete", null);
                });
                tvCancel.setOnClickListener(view1 -> {
                    dialog.dismiss();
                    showUI();
                    FireBaseAnalyticsUtil.getInstance().logEvent("TasksLocation_Tasks_Complete_Back", null);
                });
                boolean scannedTask1 = false;
                Float tempTaskAmt1;
                Float tempTaskAmt2;


                // Iterates selected positions; each one is cast to Task, which holds because the
                // header cannot be swiped into the selection.
                while (iterator.hasNext()) {
                    Integer key = (Integer) iterator.next();
                    Task task = (Task) adapter.getTasksList().get(key);
                    taskType = task.getType();
                    taskLbl = task.getTaskLbl();
                    // The scan string is split on "/". Only when it has a second part, as "a/b"
                    // gives "b", is that part shown ahead of the items-scanned text and the
                    // dialog's scan header kept.
                    tagsScan = new TaskHandlerUpdate().getTagsScan(getActivity().getApplicationContext(), task);
                    if (tagsScan != null) {
                        tagArray = tagsScan.split("/");
                    } else {
                        tagArray = null;
                    }
                    if (tagArray != null && tagArray.length > 1) {
                        qrCode = tagArray[1];
                        if (!scannedTask1) {
                            scannedTask1 = true;
                        }
                    } else {
                        qrCode = null;
                    }

                    // A task with a barcode shows the order-scanned text, with the item line above
                    // it when a second scan part exists. Without a barcode the text is that second
                    // part or null, and null adds no scan line.
                    if (task.getBarcodeNoScan() != null && !task.getBarcodeNoScan().equalsIgnoreCase("")) {
                        scannedTask = (qrCode == null) ? getContext().getString(R.string.order_scanned) :
                                (qrCode + " " + getContext().getString(R.string.items_scanned)
                                        + "\n" + getContext().getString(R.string.order_scanned));
                    } else {
                        scannedTask = qrCode;
                    }
                    String orderAmt = null;

                    // Only some combinations of user type, order status, od_seq, shipper pay flag
                    // and task type add the actual price to the total and to the row; the numbers
                    // are compared as they stand. For example, user type 4, status 6, shipper pay
                    // 1 and type 2 adds it.
                    if (task.getTaskUserType() == 4) {
                        if (((task.getoSts() == 9) || (task.getoSts() == 6) || ((task.getoSts() == 15) && (task.getOd_seq() == 3))) && (task.getShipperPay() == 1 && task.getType() == 2)) {
                            tempTaskAmt1 = Float.parseFloat(task.getPriceActual());
                            amt += tempTaskAmt1;
                            orderAmt = task.getPriceActual();
                        } else if (((task.getoSts() == 18) || ((task.getoSts() == 12) && (task.getOd_seq() == 2))) && (task.getShipperPay() == 0 && task.getType() == 4)) {
                            tempTaskAmt2 = Float.parseFloat(task.getPriceActual());
                            amt += tempTaskAmt2;
                            orderAmt = task.getPriceActual();
                        }
                    } else if (task.getoSts() == 6) {
                        if (task.getShipperPay() == 1) {
                            tempTaskAmt1 = Float.parseFloat(task.getPriceActual());
                            amt += tempTaskAmt1;
                            orderAmt = task.getPriceActual();
                        }
                    } else if (task.getoSts() == 21) {
                        if (task.getShipperPay() == 0) {
                            tempTaskAmt2 = Float.parseFloat(task.getPriceActual());
                            amt += tempTaskAmt2;
                            orderAmt = task.getPriceActual();
                        }
                    }
                    addTaskStatus(taskLayout, task, scannedTask, orderAmt);
                    totOrders++;
                }
                // When the last task's label is null or empty, type 2 uses the pickup text and
                // type 4 just upper-cases the existing button text; other types leave it
                // unchanged.
                if (taskLbl != null && !taskLbl.equalsIgnoreCase("")) {
                    tvDone.setText(taskLbl);
                } else {
                    if (taskType == 2) {
                        tvDone.setText(getString(R.string.label_task_pickup).toUpperCase());
                    } else if (taskType == 4) {
                        tvDone.setText(tvDone.getText().toString().toUpperCase());
                    }
                }
                if (!scannedTask1) {
                    ivScan.setVisibility(View.GONE);
                    tvScan.setVisibility(View.GONE);
                }
                // A total of zero hides the amount. For example, rows priced 120.5 and 80 show
                // 200.5.
                if (amt != 0) {
                    view.setVisibility(View.VISIBLE);
                    tvAmt.setVisibility(View.VISIBLE);
                    tvAmt.setText(String.valueOf(amt));
                    tvAmt.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_inr_loc_header, 0, 0, 0);
                    tvAmt.setCompoundDrawablePadding(20);
                } else {
                    tvAmt.setVisibility(View.GONE);
                }
                // Counts every selected row, whether or not it added an amount.
                TotalTaskCount = totOrders + " " + getString(R.string.order);
                tvTotalTask.setText(TotalTaskCount);
                tvTotalTask.setVisibility(View.VISIBLE);
                dialog.show();
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }


    /**
     * Appends to the dialog a 1dp divider and then a row 130px high. The row holds the reference
     * number on the left and, on the right, a vertical column with the scan text and the amount
     * when present.
     */
    private void addTaskStatus(LinearLayout taskLayout, Task task, String scannedTask, String orderAmt) {
        View divider = new View(getActivity().getApplicationContext());
        // Density turns dp into pixels; at density 2.0 the divider is 2px high and the left margin
        // is 46px.
        final float scale = getResources().getDisplayMetrics().density;
        int pixels = (int) (1 * scale);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixels));
        divider.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.gray_24));
        taskLayout.addView(divider);

        RelativeLayout taskLayoutInner = new RelativeLayout(getActivity().getApplicationContext());
        LinearLayout.LayoutParams taskLayoutInnerParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 130);
        taskLayoutInnerParam.setMargins(0, 10, 0, 0);
        taskLayoutInner.setLayoutParams(taskLayoutInnerParam);

        TextView tvOrderId = new TextView(getActivity());
        RelativeLayout.LayoutParams tvOrderIdParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvOrderIdParam.addRule(RelativeLayout.START_OF);
        // -1 equals RelativeLayout.TRUE, which switches the vertical centring rule on.
        tvOrderIdParam.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        tvOrderIdParam.setMargins((int) (23 * scale), 0, 0, 0);
        tvOrderId.setText(task.getRefNo());
        tvOrderId.setTypeface(FontUtil.getInstance().getFont(0));
        tvOrderId.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_gray_74));
        tvOrderId.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_15));
        tvOrderId.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_order, 0, 0, 0);
        tvOrderId.setCompoundDrawablePadding(20);
        tvOrderId.setLayoutParams(tvOrderIdParam);
        taskLayoutInner.addView(tvOrderId);


        LinearLayout tvScannedItemsLayout = new LinearLayout(getActivity());
        RelativeLayout.LayoutParams tvScannedItemsLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.
                LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvScannedItemsLayout.setLayoutParams(tvScannedItemsLayoutParam);
        tvScannedItemsLayout.setOrientation(LinearLayout.VERTICAL);
        // These rules are added after setLayoutParams, but they still apply because the view holds
        // this same params object.
        tvScannedItemsLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tvScannedItemsLayoutParam.setMargins(0, 0, (int) (18 * scale), 0);
        tvScannedItemsLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        if (scannedTask != null) {
            TextView tvScannedItems = new TextView(getActivity());
            RelativeLayout.LayoutParams tvScannedItemsParam = new RelativeLayout.LayoutParams(RelativeLayout.
                    LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tvScannedItems.setLayoutParams(tvScannedItemsParam);
            tvScannedItemsParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tvScannedItemsParam.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            tvScannedItems.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_done1, 0);
            tvScannedItems.setCompoundDrawablePadding(20);
            tvScannedItems.setText(scannedTask);
            tvScannedItems.setTypeface(FontUtil.getInstance().getFont(1));
            tvScannedItems.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_gray_74));
            tvScannedItems.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_15));
            tvScannedItemsLayout.addView(tvScannedItems);

        }
        // orderAmt only signals that this task counted toward the total; the text shown is the
        // task's actual price string.
        if (orderAmt != null) {
            addAmount(tvScannedItemsLayout, task.getPriceActual());
        }
        taskLayoutInner.addView(tvScannedItemsLayout);
        taskLayout.addView(taskLayoutInner);

    }

    /**
     * Adds a line under the scan text in the right-hand column, made of the Rs string resource, a
     * space and the price string as given.
     */
    private void addAmount(LinearLayout tvScannedItemsLayout, String priceActual) {
        final float scale;
        scale = getResources().getDisplayMetrics().density;
        TextView tvActualAmt = new TextView(getActivity());
        RelativeLayout.LayoutParams tvAmtLabProps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvAmtLabProps.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        tvAmtLabProps.addRule(RelativeLayout.BELOW, -1);
        tvAmtLabProps.setMargins((int) (23 * scale), 0, 0, 0);
        tvActualAmt.setTypeface(FontUtil.getInstance().getFont(0));
        tvActualAmt.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_gray_74));
        tvActualAmt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_15));
        String price = getResources().getText(R.string.Rs) + " ";
        tvActualAmt.setText(price + priceActual);
        tvActualAmt.setLayoutParams(tvAmtLabProps);
        tvScannedItemsLayout.addView(tvActualAmt);
    }

    /**
     * Dismisses every selected task from the list, marks it completed in the local store,
     * collects its data for a bulk update and queues that update for sync.
     */
    private void compSelTasks() {
        try {
            // selTaskIds maps position to task id, and selTaskMap maps position to row view.
            // Positions are read against the adapter list as it stands at each step.
            ArrayMap<Integer, String> selTaskIds = CommonUtil.getInstance().getSelTaskMap();
            ArrayMap<Integer, View> selTaskMap = CommonUtil.getInstance().getSelTaskView();
            Iterator iterator = selTaskMap.keySet().iterator();
            int pos;
            JSONArray bulkTaskData = new JSONArray();
            while (iterator.hasNext()) {
                Integer key = (Integer) iterator.next();
                // The header totals are reduced for this position before its row is dismissed.
                adapter.updTotTasksCount(key);
                View selView = selTaskMap.get(key);
                Task task = (Task) adapter.getTasksList().get(key);
                // Takes the part before the first "/" of the scan string, unlike the dialog, which
                // shows the part after it.
                String qrCode = getScannedQrOrRFID(task);
                String barcodeNoScan = task.getBarcodeNoScan();
                pos = key;
                // Past position 1, when the selected task has isCustDisplay 1 and the task just
                // above it has 0, the one above is set to 1. For example, selected position 3 with
                // 1 and position 2 with 0 sets position 2 to 1.
                if ((adapter.getTasksList().size() > 2) && (key > 1) && (((Task) adapter.getTasksList().get(pos)).isCustDisplay() == 1) &&
                        ((adapter.getTasksList().get(pos - 1)instanceof  Task)&&(((Task) adapter.getTasksList().get(pos - 1)).isCustDisplay() == 0))) {
                    ((Task) adapter.getTasksList().get(pos - 1)).setIsCustDisplay(1);
                }
                // Asks the swipe helper to dismiss the row, then drops this position from the
                // shared view map through the iterator while iterating.
                touchListener.performDismiss(selView, pos);
                iterator.remove();
                // Only positions that also have a task id are marked done in the store, logged as
                // plain or scanned completion, and added to the bulk payload with the scan values
                // read earlier.
                if (selTaskIds.containsKey(pos)) {
                    updateTaskDataToDB((Task) adapter.getTasksList().get(pos));
                    if (qrCode == null && (barcodeNoScan == null || barcodeNoScan.equalsIgnoreCase(""))) {
                        FireBaseAnalyticsUtil.getInstance().logEvent("TasksScan_Tasks_Complete", null);
                    } else {
                        FireBaseAnalyticsUtil.getInstance().logEvent("TasksScan_Tasks_Scanned_Complete", null);
                    }
                    bulkTaskData = TaskHandlerUpdate.getTaskHandler().getBulkTaskData(getContext(), bulkTaskData, selTaskIds.get(pos), qrCode, barcodeNoScan);
                    selTaskIds.remove(pos);
                }
            }
            // Both shared maps are emptied, and a single bulk request then covers every completed
            // task.
            CommonUtil.getInstance().clearSelTask();
            CommonUtil.getInstance().clearSelTaskView();
            finishBulkTask(bulkTaskData);
            // An empty list sends the host on to its next screen.
            if (adapter.getTasksList().isEmpty()) {
                mListener.goToFragment();
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * @param task is task object
     */
    private void updateTaskDataToDB(Task task) {
        String taskId = task.getTaskId();
        final ContentValues contentValues = new ContentValues();
        // Writes status 4 and the current time in epoch milliseconds to the task's row.
        contentValues.put("status", 4);
        contentValues.put("datetime", new Date().getTime());
        TaskHandlerUpdate.getTaskHandler().updateTaskDataToDB(MyApplication.getInstance().getApplicationContext(),
                contentValues, taskId);
    }

    /**
     * Adds the bulk task update request, with the current location if known, to the sync queue.
     *
     * @param bulkTaskData data of the completed tasks
     */
    private void finishBulkTask(JSONArray bulkTaskData) {
        try {
            // The payload goes under "pl". The current location string is parsed as JSON under
            // "geo" and left out when null. A string that is not valid JSON stops the queueing,
            // which is then only logged.
            String geoLocation = new LocationHandler(getContext()).getCurrentGeoLocation();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pl", bulkTaskData);
            if (geoLocation != null) {
                jsonObject.put("geo", new JSONObject(geoLocation));
            }
            TaskHandlerUpdate.getTaskHandler()
                    .addBulkTaskUpdReqToSyncDB(MyApplication.getInstance().getApplicationContext(), jsonObject);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    private void addBottom(boolean isBottom) {
        FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // With true, the list frame gets a 65px bottom margin; with false it fills its parent with
        // no margins.
        if (isBottom) {
            frameParam.setMargins(0, 0, 0, 65);
        }
        lvTask.setLayoutParams(frameParam);
    }


    /**
     * Keeps the menu and sets the visibility of the action bar icons.
     *
     * @param m  the options menu
     * @param mi the menu inflater
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu m, @NonNull MenuInflater mi) {
        super.onCreateOptionsMenu(m, mi);
        menu = m;
        setMenuItem();
    }

    /**
     *Option menu, to show assign transporter option.
     */
    private void setMenuItem() {
        // The menu is null until onCreateOptionsMenu runs, so an earlier onResume changes nothing.
        // The assign entry is made visible only for franchise users and otherwise keeps its
        // default.
        if (menu != null) {
            menu.findItem(R.id.ic_more).setVisible(false);
            menu.findItem(R.id.refresh).setVisible(false);
            menu.findItem(R.id.ic_scanner).setVisible(false);
            menu.findItem(R.id.ic_search).setVisible(true);
            MenuItem menuAssign = menu.findItem(R.id.menu_assign);

            if (CommonUtil.isFranchise(MyApplication.getInstance().getApplicationContext())) {
                menuAssign.setVisible(true);
            }
        }
    }

    public void searchTask(String query) {
        // One- or two-character queries leave the list as it is, three or more filter the
        // adapter's list, and an empty query restores the full list; each result scrolls to the
        // top.
        if (query.length() >= 3) {
            HashMap filteredList = TaskHandlerUpdate.getTaskHandler().filterTasks(adapter.getTasksList(), query);
            adapter.animateTo((ArrayList) filteredList.get("DsplTasks"));
            recyclerView.scrollToPosition(0);
            FireBaseAnalyticsUtil.getInstance().logEvent("TasksLocation_Filter", null);
        } else if (query.isEmpty()) {
            adapter.animateTo(adapter.getTasksList());
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * undo scanned orders when skip scan operation performed
     */
    public void undoScannedTasks() {
        ArrayList tasksList = adapter.getTasksList();
        if (tasksList != null && !tasksList.isEmpty()) {
            // Starts at 1 to skip the header at position 0. Every later entry is treated as a Task
            // and its scan columns are cleared in the store.
            for (int i = 1; i < tasksList.size(); i++) {
                unDoScan(((Task) tasksList.get(i)).getTaskId());
            }
        }
    }


    /**
     * initialize all scanned tasks
     */
    private void initScannedTasks() {
        // Loads one task per scanned tag and sums small and large items and the weight, then puts
        // a header with these totals at position 0.
        ArrayList tasksList = new ArrayList<Task>();
        int items = 0, weight = 0;
        for (Tag tag : tagList) {
            HashMap tasksMap = new TaskHandlerUpdate().getTasksFromDB(MyApplication.getInstance().getApplicationContext(), tag.getTaskId(), 0);
            ArrayList tempTasksList = (ArrayList) tasksMap.get("DsplTasks");
            Task task;
            if (tempTasksList != null) {
                // Only the first task returned for the tag's task id is used; a tag with no result
                // list adds nothing.
                task = ((Task) tempTasksList.get(0));
                items = items + task.getItemSmall() + task.getItemsLarge();
                // Each weight is parsed as a double and cut to an int before adding, so 2.7 and
                // 3.9 sum to 5, not 6.
                weight += (int) Double.parseDouble(task.getAllWeight());
                tasksList.add(task);
            }
        }
        // add total task object
        TaskHeader header = new TaskHeader();
        // Type 2 counts the tasks as pickups; any other type counts them as drops.
        if (scannedTaskType == 2) {
            header.setTotPickup(tasksList.size());
        } else {
            header.setTotDrop(tasksList.size());
        }
        header.setHeaderId(CommonUtil.getInstance().getUniqueId());
        header.setTotPkg(items);
        header.setTotWeight(weight);
        tasksList.add(0, header);
        // Stored under "DsplTasks", the key that store results also use, so showTasks skips its
        // reload.
        tasksMap.put("DsplTasks", tasksList);
    }


    /**
     * update card status and tags scan
     *
     * @param tagList it has taskId and qrCode. This tag is a mix of qrCode and taskId.
     */
    public void updateScannedTask(List<Tag> tagList) {
        ArrayList tasksList = adapter.getTasksList();
        for (Tag tag : tagList) {
            // Tags starting with "O-" are barcode scans. They mark every listed task with the same
            // task id, and when none matches, the task is loaded and appended. Other tags are
            // stored as RFID swipes on matching tasks and are never appended.
            if (tag.getTagScanned().startsWith("O-")) {
                boolean taskAdded = false;
                for (Object object : tasksList) {
                    if (object instanceof Task) {
                        Task task = (Task) object;
                        if (task.getTaskId().equalsIgnoreCase(tag.getTaskId())) {
                            task.setBarcodeNoScan(tag.getTagScanned());
                            taskAdded = true;
                        }
                    }
                }
                if (!taskAdded) {
                    updateScannedTask(tag);
                }
            } else {
                for (Object object : tasksList) {
                    if (object instanceof Task) {
                        Task task = (Task) object;
                        if (task.getTaskId().equalsIgnoreCase(tag.getTaskId())) {
                            task.setRfIdSwipe(tag.getTagScanned());
                        }
                    }
                }
            }
        }
        // After scan data changes, actionability is checked again and the list is redrawn. The
        // list then scrolls to its last row, where appended tasks go.
        checkTaskActionable();
        adapter.notifyDataSetChanged();
        int totalScannedTasks = adapter.getTasksList().size();
        if (totalScannedTasks > 0) {
            recyclerView.smoothScrollToPosition(totalScannedTasks - 1);
        }
        updateScanBasedUi();
    }

    /**
     *Checks task whether transporter has assigned or not, if not then disable the completion of task.
     */
    private void checkTaskActionable() {
        // Counts non-actionable tasks and skips the header. For example, two such tasks make the
        // bottom bar 40% opaque and the toast report 2.
        int count = 0;
        for (Object object : adapter.getTasksList()) {
            if (object instanceof Task) {
                Task task = (Task) object;
                if (!task.isTaskActionable()) {
                    isTransporterNotAssigned = true;
                    count++;
                }
            }
        }
        unassignedTransporterTasksCount = count;
        if (isTransporterNotAssigned) {
            rvBottom.setAlpha((float) 0.4);
        } else {
            rvBottom.setAlpha((float) 1.0);
        }


    }

    /**
     * @param tag is a mix of task id and qrCode
     */
    private void updateScannedTask(Tag tag) {
        // Appends the loaded task at the end and adds its items and int-truncated weight to the
        // header's totals; position 0 must hold the header.
        HashMap tasksMap = new TaskHandlerUpdate().getTasksFromDB(MyApplication.getInstance().getApplicationContext(),
                tag.getTaskId(), 0);
        ArrayList tempTasksList = (ArrayList) tasksMap.get("DsplTasks");
        if (tempTasksList != null) {
            Task task = ((Task) tempTasksList.get(0));
            ArrayList tasksList = adapter.getTasksList();
            if (tasksList != null) {
                TaskHeader header = (TaskHeader) tasksList.get(0);
                header.setTotPkg(header.getTotPkg() + task.getItemSmall() + task.getItemsLarge());
                header.setTotWeight(header.getTotWeight() + (int) Double.parseDouble(task.getAllWeight()));
                tasksList.add(task);
            }
        }

    }

    /**
     * @param task is task object
     * @return specific tag scan result
     */
    private String getScannedQrOrRFID(Task task) {
        String tagsScan = new TaskHandlerUpdate().getTagsScan(MyApplication.getInstance().getApplicationContext(), task);
        if (tagsScan != null) {
            String[] tagArray = tagsScan.split("/");
            // For a scan string "a/b" this returns "a"; a string without "/" comes back whole.
            return tagArray[0];
        }
        return null;
    }

    /**
     * To undo the selected task using swipe.
     *
     * @param pos position of the task in the list
     */
    private void undoSelectedTask(int pos) {
        // Removes the position from the shared selection first. Scan values are cleared only when
        // the task has a non-empty barcode or RFID value, both in memory and in the store.
        CommonUtil.getInstance().undoSelTask(pos);
        Task task = (Task) adapter.getTasksList().get(pos);
        if ((task.getBarcodeNoScan() != null && !task.getBarcodeNoScan().equalsIgnoreCase("")) ||
                (task.getRfIdSwipe() != null && !task.getRfIdSwipe().equalsIgnoreCase(""))) {
            task.setBarcodeNoScan(null);
            task.setRfIdSwipe(null);
            unDoScan(task.getTaskId());
        }
    }

    /**
     * Called when the assign transporter menu option is clicked, to assign a transporter
     * to the selected tasks.
     */
    public void onAssignTransporterOptionClicked() {
        // When offline, only a toast is shown. Otherwise the dialog reports the chosen transporter
        // back through onAssign.
        if (!NetworkUtil.isConnected(getContext())) {
            ToastMessageUtil.showToast(getContext(), getString(R.string.internet_not_avail_msg));
            return;
        }
        AssignTransporterDialog dialog = new AssignTransporterDialog();
        dialog.show(this, recyclerView);

    }

    @Override
    public void onAssign(@NotNull String transporterId) {
        TaskAssignmentService assignmentService = new TaskAssignmentService(this);
        // Collects the selected tasks by position from the shared view map without changing the
        // selection. The service then reports progress, completion or errors through the listener
        // methods below.
        Iterator iterator = CommonUtil.getInstance().getSelTaskView().keySet().iterator();
        List tasks = new ArrayList<Task>();
        while (iterator.hasNext()) {
            Integer key = (Integer) iterator.next();
            tasks.add((Task) adapter.getTasksList().get(key));

        }
        assignmentService.startProcessing(tasks, transporterId);
    }

    @Override
    public void onUpdate(@NotNull String s) {
        // The first progress message creates the loading dialog with the recycler view as its
        // anchor; later messages update the text of that same dialog.
        if (loadingDialog == null) {
            {
                loadingDialog = new LoadingDialog();
                loadingDialog.initialize(recyclerView, s);
            }
        } else {
            loadingDialog.onUpdate(s);
        }
        loadingDialog.show();
    }

    @Override
    public void onFinished() {
        // After a full assignment, the selection is cleared and the host moves on to its next
        // screen.
        loadingDialog.dismiss();
        CommonUtil.getInstance().clearSelTask();
        CommonUtil.getInstance().clearSelTaskView();
        mListener.goToFragment();

    }

    @Override
    public void onPartialError(@NotNull TaskAssignmentErrorModel errorModel) {
        // Clears the selection and passes the error model to the host as screen 37 with a forward
        // move, if a host is attached.
        loadingDialog.dismiss();
        CommonUtil.getInstance().clearSelTask();
        CommonUtil.getInstance().clearSelTaskView();
        Logger.getInstance().error(TAG, "onPartialError()");
        if (mListener != null) {
            FragmentHandler handler = new FragmentHandler();
            handler.setTitle("");
            handler.setIsBackFragmentMove(false);
            handler.setIsNextFragmentMove(true);
            handler.setData(errorModel);
            handler.setCurrFragment(this);
            handler.setScrNo(37);
            mListener.onFragmentInteraction(handler);
        }
    }

    @Override
    public void onNetworkError(String message) {
        // Unlike the other two outcomes, the selection is kept; the dialog closes and the message
        // is shown as a toast.
        loadingDialog.dismiss();
        ToastMessageUtil.showToast(getContext(), message);
    }

}
