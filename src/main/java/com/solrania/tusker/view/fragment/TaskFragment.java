/*
 * Shows one stop of a delivery route and lets the user act on it. The fragment reads a map of
 * tasks from its arguments, from updateTask, or from the database when asked, and takes the
 * "DsplTasks" list from that map. It picks one Task to stand for the stop and fills the location,
 * order, weight, item, instruction and lock views, either from that task alone or totalled over
 * every task. The bottom button's label decides whether a click accepts the tasks or opens the
 * detail screen. Other clicks go through the host activity's OnFragmentInteractionListener, start
 * Google Maps, open the dialer, or open overlay panels whose results are queued in a sync database
 * through TaskHandlerUpdate. The taskMap, taskList and task fields are shared by every handler and
 * menu action and must be filled by displayTask before they are used.
 */
package com.solrania.tusker.view.fragment;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.ConfigurationHandler;
import com.solrania.tusker.controller.FragmentController;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.controller.LocationHandler;
import com.solrania.tusker.controller.TaskHandlerUpdate;
import com.solrania.tusker.controller.TaskInteractionController;
import com.solrania.tusker.model.request.PickupNotRdyReq;
import com.solrania.tusker.model.response.TrackingResponse;
import com.solrania.tusker.model.view.Tag;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.model.view.TaskHeader;
import com.solrania.tusker.services.FloatingFaceBubbleService;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.DisplayUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NotificationUtility;
import com.solrania.tusker.view.OnFragmentInteractionListener;
import com.solrania.tusker.view.activity.TaskDetailActivity;
import com.solrania.tusker.view.androidhandler.TrackingHandler;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;

/**
 * Also acts as a TimePickerDialog listener, although the manual-time picker in the
 * pickup-not-ready panel gets its own listener.
 */
public class TaskFragment extends Fragment implements TimePickerDialog.OnTimeSetListener {
    private static final String TAG = "TaskFragment";
    private static final String TITLE = "title";
    private static final String DATA = "data";
    /**
     * Views looked up once in initUi; initFont and the click handlers expect them to be non-null.
     */
    private TextView tvLoc, tvTaskDuration, tvDist, tvTime, tvLocName, tvLocAdd, tvInst, tvTaskComp, tvLocCity, flShowTasks,
            tvOrder, tvOrderNo, tvOrderMore, tvOneOrder, tvItems, tvWeights, tvFstLbl, tvFstVal, tvHeader, tvScndLbl, tvThirdLbl,
            tvFourthLbl, tvFifthLbl, tvOk, tvScndVal;
    /**
     * Text views of the call panel, which openCallLayout opens and ivCancelCall closes.
     */
    private TextView tvScndLblCall, tvFstLblCall, tvFstValCall, tvScndValCall;
    /**
     * The Start icons mark the rows of the pickup-not-ready panel, and the End icons show the tick
     * on the selected row.
     */
    private ImageView ivTaskPause, ivTaskType, ivTime, ivDist, ivCallHelp, ivCancel, ivFstStart, ivFstEnd, ivScndStart, ivOrderMore,
            ivScndEnd, ivThirdStart, ivThirdEnd, ivFourthStart, ivFourthEnd, ivFifthEnd;
    private ImageView ivCancelCall;
    private FloatingActionButton fabMapNav;
    private LinearLayout callLayout, callLayoutNew;
    private LinearLayout rvTaskBottom;
    /**
     * rvFst to rvFourth are the four choice rows of the pickup-not-ready panel, and rvFstCall and
     * rvScndCall are the two number rows of the call panel.
     */
    private RelativeLayout rvOrders, flTaskComp, rvFst, rvScnd, rvThird, rvFourth, rvFstCall, rvScndCall, rvInst;
    private FrameLayout fvTask;
    private ScrollView sv;
    /**
     * Obtained again on each onStart and stopped in onDestroy. updateTrackingSts is the entry
     * point that fills the distance and time views.
     */
    TrackingHandler trackingHandler;
    /**
     * Raw list from taskMap under "DsplTasks". It holds Task entries, and gotoDetail may insert a
     * TaskHeader at index 0, so loops check instanceof before casting.
     */
    private ArrayList taskList;
    private Menu menu;
    private View vw, viewInst;
    private String title;
    private String data;

    /**
     * Shared map of the stop's data. Only its "DsplTasks" entry is read here, and an empty map
     * means there is no task to show.
     */
    private HashMap taskMap;
    /**
     * The task the screen shows. It is index 1 of taskList when the list has more than one entry
     * and index 0 otherwise, and it is null when taskMap is empty.
     */
    private Task task;
    /**
     * Counts onResume calls, so only the first resume skips mListener.goToFragment.
     */
    private int fstLoad = 0;
    private OnFragmentInteractionListener mListener;
    /**
     * Current time used to seed the manual pickup time picker.
     */
    private Calendar calendar;
    private TimePickerDialog timePickerDialog;

    public TaskFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment TaskFragment.
     */
    public static TaskFragment newInstance(String title, HashMap data) {
        // The map is stored as a Serializable argument, so the system can rebuild the fragment
        // after recreation with the same title and data.
        TaskFragment fragment = new TaskFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putSerializable(DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, title and taskMap stay null until updateTask supplies a map.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
            taskMap = (HashMap) getArguments().getSerializable(DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Screen number 1 reports this screen to the host with no data attached. Screen 0 is the
        // only number that carries taskMap.
        sendCurrFragmentStatusToActivity(false, 1);
        // Locks this screen to portrait while it is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_task_new, container, false);
        // initUi must run first, because initFont and initHandler read the view fields it assigns.
        initUi(view);
        initFont();
        initHandler();
        setHasOptionsMenu(true);
        // mListener is already set here because onAttach runs before onCreateView.
        mListener.controlToolBar(true, false, true, true, true);
        FireBaseAnalyticsUtil.getInstance().logCurrScreen(getClass().getName());
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails early with a clear message if the host activity does not implement the
            // listener, since most handlers call it directly.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the detached activity is not held. sendCurrFragmentStatusToActivity checks
        // for null and then sends nothing.
        mListener = null;
    }

    /**
     * Used to send status To Main Activity
     *
     * @param isNextFragment boolean is it for next fragment or back fragment
     * @param scr            int for current screen value
     */
    private void sendCurrFragmentStatusToActivity(boolean isNextFragment, int scr) {
        // Builds a FragmentHandler that tells the host which screen to show. Only screen 0 sends
        // taskMap and sets back screen 1. For example, gotoDetail with three tasks sends screen 0
        // with the map, while the "show tasks" button sends screen 23 with no data.
        if (mListener != null) {
            FragmentHandler fragmentHandler = new FragmentHandler();
            fragmentHandler.setTitle(title);
            fragmentHandler.setIsBackFragmentMove(false);
            fragmentHandler.setIsNextFragmentMove(isNextFragment);
            if (scr == 0) {
                fragmentHandler.setData(taskMap);
                fragmentHandler.setBackScrNo(1);
            } else {
                fragmentHandler.setData(null);
            }
            // The host receives this fragment instance along with the screen number.
            fragmentHandler.setCurrFragment(this);
            fragmentHandler.setScrNo(scr);
            mListener.onFragmentInteraction(fragmentHandler);
        }
    }

    /***
     *
     * Initialize ui and object
     */
    private void initUi(View v) {
        tvLoc = v.findViewById(R.id.tv_name);
        tvTaskDuration = v.findViewById(R.id.tv_task_duration);
        ivTaskType = v.findViewById(R.id.iv_task_type);
        tvDist = v.findViewById(R.id.tv_dist);
        tvTime = v.findViewById(R.id.tv_time);
        ivDist = v.findViewById(R.id.iv_dist);
        ivTime = v.findViewById(R.id.iv_time);
        // Distance and time icons stay hidden until updateTrackingSts receives a separation to
        // show.
        ivDist.setVisibility(View.GONE);
        ivTime.setVisibility(View.GONE);
        tvLocName = v.findViewById(R.id.tv_loc_name);
        tvLocAdd = v.findViewById(R.id.tv_loc_add);
        ivTaskPause = v.findViewById(R.id.iv_task_pause);
        tvInst = v.findViewById(R.id.tv_inst);
        tvTaskComp = v.findViewById(R.id.tv_bottom);
        tvLocCity = v.findViewById(R.id.tv_city);
        flTaskComp = v.findViewById(R.id.rv_bottom);
        flShowTasks = v.findViewById(R.id.tv_show_tasks);
        sv = v.findViewById(R.id.sv);
        tvOrder = v.findViewById(R.id.tv_order_lbl);
        tvOrderNo = v.findViewById(R.id.tv_order_no);
        tvOrderMore = v.findViewById(R.id.tv_order_more_lbl);
        tvOneOrder = v.findViewById(R.id.tv_one_order);
        ivOrderMore = v.findViewById(R.id.iv_order_more);
        tvItems = v.findViewById(R.id.tv_items);
        tvWeights = v.findViewById(R.id.tv_weights);
        rvOrders = v.findViewById(R.id.rv_orders);
        ivCallHelp = v.findViewById(R.id.iv_call_help);
        callLayout = v.findViewById(R.id.call_layout);
        fvTask = v.findViewById(R.id.fv_task);
        fabMapNav = v.findViewById(R.id.fab_map_nav);
        tvHeader = v.findViewById(R.id.tv_header);
        tvFstLbl = v.findViewById(R.id.tv_fst_lbl);
        tvScndLbl = v.findViewById(R.id.tv_scnd_lbl);
        tvThirdLbl = v.findViewById(R.id.tv_third_lbl);
        tvFourthLbl = v.findViewById(R.id.tv_fourth_lbl);
        tvFifthLbl = v.findViewById(R.id.tv_fifth_lbl);
        tvFstVal = v.findViewById(R.id.tv_fst_val);
        tvScndVal = v.findViewById(R.id.tv_scnd_val);
        tvOk = v.findViewById(R.id.tv_ok);
        ivFstStart = v.findViewById(R.id.iv_fst_start);
        ivFstEnd = v.findViewById(R.id.iv_fst_end);
        ivScndStart = v.findViewById(R.id.iv_scnd_start);
        ivScndEnd = v.findViewById(R.id.iv_scnd_end);
        ivThirdStart = v.findViewById(R.id.iv_third_start);
        ivThirdEnd = v.findViewById(R.id.iv_third_end);
        ivFourthStart = v.findViewById(R.id.iv_fourth_start);
        ivFourthEnd = v.findViewById(R.id.iv_fourth_end);
        ivFifthEnd = v.findViewById(R.id.iv_fifth_end);
        ivCancel = v.findViewById(R.id.iv_cancel);
        vw = v.findViewById(R.id.vw);
        View vwThird = v.findViewById(R.id.vw_third);
        View vwFourth = v.findViewById(R.id.vw_fourth);
        View vwFifth = v.findViewById(R.id.vw_fifth);
        rvFst = v.findViewById(R.id.rv_fst);
        rvScnd = v.findViewById(R.id.rv_scnd);
        rvThird = v.findViewById(R.id.rv_third);
        rvFourth = v.findViewById(R.id.rv_fourth);
        // These dividers and the third and fourth rows are forced visible, whatever the layout
        // sets.
        vw.setVisibility(View.VISIBLE);
        vwThird.setVisibility(View.VISIBLE);
        vwFourth.setVisibility(View.VISIBLE);
        vwFifth.setVisibility(View.VISIBLE);
        rvThird.setVisibility(View.VISIBLE);
        rvFourth.setVisibility(View.VISIBLE);
        rvInst = v.findViewById(R.id.rv_inst);
        viewInst = v.findViewById(R.id.view_inst);
        callLayoutNew = v.findViewById(R.id.call_layout_new);
        tvFstLblCall = v.findViewById(R.id.tv_fst_lbl_call);
        tvScndLblCall = v.findViewById(R.id.tv_scnd_lbl_call);
        tvFstValCall = v.findViewById(R.id.tv_fst_val_call);
        tvScndValCall = v.findViewById(R.id.tv_scnd_val_call);
        ivCancelCall = v.findViewById(R.id.iv_cancel_call);
        rvFstCall = v.findViewById(R.id.rv_fst_call);
        rvScndCall = v.findViewById(R.id.rv_scnd_call);
        rvTaskBottom = v.findViewById(R.id.rv_task_bottom);
    }

    /***
     *
     * Initialize font of ui
     */
    private void initFont() {
        // FontUtil indexes 0, 1 and 3 pick the typefaces. Each view keeps the index given here.
        tvLoc.setTypeface(FontUtil.getInstance().getFont(0));
        tvTaskDuration.setTypeface(FontUtil.getInstance().getFont(0));
        tvDist.setTypeface(FontUtil.getInstance().getFont(0));
        tvTime.setTypeface(FontUtil.getInstance().getFont(0));
        tvLocName.setTypeface(FontUtil.getInstance().getFont(1));
        tvLocAdd.setTypeface(FontUtil.getInstance().getFont(1));
        tvInst.setTypeface(FontUtil.getInstance().getFont(0));
        tvTaskComp.setTypeface(FontUtil.getInstance().getFont(0));
        tvLocCity.setTypeface(FontUtil.getInstance().getFont(1));
        tvOrder.setTypeface(FontUtil.getInstance().getFont(0));
        tvOrderNo.setTypeface(FontUtil.getInstance().getFont(0));
        tvOrderMore.setTypeface(FontUtil.getInstance().getFont(1));
        tvOneOrder.setTypeface(FontUtil.getInstance().getFont(3));
        tvItems.setTypeface(FontUtil.getInstance().getFont(0));
        tvWeights.setTypeface(FontUtil.getInstance().getFont(0));
        tvFstLbl.setTypeface(FontUtil.getInstance().getFont(0));
        tvFstVal.setTypeface(FontUtil.getInstance().getFont(0));
        tvScndVal.setTypeface(FontUtil.getInstance().getFont(0));
        tvScndLbl.setTypeface(FontUtil.getInstance().getFont(0));
        tvHeader.setTypeface(FontUtil.getInstance().getFont(0));
        tvThirdLbl.setTypeface(FontUtil.getInstance().getFont(0));
        tvFourthLbl.setTypeface(FontUtil.getInstance().getFont(0));
        tvFifthLbl.setTypeface(FontUtil.getInstance().getFont(0));
        tvOk.setTypeface(FontUtil.getInstance().getFont(0));
        tvFstLblCall.setTypeface(FontUtil.getInstance().getFont(0));
        tvFstValCall.setTypeface(FontUtil.getInstance().getFont(0));
        tvScndValCall.setTypeface(FontUtil.getInstance().getFont(0));
        tvScndLblCall.setTypeface(FontUtil.getInstance().getFont(0));
        flShowTasks.setTypeface(FontUtil.getInstance().getFont(1));
    }

    /***
     *
     * Initialize ui handler
     */
    private void initHandler() {
        // The action is chosen by the button's current text. If it contains the accept string set
        // by displayTask or showMultiOrderList, the tasks are accepted. Otherwise the detail flow
        // opens. An empty taskList makes the click do nothing.
        flTaskComp.setOnClickListener(view -> {
            if (!taskList.isEmpty()) {
                if (tvTaskComp.getText().toString().contains(getString(R.string.menu_accept_task))) {
                    taskAccept();
                    FireBaseAnalyticsUtil.getInstance().logEvent("Task_Accept", null);
                } else {
                    gotoDetail();
                    FireBaseAnalyticsUtil.getInstance().logEvent("Task_Pickup_Order", null);
                }
            }
        });

        // KitKat alone gets a mipmap background for the "show tasks" button.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            flShowTasks.setBackground(ContextCompat.getDrawable(getContext(), R.mipmap.btn_l));
        }

        // Screen 23 is requested as a forward move with no data.
        flShowTasks.setOnClickListener(view -> {
            sendCurrFragmentStatusToActivity(true, 23);
            FireBaseAnalyticsUtil.getInstance().logEvent("Task_Show_Me_All_Tasks", null);
        });

        // The orders row opens details only when the stop is not waiting for acceptance.
        rvOrders.setOnClickListener(view -> {
            if (!taskList.isEmpty() && !tvTaskComp.getText().toString().contains(getString(R.string.menu_accept_task))) {
                gotoDetail();
                FireBaseAnalyticsUtil.getInstance().logEvent("Task_Order_Ref_No", null);
            }
        });

        // Opens the call panel with the current task's main and alternate numbers.
        ivCallHelp.setOnClickListener(view -> openCallLayout(task.getPhNo(), task.getAltPhNo()));

        fabMapNav.setOnClickListener(v -> {
            String latitude = String.valueOf(task.getLat());
            String longitude = String.valueOf(task.getLongitude());
            String url = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude + " (" + task.getName() + ")";
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            // Names the Google Maps activity explicitly, so the URL opens in that app and not in a
            // chooser.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            startActivityForResult(intent, 2);
            // Maps has already been launched by this point. On API 23 and above without overlay
            // permission, the settings screen opens and the return skips the bubble service and
            // the analytics event.
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(getActivity())) {
                    Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getActivity().getPackageName()));
                    startActivityForResult(myIntent, 1234);
                    return;
                }
            }
            // Starts the floating bubble service once overlay drawing is allowed or not needed.
            Intent svcIntent = new Intent(getActivity(), FloatingFaceBubbleService.class);
            getActivity().startService(svcIntent);
            Bundle bundle = new Bundle();
            bundle.putString("latitude", latitude);
            bundle.putString("longitude", longitude);
            bundle.putString("name", task.getName());
            FireBaseAnalyticsUtil.getInstance().logEvent("Task_Google_Map", bundle);
        });

        rvFstCall.setOnClickListener(view -> {
            // Dials the number exactly as it is shown in the call panel's first row.
            makeCall(tvFstValCall.getText().toString());
            FireBaseAnalyticsUtil.getInstance().logEvent("Task_Location_Call", null);
        });

        rvScndCall.setOnClickListener(view -> {
            makeCall(tvScndValCall.getText().toString());
            FireBaseAnalyticsUtil.getInstance().logEvent("Task_Location_Call", null);
        });

        // Undoes openCallLayout by restoring the map button, scroll view, background, toolbar,
        // menu and bottom bar.
        ivCancelCall.setOnClickListener(view -> {
            fabMapNav.setVisibility(View.VISIBLE);
            callLayoutNew.setVisibility(View.GONE);
            sv.setVisibility(View.VISIBLE);
            fvTask.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.transparent));
            mListener.controlToolBar(true, false, false, false, true);
            showMenuGroup();
            rvTaskBottom.setVisibility(View.VISIBLE);
            FireBaseAnalyticsUtil.getInstance().logEvent("Task_Location_Call_Cancel", null);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the current taskMap without reading the database.
        displayTask(false);
        // Every resume after the first one also asks the host to move to another fragment.
        if (fstLoad != 0) {
            mListener.goToFragment();
        }
        fstLoad++;
        // Menu items depend on task.getoSts(), so they are refreshed after displayTask may have
        // changed task.
        showMenuGroup();
    }

    /***
     *
     * @param isAPICall - either tracking api call or update the complete task list
     */
    private void displayTask(boolean isAPICall) {
        // The "show tasks" button is only hidden when feature "task.locs" is off. This method
        // never makes it visible again.
        if (!new ConfigurationHandler(getContext()).isFeatureEnable("task.locs")) {
            flShowTasks.setVisibility(View.GONE);
        }
        Context context = getActivity().getApplicationContext();
        // Reloads the map from the database key "locTasks_" plus the current task id. This
        // requires task to be non-null; the callers in this class pass false.
        if (isAPICall) {
            taskMap = TaskHandlerUpdate.getTaskHandler()
                    .getTasksFromDB(context, "locTasks_" + task.getTaskId(), 0);
        }

        // With several entries the task at index 1 stands for the stop, and with one entry the
        // task at index 0 does. An empty map clears task, and then none of the views below change.
        if (taskMap.size() != 0) {
            taskList = (ArrayList) taskMap.get("DsplTasks");
            if (taskList.size() > 1) {
                task = (Task) taskList.get(1);
            } else {
                task = (Task) taskList.get(0);
            }
        } else {
            task = null;
        }

        if (task != null) {
            // Type 2 is shown with the pickup icon, and every other type is shown with the drop
            // icon.
            if (task.getType() == 2) {
                ivTaskType.setImageDrawable(ContextCompat.
                        getDrawable(getActivity().getApplicationContext(), R.mipmap.ic_pickup_big));
                // A single pickup shows its own reference number, duration and instructions.
                // Several pickups are totalled by showMultiOrderList.
                if (taskList.size() == 1) {
                    // The accept label appears only when feature "task.intr" is on, the order
                    // status is 6 and the interaction type is not yet 17, the value taskAccept
                    // writes.
                    if (new ConfigurationHandler(getContext()).isFeatureEnable("task.intr") && task.getoSts() == 6
                            && task.getIntrectionType() != 17) {
                        String strTask = getString(R.string.menu_accept_task);
                        tvTaskComp.setText(strTask);
                    } else {
                        String strTask;
                        // A custom task label replaces the default text, and the reference number
                        // is appended in both cases. Example: label "Collect" and ref "A12" give
                        // "Collect A12".
                        if (task.getTaskLbl() != null && !task.getTaskLbl().equalsIgnoreCase("")) {
                            strTask = task.getTaskLbl() + " " + task.getRefNo();
                        } else {
                            strTask = getString(R.string.task_pickup_order) + " " + task.getRefNo();
                        }
                        tvTaskComp.setText(strTask);
                    }
                    tvOneOrder.setText(" " + task.getRefNo());
                    tvOneOrder.setVisibility(View.VISIBLE);
                    tvOrderNo.setVisibility(View.GONE);
                    ivOrderMore.setVisibility(View.GONE);

                    // Shows the start and end of the task's time window, from getActTime(task,
                    // true) and getActTime(task, false), as "start - end".
                    String taskDuration = TaskHandlerUpdate.getTaskHandler().getActTime(task, true) + " "
                            + "- " + TaskHandlerUpdate.getTaskHandler().getActTime(task, false);
                    tvTaskDuration.setText(taskDuration);
                    StringBuilder txtInst = new StringBuilder();
                    // With one entry, index 0 is the same task as task.
                    addInstruction((Task) taskList.get(0), txtInst);
                    // The instruction row is only changed when some text exists. Otherwise it
                    // keeps its earlier visibility and text.
                    if (txtInst.length() > 0) {
                        tvInst.setText(txtInst.toString());
                        rvInst.setVisibility(View.VISIBLE);
                        viewInst.setVisibility(View.GONE);
                    }

                    // change task Intr Sts locally
                    new TaskInteractionController().updateTaskInteraction(getContext(), task);

                    Log.e("task l", task.getTaskId() + ", " + task.isTaskActionable());
                    // The lock icon is shown only for a task that cannot be acted on yet.
                    if (task.isTaskActionable()) {
                        ivTaskPause.setVisibility(View.GONE);
                    } else {
                        ivTaskPause.setVisibility(View.VISIBLE);
                    }
                } else {
                    String strTask;
                    if (task.getTaskLbl() != null && !task.getTaskLbl().equalsIgnoreCase("")) {
                        strTask = task.getTaskLbl();
                    } else {
                        strTask = getString(R.string.task_pickup_orders);
                    }
                    tvTaskComp.setText(strTask);
                    showMultiOrderList();
                }
            } else {
                // Drop tasks follow the same layout as pickups, but they never show the accept
                // label.
                ivTaskType.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.ic_drop_big));
                if (taskList.size() == 1) {
                    String strTask;
                    if (task.getTaskLbl() != null && !task.getTaskLbl().equalsIgnoreCase("")) {
                        strTask = task.getTaskLbl() + " " + task.getRefNo();
                    } else {
                        strTask = getString(R.string.task_drop_order) + " " + task.getRefNo();
                    }

                    tvTaskComp.setText(strTask);
                    tvOneOrder.setText(" " + task.getRefNo());
                    tvOneOrder.setVisibility(View.VISIBLE);
                    tvOrderNo.setVisibility(View.GONE);
                    ivOrderMore.setVisibility(View.GONE);

                    String taskDuration = TaskHandlerUpdate.getTaskHandler().getActTime(task, true) + " "
                            + "- " + TaskHandlerUpdate.getTaskHandler().getActTime(task, false);
                    tvTaskDuration.setText(taskDuration);
                    StringBuilder txtInst = new StringBuilder();
                    addInstruction((Task) taskList.get(0), txtInst);
                    if (txtInst.length() > 0) {
                        tvInst.setText(txtInst.toString());
                        rvInst.setVisibility(View.VISIBLE);
                        viewInst.setVisibility(View.GONE);
                    }

                    if (task.isTaskActionable()) {
                        ivTaskPause.setVisibility(View.GONE);
                    } else {
                        ivTaskPause.setVisibility(View.VISIBLE);
                    }
                } else {
                    String strTask;
                    if (task.getTaskLbl() != null && !task.getTaskLbl().equalsIgnoreCase("")) {
                        strTask = task.getTaskLbl();
                    } else {
                        strTask = getString(R.string.task_drop_orders);
                    }
                    tvTaskComp.setText(strTask);
                    showMultiOrderList();
                }
            }
            tvLoc.setText(task.getLocality());
            tvLocCity.setText(task.getCity());
            tvLocName.setText(task.getName());
            String address = task.getAddressLine1() + ", " + task.getPin();
            tvLocAdd.setText(CommonUtil.getInstance().toFirstLtrUprCase(address));
            // Weight and item counts for several tasks are totalled in showMultiOrderList, so here
            // they are set only for a single task.
            if (taskList.size() == 1) {
                try {
                    // Weights of 1 or less use the bare unit symbol and larger ones add "s", both
                    // in upper case. Example: "2.5" with "kg" gives "2.5 KGS", and "1" gives "1
                    // KG". Any parse or null error is logged and leaves the weight view unchanged.
                    String weight = Double.parseDouble(task.getAllWeight()) <= 1 ? task.getWeightUnit().getSymbol().toUpperCase()
                            : (task.getWeightUnit().getSymbol() + "s").toUpperCase();
                    weight = task.getAllWeight() + " " + weight;
                    tvWeights.setText(weight);
                } catch (Exception e) {
                    Logger.getInstance().error(TAG, e);
                }

                // Large and small items are added together, and a total of 1 or less uses the
                // singular string. Example: 2 large and 1 small give "3 " followed by the plural
                // items string.
                String strKg = task.getItemsLarge() + task.getItemSmall() <= 1 ? getString(R.string.itemStr)
                        : getString(R.string.itemsStr);
                strKg = String.valueOf(task.getItemsLarge() + task.getItemSmall()) + " " + strKg;
                tvItems.setText(strKg);
            }

            // task is non-null on this path, so the call returns at once. displayTask only reaches
            // it after setting a task, so the two never loop.
            sendTrackingReqToServer();
            // Notifications are cleared only while the app is in the foreground.
            if (!DisplayUtil.getInstance().isAppIsInBackground(getContext())) {
                new NotificationUtility().clearAllNotification(getActivity());
            }
        }
    }

    /**
     * Parses task.getInst() as a JSON array of strings and appends them to a builder that may be
     * shared across tasks. A length of more than 2 skips null, "" and "[]". Text from a previous
     * task is separated by a newline. Each item is first-letter capitalised and skipped if the
     * builder already contains it. Example: ["ring bell","call"] gives "Ring bell\nCall". A parse
     * error is logged and keeps whatever text was already added.
     */
    private void addInstruction(Task task, StringBuilder txtInst) {
        try {
            if (task.getInst() != null && task.getInst().length() > 2) {
                JSONArray instructionArr = new JSONArray(task.getInst());
                int len = instructionArr.length();
                boolean isFirstLine = true;
                for (int i = 0; i < len; i++) {
                    if (isFirstLine && txtInst.length() > 0) {
                        txtInst.append("\n");
                    }
                    String inst = instructionArr.getString(i);
                    // The check is a substring match, so an instruction that appears inside
                    // earlier text is skipped too.
                    if (!txtInst.toString().contains(CommonUtil.getInstance().toFirstLtrUprCase(inst))) {
                        txtInst.append(CommonUtil.getInstance().toFirstLtrUprCase(inst));
                        if (i != len - 1) {
                            txtInst.append("\n");
                        }
                    }
                    isFirstLine = false;
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /***
     * For set data for Multiple order data
     */
    private void showMultiOrderList() {
        int j = taskList.size();
        StringBuilder orderNo = new StringBuilder();
        StringBuilder txtInst = new StringBuilder();
        Task task;
        String actualEndTme = "", actualStartTime = "";
        BigDecimal allWeightOrder = BigDecimal.ZERO;
        // oSts ends up holding the status of the last Task in the list, and the accept decision
        // below uses it.
        int notActionableTaskCount = 0, oSts = -1, allOrderItems = 0, taskCount = 0;
        boolean isAccepted = false;
        HashSet<String> acceptedTasks = new HashSet<>(), notAcceptedTasks = new HashSet<>();

        for (int i = 0; i < j; i++) {
            if (taskList.get(i) instanceof Task) {
                task = (Task) taskList.get(i);
                taskCount++;
                oSts = task.getoSts();
                // Once any task in list order has interaction type 17 and status 6, isAccepted
                // stays true for that task and all later ones passed to autoTaskInteraction.
                if (!isAccepted && task.getIntrectionType() == 17
                        && task.getoSts() == 6) {
                    isAccepted = true;
                }

                // Change Task intrection Sts locally
                new TaskInteractionController().autoTaskInteraction(getContext(), i, isAccepted, task, acceptedTasks, notAcceptedTasks);
                // Reference numbers come from positions 0 to 3. Example: five entries A to E give
                // "A, B, C, D ...", and three entries give "A, B, C".
                if (i <= 3) {
                    if (i == j - 1) {
                        orderNo.append(task.getRefNo());
                    } else if (i == 3) {
                        orderNo.append(task.getRefNo());
                        orderNo.append(" ...");
                    } else {
                        orderNo.append(task.getRefNo() + ", ");
                    }
                }
                allOrderItems = allOrderItems + task.getItemSmall() + task.getItemsLarge();
                // Weights are summed as exact decimals, so each task's weight string must parse as
                // a number.
                allWeightOrder = allWeightOrder.add(new BigDecimal(task.getAllWeight()));

                // The start time comes from index 0 and is overwritten by index 1. The end time
                // comes from the last index only when that index is 2 or more, because indexes 0
                // and 1 take the first branch. With two entries the end time therefore stays
                // empty.
                if (i == 0 || i == 1) {
                    actualStartTime = TaskHandlerUpdate.getTaskHandler().getActTime(task, true);
                } else if (i == j - 1) {
                    actualEndTme = TaskHandlerUpdate.getTaskHandler().getActTime(task, false);
                }

                if (!task.isTaskActionable()) {
                    notActionableTaskCount++;
                }
                addInstruction(task, txtInst);
            }
        }

        String taskDuration = actualStartTime + " " + "- " + actualEndTme;
        tvTaskDuration.setText(taskDuration);

        // The exact total drops trailing zeros. Example: "1.50" plus "2" is 3.50, shown as "3.5"
        // followed by two spaces and the weight symbol.
        String weight = allWeightOrder.stripTrailingZeros().toPlainString() + "  " + getString(R.string.wght_symbol);
        tvWeights.setText(weight);

        String strKg = String.valueOf(allOrderItems) + " " + getString(R.string.item_symbol);
        tvItems.setText(strKg);
        // Order numbers past the fourth are counted as more. Example: six entries show "2 "
        // followed by the more-orders string.
        if (j > 4) {
            tvOrderMore.setVisibility(View.VISIBLE);
            strKg = String.valueOf(j - 4) + " " + getString(R.string.more_order);
            tvOrderMore.setText(strKg);
        } else {
            tvOrderMore.setVisibility(View.GONE);
        }

        tvOrderNo.setText(orderNo.toString());
        tvOneOrder.setVisibility(View.GONE);
        tvOrderNo.setVisibility(View.VISIBLE);
        ivOrderMore.setVisibility(View.VISIBLE);

        if (txtInst.length() > 0) {
            tvInst.setText(txtInst.toString());
            rvInst.setVisibility(View.VISIBLE);
            viewInst.setVisibility(View.GONE);
        }

        // change task intr locally
        new TaskInteractionController().updateTaskInteractionSts(getContext(), oSts, isAccepted, acceptedTasks, notAcceptedTasks);

        // The plural accept label replaces the pickup label only when feature "task.intr" is on,
        // the last task's status is 6 and no task was found already accepted.
        if (new ConfigurationHandler(getContext()).isFeatureEnable("task.intr") &&
                oSts == 6 && !isAccepted) {
            String strTask = getString(R.string.menu_accept_tasks);
            tvTaskComp.setText(strTask);
            Logger.getInstance().info(TAG, "accepts tasks");
        }

        // This is compared with the number of Task entries. No locked task hides the icon, all locked
        // shows the solid lock, and a mix shows the outline lock.
        if (notActionableTaskCount == 0) {
            ivTaskPause.setVisibility(View.GONE);
        } else if (notActionableTaskCount == taskCount) {
            ivTaskPause.setVisibility(View.VISIBLE);
            ivTaskPause.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_locked));
        } else {
            ivTaskPause.setVisibility(View.VISIBLE);
            ivTaskPause.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_locked_outline));
        }
    }

    /***
     * Navigate to detail screen
     */
    private void gotoDetail() {
        try {

            if (taskList.size() > 1) {
                sendCurrFragmentStatusToActivity(true, 0);
            } else if (task.getRfId() != null && task.getRfId().length() > 2
                    && (task.getActs() == null || task.getActs().length() < 2)) {
                TaskHeader taskHeader = new TaskHeader();
                // Item total is large plus small. Only a drop header gets a weight, cut to a whole
                // number, so "2.9" gives 2.
                taskHeader.setTotPkg(task.getItemSmall() + task.getItemsLarge());
                taskHeader.setHeaderId(CommonUtil.getInstance().getUniqueId());
                if (task.getType() == 2) {
                    taskHeader.setTotPickup(1);
                } else {
                    taskHeader.setTotDrop(1);
                    taskHeader.setTotWeight((long) Double.parseDouble(task.getAllWeight()));
                }
                // Inserting the header into taskList also changes the list stored in taskMap,
                // which screen 0 receives. The list now has two entries, so a later displayTask
                // picks index 1, which is still this task.
                taskList.add(0, taskHeader);
                sendCurrFragmentStatusToActivity(true, 0);
            } else {
                Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
                // The Task is put in the Intent as an extra, so it is written out in the extra's
                // serialised form.
                intent.putExtra("taskDetail", task);
                startActivityForResult(intent, 3);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Displays the task again when none is loaded.
     */
    public void sendTrackingReqToServer() {
        try {
            if (task == null) {
                displayTask(false);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /***
     *Update the Status in the Screen after getting response.
     * @param response   JSON of the TrackingResponse
     */
    public void updateTrackingSts(String response) {
        try {
            TrackingResponse trackingResponse = new Gson().fromJson(response, TrackingResponse.class);
            // Only the first separation is used. A null response, a missing payload or an empty
            // array throws, and the error is logged with the views left unchanged.
            if (trackingResponse.pl.separations[0] != null) {
                // Distance is rounded to one decimal place. Example: 3.46 becomes 34.6, rounds to
                // 35, and is shown as "3.5".
                double dist = Math.round(trackingResponse.pl.separations[0].distance.doubleValue() * 10.0);
                dist = dist / 10;
                tvDist.setText(dist + " " + getString(R.string.km));
                // The duration's int value is divided by 60 with integer division, so 150 shows
                // "2".
                String m = trackingResponse.pl.separations[0].duration.intValue() / 60 + " " + getString(R.string.min);
                tvTime.setText(m);
                ivDist.setVisibility(View.VISIBLE);
                ivTime.setVisibility(View.VISIBLE);
                // Source value 9 uses the lighter grey for both texts, and every other value uses
                // the darker grey.
                if (trackingResponse.pl.separations[0].destSource == 9) {
                    tvTime.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_50));
                    tvDist.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_50));
                } else {
                    tvTime.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_gray_74));
                    tvDist.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_gray_74));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /***
     *
     * Stop Tracking handler
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the handler obtained in the latest onStart.
        trackingHandler.stop();
    }

    /***
     * Start Tracking handler interval
     */
    @Override
    public void onStart() {
        super.onStart();
        // Obtained again on every start, with this fragment passed so it can call back into it.
        trackingHandler = TrackingHandler.getInstance(this, 1,
                600000);
    }

    private void makeCall(String number) {
        // ACTION_DIAL opens the dialer with the number filled in, so the user still has to place
        // the call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + number));
        startActivity(callIntent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if ((requestCode == 103)) {
            if (grantResults.length > 0) {
                int readStorage = grantResults[0];
            }
        }
    }

    /**
     * Turns the screen into a four-choice panel: 30 minutes, one hour, next day, or a manual time.
     * selectedPost holds 2, 4, 6 or 8 for the chosen row and 0 for none. One-element arrays let
     * the click lambdas change that state and the time. Each time the panel opens it starts fresh
     * with new arrays and new listeners.
     */
    private void showPickupNotRedyPopup() {
        fabMapNav.setVisibility(View.GONE);
        sv.setVisibility(View.GONE);
        fvTask.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.dark_gray_84));
        mListener.controlToolBar(false, false, false, false, false);
        callLayout.setVisibility(View.VISIBLE);
        rvTaskBottom.setVisibility(View.GONE);
        tvHeader.setVisibility(View.VISIBLE);
        vw.setVisibility(View.VISIBLE);
        tvHeader.setText(getString(R.string.pckp_nt_rdy));
        tvFstLbl.setText(getString(R.string.pckp_thrty_min));
        tvScndLbl.setText(getString(R.string.pckp_one_hour));
        tvThirdLbl.setText(getString(R.string.pckp_next_day));
        tvFourthLbl.setText(getString(R.string.manual));
        ivFstStart.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_3_i_0));
        ivScndStart.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_1_hr));
        ivThirdStart.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_24));
        ivFourthStart.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_manual));
        final long[] pickUpTime = new long[1];
        final int[] selectedPost = new int[1];

        rvFst.setOnClickListener(view -> {
            // Tapping the row that is already selected clears the selection. Tapping another row
            // selects it and sets pickUpTime 30 minutes from now.
            if (selectedPost[0] == 2) {
                unSelectSelectedPickupNotReady(ivFstEnd, selectedPost);
            } else {
                selectedPost[0] = 2;
                pickUpTime[0] = DateTimeUtil.addTimeToCalendar(getActivity().getApplicationContext(), 0, 30);
                slectedNotWrkng(selectedPost);
            }
        });

        rvScnd.setOnClickListener(view -> {
            if (selectedPost[0] == 4) {
                unSelectSelectedPickupNotReady(ivScndEnd, selectedPost);
            } else {
                selectedPost[0] = 4;
                // Sets the time to 1 hour and 0 minutes from now.
                pickUpTime[0] = DateTimeUtil.addTimeToCalendar(getActivity().getApplicationContext(), 1, 0);
                slectedNotWrkng(selectedPost);
            }
        });

        rvThird.setOnClickListener(v -> {
            if (selectedPost[0] == 6) {
                unSelectSelectedPickupNotReady(ivThirdEnd, selectedPost);
            } else {
                selectedPost[0] = 6;
                // Next-day leaves the time at 0, and sendPckpNotReadyToServer then leaves nxt_p_t
                // unset.
                pickUpTime[0] = 0L;
                slectedNotWrkng(selectedPost);
            }
        });

        rvFourth.setOnClickListener(v -> {
            if (selectedPost[0] == 8) {
                unSelectSelectedPickupNotReady(ivFourthEnd, selectedPost);
            } else {
                // The row is marked before the picker opens. If the picker is cancelled, only a
                // toast appears and pickUpTime keeps its previous value.
                selectedPost[0] = 8;
                slectedNotWrkng(selectedPost);

                calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                // The picker uses a 12-hour or 24-hour face to match the task's time format.
                if (task.isTwelveHourUnit()) {
                    timePickerDialog = TimePickerDialog.newInstance(TaskFragment.this, hour, minute, false);
                } else {
                    timePickerDialog = TimePickerDialog.newInstance(TaskFragment.this, hour, minute, true);
                }
                timePickerDialog.setThemeDark(false);
                timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Toast.makeText(getActivity(), "Time Not Selected", Toast.LENGTH_SHORT).show();
                    }
                });
                timePickerDialog.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                        // The chosen time replaces the fourth row's label and becomes the pickup
                        // time for today.
                        String selectTime = DateTimeUtil.onTimeSetData(hourOfDay, minute, second) + "\nToday";
                        tvFourthLbl.setText(selectTime);
                        pickUpTime[0] = DateTimeUtil.addTimeToCalendar(hourOfDay, minute);
                    }
                });
                // The picker's show method takes the platform FragmentManager, not the AndroidX
                // one.
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                timePickerDialog.show(fragmentManager, "Material Design Time PickerDialog");
            }
        });

        ivCancel.setOnClickListener(v -> {
            SlctNotWorkingDone();
            fabMapNav.setVisibility(View.VISIBLE);
            rvTaskBottom.setVisibility(View.VISIBLE);
            FireBaseAnalyticsUtil.getInstance().logEvent("Task_Pickup_Not_Cancel", null);
        });

        tvOk.setOnClickListener(v -> {
            // Reads the final selection and time at click time, after any manual pick.
            int selectPost = selectedPost[0];
            sendPckpNotReadyToServer(pickUpTime[0], selectPost);
            SlctNotWorkingDone();
            // After queuing the request, the host is asked to move to another fragment.
            mListener.goToFragment();
            fabMapNav.setVisibility(View.VISIBLE);
            rvTaskBottom.setVisibility(View.VISIBLE);


        });
    }

    /**
     * Hides the tick and puts the cancel button back in place of OK, so OK is only offered while a
     * row is selected.
     */
    private void unSelectSelectedPickupNotReady(ImageView ivEnd, int[] selectedPost) {
        ivCancel.setVisibility(View.VISIBLE);
        tvOk.setVisibility(View.GONE);
        ivEnd.setVisibility(View.GONE);
        selectedPost[0] = 0;
    }

    /**
     * Shows the tick on the selected row, hides the ticks on the other rows, and swaps the cancel
     * button for OK.
     */
    private void slectedNotWrkng(int[] selectedPost) {
        if (selectedPost[0] == 2) {
            ivFstEnd.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_done));
            ivFstEnd.setVisibility(View.VISIBLE);
            ivScndEnd.setVisibility(View.GONE);
            ivThirdEnd.setVisibility(View.GONE);
            ivFourthEnd.setVisibility(View.GONE);
        } else if (selectedPost[0] == 4) {
            ivScndEnd.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_done));
            ivScndEnd.setVisibility(View.VISIBLE);
            ivFstEnd.setVisibility(View.GONE);
            ivThirdEnd.setVisibility(View.GONE);
            ivFourthEnd.setVisibility(View.GONE);
        } else if (selectedPost[0] == 6) {
            ivThirdEnd.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_done));
            ivThirdEnd.setVisibility(View.VISIBLE);
            ivScndEnd.setVisibility(View.GONE);
            ivFstEnd.setVisibility(View.GONE);
            ivFourthEnd.setVisibility(View.GONE);
        } else if (selectedPost[0] == 8) {
            ivFourthEnd.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_done));
            ivFourthEnd.setVisibility(View.VISIBLE);
            ivScndEnd.setVisibility(View.GONE);
            ivThirdEnd.setVisibility(View.GONE);
            ivFstEnd.setVisibility(View.GONE);
        } else if (selectedPost[0] == 10) {
            ivFifthEnd.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_done));
            ivFifthEnd.setVisibility(View.VISIBLE);
            ivScndEnd.setVisibility(View.GONE);
            ivThirdEnd.setVisibility(View.GONE);
            ivFourthEnd.setVisibility(View.GONE);
        }
        ivCancel.setVisibility(View.GONE);
        tvOk.setVisibility(View.VISIBLE);
    }

    /**
     * Shared exit from the pickup-not-ready panel and the can't-pickup popup. It restores the
     * scroll view, background, bottom bar, toolbar and menu.
     */
    private void SlctNotWorkingDone() {
        callLayout.setVisibility(View.GONE);
        rvTaskBottom.setVisibility(View.VISIBLE);
        sv.setVisibility(View.VISIBLE);
        fvTask.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.transparent));
        mListener.controlToolBar(true, false, true, true, false);
        showMenuGroup();
    }

    /**
     * Builds a pickup-not-ready request for every pickup task (type 2) in the stop and checks each
     * one's pair task. It sets the next time only when it is non-zero, plus reason code 2, a
     * remark chosen by selection, and a timestamp and location. The request is queued in the sync
     * database, not sent here.
     */
    private void sendPckpNotReadyToServer(long nxtTime, int selectedPost) {
        PickupNotRdyReq pupNxtPckupTime = new PickupNotRdyReq();
        PickupNotRdyReq.Payload pl = new PickupNotRdyReq.Payload();
        PickupNotRdyReq.Rmk reason = new PickupNotRdyReq.Rmk();
        ArrayList pickupTaskIds = new ArrayList();

        if (taskList != null && !taskList.isEmpty()) {
            for (Object object : taskList) {
                if (object instanceof Task) {
                    Task task = (Task) object;
                    if (task.getType() == 2) {
                        pickupTaskIds.add(task.getTaskId());
                        // check  pair Task status
                        TaskHandlerUpdate.getTaskHandler().updatePairTasks(getContext(), task.getPrId());
                    }
                }
            }
        }

        if (!pickupTaskIds.isEmpty()) {
            pl.t_ids = pickupTaskIds;
        }

        if (nxtTime != 0) {
            pl.nxt_p_t = nxtTime;
        }
        reason.rjn = 2;
        // Selections 2, 4, 6 and 8 map to their own remarks. Any other value, such as the 0 passed
        // by cantPickup, uses the could-not-pickup remark.
        if (selectedPost == 2) {
            reason.rmk = getString(R.string.remarks_customer_req_30_min_later);
        } else if (selectedPost == 4) {
            reason.rmk = getString(R.string.remarks_customer_req_1_hour_later);
        } else if (selectedPost == 6) {
            reason.rmk = getString(R.string.remarks_customer_req_next_day);
        } else if (selectedPost == 8) {
            reason.rmk = getString(R.string.remarks_customer_req_other_time);
        } else {
            reason.rmk = getString(R.string.remarks_could_not_pickup);
        }

        pl.rmk = reason;
        pl.ts = DateTimeUtil.getTime(getActivity().getApplicationContext());
        pl.geo = new LocationHandler(getContext()).getGeoLocation();

        pupNxtPckupTime.pl = pl;
        TaskHandlerUpdate.getTaskHandler().addPckpNtRdyReqToSyncDB(getActivity().getApplicationContext(), pupNxtPckupTime);

        Bundle bundle = new Bundle();
        bundle.putString("tasksId", TextUtils.join(",", pickupTaskIds));
        bundle.putString("remarks", reason.rmk);
        // Selection 0 comes from the can't-pickup Yes button, and every other value from the
        // panel's OK button.
        if (selectedPost == 0) {
            FireBaseAnalyticsUtil.getInstance().logEvent("Task_Cant_Pickup_Yes", bundle);
        } else {
            FireBaseAnalyticsUtil.getInstance().logEvent("Task_Pickup_Not_Ready_Ok", bundle);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int menuId = item.getItemId();
        switch (menuId) {
            case R.id.menu_item_task_failed:
                showPickupNotRedyPopup();
                break;

            case R.id.menu_item_cant_pickup:
                cantPickup();
                break;

            // Reloads taskList from taskMap before collecting tags. The scan starts only when at
            // least one task has an RFID.
            case R.id.ic_scanner:
                if (taskMap.size() != 0) {
                    taskList = (ArrayList) taskMap.get("DsplTasks");
                    ArrayList<Tag> tags = isTagAssocWithOrder(taskList);
                    if (!tags.isEmpty()) {
                        mListener.startTagScan(tags, false, 0);
                        FireBaseAnalyticsUtil.getInstance().logEvent("Task_Scan", null);
                    }
                }
                break;
        }
        // Returns the superclass result even after handling an item.
        return super.onOptionsItemSelected(item);
    }

    /***
     *
     * @param taskList - All object of a stop
     * @return Return the list of tags
     */
    private ArrayList<Tag> isTagAssocWithOrder(ArrayList taskList) {
        ArrayList<Tag> tags = new ArrayList<>();
        for (Object object : taskList) {
            if (object instanceof Task) {
                Task task = (Task) object;
                if (task.getRfId() != null && task.getRfId().length() > 2) {
                    Tag tag = new Tag();
                    tag.setTags(task.getRfId());
                    tag.setTagScanned(task.getRfIdSwipe());
                    tag.setTaskId(task.getTaskId());
                    tags.add(tag);
                }
            }
        }
        return tags;
    }

    /***
     * After the scan hits the location screen to update the scanned tag to db
     */

    public void updateScannedTask(ArrayList<Tag> tags) {
        // Matches tags to tasks by task id, ignoring case, and sets the scanned state directly on
        // the Task objects held in taskMap.
        ArrayList taskList = (ArrayList) taskMap.get("DsplTasks");
        for (Tag tag : tags) {
            for (Object object : taskList) {
                if (object instanceof Task) {
                    Task task = (Task) object;
                    if (task.getTaskId().equalsIgnoreCase(tag.getTaskId())) {
                        task.setRfIdSwipe(tag.getTagScanned());
                    }
                }
            }
        }
    }

    /**
     * Keeps the menu and updates the visibility of its items
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Keeps the menu so showMenuGroup can change it later, after onResume or updateTask.
        this.menu = menu;
        showMenuGroup();
    }


    /**
     * The refresh item is always visible. When the task status is 6, the more icon is hidden and
     * its group is shown with the pickup-not-ready and can't-pickup titles. Otherwise the group is
     * hidden and the more icon is shown. Nothing happens before the menu exists, and errors are
     * logged.
     */
    private void showMenuGroup() {
        try {
            if (menu != null) {
                menu.findItem(R.id.refresh).setVisible(true);
                if (task != null && task.getoSts() == 6) {
                    menu.findItem(R.id.ic_more).setVisible(false);
                    menu.setGroupVisible(R.id.menu_grp_more, true);
                    addMenuItemFont(menu, R.id.menu_item_task_failed, getString(R.string.pickup_not_ready));
                    addMenuItemFont(menu, R.id.menu_item_cant_pickup, getString(R.string.cnt_pickup));
                } else {
                    menu.setGroupVisible(R.id.menu_grp_more, false);
                    menu.findItem(R.id.ic_more).setVisible(true);
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    private void addMenuItemFont(Menu menu, int menuItem, String strTitle) {
        MenuItem item = menu.findItem(menuItem);
        SpannableStringBuilder title = new SpannableStringBuilder(strTitle);
        // The span covers the whole title, from index 0 to its length.
        title.setSpan(FontUtil.getInstance().getFont(0), 0, title.length(), 0);
        item.setTitle(title);
    }

    /**
     * Hides the stop details and shows a popup that cannot be cancelled. Yes queues a can't-pickup
     * request with no time and selection 0, then moves on through goToFragment. No only restores
     * the screen.
     */
    private void cantPickup() {
        try {
            fabMapNav.setVisibility(View.GONE);
            sv.setVisibility(View.GONE);
            fvTask.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.dark_gray_84));
            mListener.controlToolBar(false, false, false, false, false);
            rvTaskBottom.setVisibility(View.GONE);
            final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .customView(R.layout.popup_general, false)
                    .build();
            View view = dialog.getCustomView();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            if (view != null) {
                TextView message = view.findViewById(R.id.tv_content);
                TextView btnYes = view.findViewById(R.id.tv_yes);
                TextView btnNo = view.findViewById(R.id.tv_no);
                message.setTypeface(FontUtil.getInstance().getFont(0));
                btnYes.setTypeface(FontUtil.getInstance().getFont(0));
                btnNo.setTypeface(FontUtil.getInstance().getFont(0));
                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendPckpNotReadyToServer(0, 0);
                        SlctNotWorkingDone();
                        mListener.goToFragment();
                        fabMapNav.setVisibility(View.VISIBLE);
                        rvTaskBottom.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                });

                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        SlctNotWorkingDone();
                        rvTaskBottom.setVisibility(View.VISIBLE);
                        FireBaseAnalyticsUtil.getInstance().logEvent("Task_Cant_Pickup_No", null);
                    }
                });

                dialog.show();
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    public void updateTask(HashMap taskMap) {
        // Replaces the shared map, then redraws from it and refreshes the menu so both match the
        // new data.
        this.taskMap = taskMap;
        displayTask(false);
        showMenuGroup();
    }

    /***
     * Start Task start fragment
     */
    public void gotoTaskStartFragment(Task task) {
        // Screen 24 is requested with the given task as its data.
        FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, this, true, 24,
                task, null, null);
    }

    /***
     * Start Task Routine fragment
     */
    public void gotoTaskRoutineFragment(ArrayList pickupOrderList) {
        // Screen 22 is requested with the given pickup list as its data.
        FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, this, true, 22,
                pickupOrderList, null, null);
    }

    /***
     * Start blank Task fragment
     */
    public void gotoBlankTaskFragment() {
        // Screen 99 is requested with no data.
        FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, this, true, 99,
                null, null, null);
    }

    /**
     * Times picked in the pickup-not-ready panel go to the listener set on that dialog.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {

    }

    /**
     * The second row is hidden when the second number is null. The first number is shown whatever
     * its value.
     */
    public void openCallLayout(String phoneNo, String whtsAppNo) {
        callLayoutNew.setVisibility(View.VISIBLE);
        fabMapNav.setVisibility(View.GONE);
        sv.setVisibility(View.GONE);
        fvTask.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.dark_gray_84));
        mListener.controlToolBar(false, false, false, false, false);
        rvTaskBottom.setVisibility(View.GONE);
        tvFstValCall.setText(phoneNo);
        if (whtsAppNo == null) {
            rvScndCall.setVisibility(View.GONE);
        } else {
            rvScndCall.setVisibility(View.VISIBLE);
        }
        tvScndValCall.setText(whtsAppNo);
    }

    /**
     * Make the selected stop accepted status
     * pairTask too
     */
    private void taskAccept() {
        if (!taskList.isEmpty()) {
            Task rootTask;
            String str;
            HashSet<String> acceptTaskIds = new HashSet<>();

            StringBuilder log = new StringBuilder();
            for (Object object : taskList) {
                if (object instanceof Task) {
                    rootTask = (Task) object;
                    // The three checks together accept any type other than 17. Tasks that are
                    // already 17 are only logged.
                    if (rootTask.getIntrectionType() == 9 ||
                            rootTask.getIntrectionType() == 13 ||
                            rootTask.getIntrectionType() != 17) {
                        acceptTaskIds.add(rootTask.getTaskId());
                        str = TaskHandlerUpdate.getTaskHandler().getPairTaskId(getContext(), rootTask.getTaskId(), rootTask.getPrId());
                        if (str != null) {
                            acceptTaskIds.add(str);
                        }
                        // Setting 17 here keeps the Task objects in taskMap in step with the
                        // database without reloading.
                        rootTask.setIntrectionType(17);
                        log.append("orderNo" + rootTask.getRefNo() + " pickup Task " + rootTask.getTaskId() + ", drop task" + str + ", prv intr type "
                                + rootTask.getIntrectionType());
                    } else {
                        Logger.getInstance().info(TAG, "orderNo" + rootTask.getRefNo() + ", type " + rootTask.getType() + " id " + rootTask.getTaskId());
                    }
                }
            }
            if (taskList.size() == 1) {
                String strTask;
                if (task.getTaskLbl() != null && !task.getTaskLbl().equalsIgnoreCase("")) {
                    strTask = task.getTaskLbl() + " " + task.getRefNo();
                } else {
                    strTask = getString(R.string.task_pickup_order) + " " + task.getRefNo();
                }
                tvTaskComp.setText(strTask);
            } else {
                String strTask;
                if (task.getTaskLbl() != null && !task.getTaskLbl().equalsIgnoreCase("")) {
                    strTask = task.getTaskLbl();
                } else {
                    strTask = getString(R.string.task_pickup_orders);
                }
                tvTaskComp.setText(strTask);
            }
            // The same id set goes to both the sync queue and the local database update.
            TaskHandlerUpdate.getTaskHandler().addTaskMobStsToSync(getContext(), 17, acceptTaskIds);
            new TaskInteractionController().updateTaskToDB(getContext(), acceptTaskIds, 17);
            Logger.getInstance().info(TAG, log.toString());
        }
    }
}
