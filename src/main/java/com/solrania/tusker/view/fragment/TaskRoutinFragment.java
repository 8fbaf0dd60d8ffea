/*
 * Shows one routine step (home, depot, lunch or hold) built from the task list passed in the
 * fragment's arguments, and lets the user start or complete it. showTask reads the first task's
 * type fields to pick the labels, icon and times, and sets the bottom label that the bottom-bar
 * click handler later checks. Completing a task goes through finishTask, which writes status 4 to
 * the local DB, queues a sync request through TaskHandlerUpdate, then calls the listener's
 * goToFragment. The map button opens a maps app and, once overlay permission is granted, starts
 * the bubble service. Later resumes also call goToFragment.
 */
package com.solrania.tusker.view.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.FragmentController;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.controller.LocationHandler;
import com.solrania.tusker.controller.TaskHandlerUpdate;
import com.solrania.tusker.controller.TaskInteractionController;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.services.FloatingFaceBubbleService;
import com.solrania.tusker.services.LocationService;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.view.OnFragmentInteractionListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * To show the daily routine task.
 */
public class TaskRoutinFragment extends Fragment {

    private static final String TAG = "TaskRoutinFragment";

    /**
     * TITLE and TASK are the argument bundle keys written by newInstance and read back in
     * onCreate.
     */
    private static final String TITLE = "title";
    private static final String TASK = "task";
    /**
     * Passed as the path argument of every sync request that finishTask queues.
     */
    private static final String TASK_PATH = "\\status";
    private String title;

    private OnFragmentInteractionListener mListener;
    private TextView tvBtmFst, tvBtmScnd, tvBtmThird, tvBottom;
    private ImageView ivTask, ivBottomRight;
    private FrameLayout fvTask;
    private RelativeLayout rvBottom;

    /**
     * Counts onResume calls. Only a new fragment instance starts it at 0, so only the first resume
     * after construction skips navigation.
     */
    private int fstLoad = 0;
    private FloatingActionButton fabMapNav;
    private Menu menu;
    private LinearLayout taskBottom;
    private LinearLayout lvTaskRoutine;

    /**
     * Holds either one task, or a start/end pair with the start at index 0 and the end at index 1.
     * task always points at index 0 once showTask has run.
     */
    private ArrayList taskList;
    private Task task;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment TaskRoutinFragment.
     */
    public static TaskRoutinFragment newInstance(String title, ArrayList task) {
        // The list goes in as a Serializable, so its elements must also be serializable when the
        // arguments are parceled.
        TaskRoutinFragment fragment = new TaskRoutinFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putSerializable(TASK, task);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Default constructor
     */
    public TaskRoutinFragment() {
    }

    /*
        (non-Javadoc)
        @see Fragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, title and taskList stay null. The fragment is expected to be built
        // through newInstance.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
            taskList = (ArrayList) getArguments().getSerializable(TASK);
        }
    }

    /*
       (non-Javadoc)
       @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
    */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onAttach runs before onCreateView, so mListener is already set and screen 22 is reported
        // to the activity.
        sendCurrFragmentStatusToActivity(false, 22, null);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.fragment_task_routin, container, false);
        // initUi must run first, because initFont, showTask and initUiHandler all use the views it
        // looks up.
        initUi(view);
        initFont();
        showTask();
        initUiHandler();
        // Started on the application context each time the view is created, so it is not tied to
        // this fragment's lifetime.
        getActivity().getApplicationContext().startService(new Intent(getActivity()
                .getApplicationContext(), LocationService.class));
        // Without this, onCreateOptionsMenu is never called, and menu stays null for
        // setMenuVisiability.
        setHasOptionsMenu(true);
        FireBaseAnalyticsUtil.getInstance().logCurrScreen(this.getClass().getName());
        return view;
    }

    /**
     * Method to attach the fragment and initializing the {@link OnFragmentInteractionListener}
     *
     * @param context - activity instance implementing {@link OnFragmentInteractionListener}
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuVisiability();
        //skip moving to the next fragment on the first load
        if (fstLoad != 0) {
            mListener.goToFragment();
        }
        fstLoad++;
    }

    /**
     * Method to forward the event to activity
     *
     * @param isNextFragment
     */
    private void sendCurrFragmentStatusToActivity(boolean isNextFragment, int scrNo, HashMap data) {
        // Does nothing while detached. Otherwise it hands the activity a FragmentHandler
        // describing this screen as a forward or stay move, never a back move.
        if (mListener != null) {
            FragmentHandler fragmentHandler = new FragmentHandler();
            fragmentHandler.setTitle(title);
            fragmentHandler.setIsBackFragmentMove(false);
            fragmentHandler.setIsNextFragmentMove(isNextFragment);
            fragmentHandler.setData(data);
            fragmentHandler.setCurrFragment(this);
            fragmentHandler.setScrNo(scrNo);
            // Compares the title text with "23" ignoring case. For example, a title of "23" sets
            // back screen 23, and any other title leaves the back screen unset.
            if (title.equalsIgnoreCase(String.valueOf(23))) {
                fragmentHandler.setBackScrNo(23);
            }
            mListener.onFragmentInteraction(fragmentHandler);
        }
    }

    /**
     * Method to initialize UI components
     *
     * @param view
     */
    private void initUi(View view) {
        tvBtmFst = view.findViewById(R.id.tv_btm_fst);
        tvBtmScnd = view.findViewById(R.id.tv_btm_scnd);
        tvBtmThird = view.findViewById(R.id.tv_btm_third);
        tvBottom = view.findViewById(R.id.tv_bottom);
        ivTask = view.findViewById(R.id.iv_task);
        ivBottomRight = view.findViewById(R.id.iv_bottom_right);
        // Forced visible in code, whatever the layout declares.
        ivBottomRight.setVisibility(View.VISIBLE);
        rvBottom = view.findViewById(R.id.rv_bottom);
        fabMapNav = view.findViewById(R.id.fab_map_nav);
        lvTaskRoutine = view.findViewById(R.id.lv_task_routine);
        fvTask = view.findViewById(R.id.fv_task);
        taskBottom = view.findViewById(R.id.task_bottom);

    }

    /**
     * Method to set font
     */
    private void initFont() {
        // The font indices passed to FontUtil are 2, 1, 1 and 0, and the choice of index decides
        // which typeface each line gets.
        tvBtmFst.setTypeface(FontUtil.getInstance().getFont(2));
        tvBtmScnd.setTypeface(FontUtil.getInstance().getFont(1));
        tvBtmThird.setTypeface(FontUtil.getInstance().getFont(1));
        tvBottom.setTypeface(FontUtil.getInstance().getFont(0));
    }

    /**
     * Method to handle click listeners
     */
    private void initUiHandler() {

        // The label was set by showTask. "Start" appears only for a lunch or hold pair. The first
        // tap runs finishTask(false) and switches the label to done, so the next tap opens the
        // confirmation popup. For anything other than a type 12 pair, finishTask(false) completes
        // the task and navigates just like a confirmed completion.
        rvBottom.setOnClickListener(view -> {
            if (tvBottom.getText().toString().equalsIgnoreCase(getString(R.string.start))) {
                finishTask(false);
                tvBottom.setText(getString(R.string.done));
                FireBaseAnalyticsUtil.getInstance().
                        logEvent("TaskRoutin_Next", null);
            } else {
                confirmPopup();
                FireBaseAnalyticsUtil.getInstance().
                        logEvent("TaskRoutin_Next", null);

            }
        });

        fabMapNav.setOnClickListener(view -> {
            // Builds a geo query with the description as the label, or the city when the
            // description is null. For example, latitude 12.5, longitude 77.1 and description
            // "Depot A" give "...q=loc:12.5,77.1 (Depot A)".
            String url = "http://maps.google.com/maps?q=loc:"
                    + String.valueOf(task.getLat())
                    + ","
                    + String.valueOf(task.getLongitude())
                    + " ("
                    + ((task.getDesc() != null) ? task.getDesc() : task.getCity()) + ")";
            //for google app
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The explicit component sends the intent only to the Google Maps activity, not to any
            // app that handles the URL.
            intent.setClassName("com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity");
            startActivityForResult(intent, 2);
            // From API 23, drawing over other apps needs the user's grant. Without it, only the
            // settings page for this package opens, and the bubble service and analytics event
            // wait for a later tap after the grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //Open setting screen to ask for permission
                if (!Settings.canDrawOverlays(getActivity())) {
                    Intent permissionIntent = new Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getActivity().getPackageName()));
                    startActivityForResult(permissionIntent, 1234);
                } else {
                    //Start bubble service
                    Intent intent1 = new Intent(getActivity(), FloatingFaceBubbleService.class);
                    getActivity().startService(intent1);
                    FireBaseAnalyticsUtil.getInstance().
                            logEvent("TaskRoutin_Map", null);
                }
            } else {
                //Start bubble service
                Intent intent1 = new Intent(getActivity(), FloatingFaceBubbleService.class);
                getActivity().startService(intent1);
                FireBaseAnalyticsUtil.getInstance().
                        logEvent("TaskRoutin_Map", null);
            }
        });
    }

    /**
     * Picks the type to display. With one task, type 10 is kept and any other type is replaced by
     * tsTyp. With a pair, tsTyp of the first task is used. For example, a single task with type 12
     * and tsTyp 50 shows lunch.
     */
    private void showTask() {
        try {
            int taskType = 0;
            if (taskList.size() == 1) {
                task = (Task) taskList.get(0);
                taskType = task.getType();
                if (taskType != 10) {
                    taskType = task.getTsTyp();
                }
            } else {
                task = (Task) taskList.get(0);
                taskType = task.getTsTyp();
            }

            // Uses the same flag (false) that the lunch and hold branches use for the end time.
            String estArriveTime = TaskHandlerUpdate.getTaskHandler().getActTime(task, false);

            // Type 10 is re-read from tsTyp: 0 shows home and 10 shows depot. Any other tsTyp
            // leaves the views untouched, and so does any top-level type other than 10, 50 or 40.
            if (taskType == 10) {
                taskType = task.getTsTyp();
                // Home shows the estimated time on the second line, hides the third line, and
                // leaves the map button as it was.
                if (taskType == 0) {
                    //Go to home task
                    tvBtmFst.setText(getString(R.string.tr_home).toUpperCase());
                    tvBottom.setText(getString(R.string.tr_rechd));
                    ivTask.setImageDrawable(ContextCompat.getDrawable(getContext(),
                            R.mipmap.ic_home));
                    tvBtmScnd.setText(estArriveTime);
                    tvBtmThird.setVisibility(View.GONE);
                    new TaskInteractionController().updateTaskInteraction(getContext(), task);
                    FireBaseAnalyticsUtil.getInstance().
                            logEvent("TaskRoutin_Go_To_Home", null);
                } else if (taskType == 10) {
                    // This is the only place in this class that makes the map button visible.
                    tvBtmFst.setText(getString(R.string.tr_depot).toUpperCase());
                    tvBtmThird.setVisibility(View.VISIBLE);
                    if (task.getDesc() != null) {
                        tvBtmScnd.setText(CommonUtil.getInstance().toFirstLetterUprCaseAdd(task.
                                getDesc()));
                    } else {
                        tvBtmScnd.setText(CommonUtil.getInstance().toFirstLetterUprCaseAdd(task.
                                getCity()));
                    }

                    tvBottom.setText(getString(R.string.tr_rechd));
                    ivTask.setImageDrawable(ContextCompat.getDrawable(getContext(),
                            R.mipmap.ic_depot));
                    tvBtmThird.setText(estArriveTime);
                    fabMapNav.setVisibility(View.VISIBLE);
                    new TaskInteractionController().updateTaskInteraction(getContext(), task);
                    FireBaseAnalyticsUtil.getInstance().
                            logEvent("TaskRoutin_Go_To_Depot", null);
                }
            } else if (taskType == 50) {
                fabMapNav.setVisibility(View.GONE);
                tvBtmFst.setText(getString(R.string.tr_lunch).toUpperCase());
                tvBtmScnd.setText(getString(R.string.tr_lunch_info));
                String startTime, endTime;
                ivTask.setImageDrawable(ContextCompat.getDrawable(getContext(),
                        R.mipmap.ic_lunch));
                // A single task takes both its start and end times from itself, and its label is
                // done, so a tap goes straight to confirmation. A pair takes the start time from
                // the first task and the end time from the second, and labels the button start.
                if (taskList.size() == 1) {
                    startTime = TaskHandlerUpdate.getTaskHandler().
                            getActTime(task, true);
                    endTime = TaskHandlerUpdate.getTaskHandler().
                            getActTime(task, false);
                    tvBottom.setText(getString(R.string.done));
                    new TaskInteractionController().updateTaskInteraction(getContext(),
                            (Task) taskList.get(0));
                    FireBaseAnalyticsUtil.getInstance().
                            logEvent("TaskRoutin_Lunch_End", null);
                } else {
                    Task task1 = (Task) taskList.get(0);
                    Task task2 = (Task) taskList.get(1);
                    startTime = TaskHandlerUpdate.getTaskHandler().
                            getActTime(task1, true);
                    endTime = TaskHandlerUpdate.getTaskHandler().
                            getActTime(task2, false);

                    tvBottom.setText(getString(R.string.start));
                    new TaskInteractionController().updateTaskInteraction(getContext(), task1);
                    new TaskInteractionController().updateTaskInteraction(getContext(), task2);
                    FireBaseAnalyticsUtil.getInstance().
                            logEvent("TaskRoutin_Lunch_Start_End", null);
                }
                // For example, if getActTime returns "12:30" and "13:00", the third line reads
                // "12:30 - 13:00".
                String time = startTime + " - " + endTime;
                tvBtmThird.setText(time);


            } else if (taskType == 40) {
                // Mirrors the lunch branch with hold texts and icon, including the single-task
                // versus pair split for times and label.
                fabMapNav.setVisibility(View.GONE);
                tvBtmFst.setText(getString(R.string.tr_hold).toUpperCase());
                tvBtmScnd.setText(getString(R.string.tr_hold_info));
                String startTime, endTime;
                ivTask.setImageDrawable(ContextCompat.getDrawable(getContext(),
                        R.mipmap.ic_hold));
                if (taskList.size() == 1) {
                    startTime = TaskHandlerUpdate.getTaskHandler().
                            getActTime(task, true);
                    endTime = TaskHandlerUpdate.getTaskHandler().
                            getActTime(task, false);
                    tvBottom.setText(getString(R.string.done));
                    FireBaseAnalyticsUtil.getInstance().
                            logEvent("TaskRoutin_Hold_End", null);
                    new TaskInteractionController().updateTaskInteraction(getContext(),
                            (Task) taskList.get(0));
                } else {
                    Task task1 = (Task) taskList.get(0);
                    Task task2 = (Task) taskList.get(1);
                    startTime = TaskHandlerUpdate.getTaskHandler().
                            getActTime(task1, true);
                    endTime = TaskHandlerUpdate.getTaskHandler().
                            getActTime(task2, false);

                    tvBottom.setText(getString(R.string.start));
                    new TaskInteractionController().updateTaskInteraction(getContext(), task1);
                    new TaskInteractionController().updateTaskInteraction(getContext(), task2);
                    FireBaseAnalyticsUtil.getInstance().
                            logEvent("TaskRoutin_Hold_Start_And_End", null);
                }
                String time = startTime + " - " + endTime;
                tvBtmThird.setText(time);

            }
        } catch (Exception e) {
            // Any failure is only logged, and the screen keeps whatever was set before it. For
            // example, an empty list throws on get(0) before anything is shown.
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Redraws from the new list. Views that the chosen branch does not touch keep their previous
     * state, such as a third line hidden by an earlier home step.
     */
    public void updateTask(ArrayList t) {
        taskList = t;
        showTask();
    }

    /**
     * Method to complete current task
     * and change status of next task to inprogress
     */
    private void finishTask(boolean isComplete) {
        try {
            // The current location is read once and attached to every sync request this call
            // queues.
            String geoLocation = new LocationHandler(getActivity().getApplicationContext()).
                    getCurrentGeoLocation();
            // Type 12 tasks come as a start/end pair in taskList. The start step (isComplete
            // false) writes status 4 for the first task only and queues it. It then returns
            // without navigating, so the end task stays on screen. An end task left alone is
            // finished as any other task.
            if (task.getType() == 12 && taskList.size() > 1) {
                if (!isComplete) {
                    String tId = task.getTaskId();
                    ContentValues values = new ContentValues();
                    values.put("status", 4);
                    values.put("datetime", (new Date()).getTime());
                    //update data to db
                    TaskHandlerUpdate.getTaskHandler().updateTaskDataToDB(getActivity().
                            getApplicationContext(), values, tId);
                    //add to task queue
                    TaskHandlerUpdate.getTaskHandler().
                            addTaskUpdReqToSyncDB(getActivity().getApplicationContext(),
                                    TASK_PATH, 4,
                                    task.getTaskId(), geoLocation, null, false);
                    return;
                } else if (isComplete) {
                    // Writes status 4 for both tasks of the pair.
                    updateTaskDataToDB();
                    // Hold pairs also queue status 4 for the first task's id here. For any other
                    // sub-type, this step queues only the second task's id.
                    if (task.getTsTyp() == 40) {
                        TaskHandlerUpdate.getTaskHandler().
                                addTaskUpdReqToSyncDB(getActivity().getApplicationContext(),
                                        TASK_PATH, 4,
                                        task.getTaskId(), geoLocation, null, false);
                    }
                    //add to task queue with the next task id
                    TaskHandlerUpdate.getTaskHandler().
                            addTaskUpdReqToSyncDB(getActivity().getApplicationContext(),
                                    TASK_PATH, 4,
                                    ((Task) taskList.get(1)).getTaskId(), geoLocation, null, false);
                    // Returning here keeps the common path below from writing and queuing a second
                    // time.
                    mListener.goToFragment();
                    return;
                }
            }

            // Common path: a non-12 type, or a type 12 list with only one task. It writes status 4
            // through updateTaskDataToDB, queues one request for the first task's id, and then
            // navigates.
            updateTaskDataToDB();
            //add to task queue
            TaskHandlerUpdate.getTaskHandler().addTaskUpdReqToSyncDB(getActivity().
                            getApplicationContext(),
                    TASK_PATH, 4,
                    task.getTaskId(), geoLocation, null, false);
            mListener.goToFragment();
        } catch (Exception e) {
            // If anything above throws, including a null listener after detach, the error is
            // logged and navigation does not happen.
            Logger.getInstance().error(TAG, e);

        }
    }

    /**
     * Method to update task detail to DB
     */
    private void updateTaskDataToDB() {
        // The same values, status 4 and the current time in epoch milliseconds, are written to
        // every task this call updates.
        String tId = task.getTaskId();
        ContentValues values = new ContentValues();
        values.put("status", 4);
        values.put("datetime", (new Date()).getTime());
        // For a type 12 pair, both ids are written, the first and then the second. Otherwise only
        // the first task is written.
        if (task.getType() == 12 && taskList.size() > 1) {
            //update data to db for the first task
            TaskHandlerUpdate.getTaskHandler().updateTaskDataToDB(getActivity().
                    getApplicationContext(), values, tId);
            //then for the second task
            tId = ((Task) taskList.get(1)).getTaskId();
        }
        //update data to db
        TaskHandlerUpdate.getTaskHandler().updateTaskDataToDB(getActivity().
                getApplicationContext(), values, tId);
    }

    /*
        (non-Javadoc)
        @see Fragment#onOptionsItemSelected(MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No menu items are handled here, so selection falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is kept so that onResume and the popups can reapply visibility. Before this
        // call, menu is null and setMenuVisiability does nothing.
        this.menu = menu;
        setMenuVisiability();
    }

    /**
     * Method to show or hide menu elements
     */
    private void setMenuVisiability() {
        if (menu != null) {
            // The inflated menu must contain all three ids, because the result of findItem is used
            // without a null check.
            menu.findItem(R.id.ic_more).setVisible(false);
            menu.findItem(R.id.refresh).setVisible(true);
            menu.findItem(R.id.ic_scanner).setVisible(false);
        }
    }

    /**
     * Method to forward event to task screen
     *
     * @param data -Data to be sent to next fragment
     */
    public void gotoTaskFragment(HashMap data) {
        // Reports a forward move to screen 1 with the given map as data.
        FragmentController.getInstance().
                sendCurrFragmentStatusToActivity(mListener, this, true, 1,
                        data, null, null);
    }

    /**
     * Method to forward fragment details to main activity for start the task.
     */

    public void gotoTaskStartFragment(Task task) {
        // Reports a forward move to screen 24, carrying the task.
        FragmentController.getInstance().
                sendCurrFragmentStatusToActivity(mListener, this, true, 24,
                        task, null, null);
    }

    /**
     * Method to forward fragment details to main activity for start blank task.
     */

    public void gotoBlankTaskFragment() {
        // Reports a forward move to screen 99 with no data.
        FragmentController.getInstance().
                sendCurrFragmentStatusToActivity(mListener, this, true, 99,
                        null, null, null);
    }

    /**
     * Method to show complete popup
     */
    private void showTaskCnfPopup() {
        //now show popup
        lvTaskRoutine.setVisibility(View.GONE);
        // Dims the frame and hides the list and bottom bar, so only the dialog stands out. reset
        // undoes these changes.
        fvTask.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(),
                R.color.dark_gray_84));
        taskBottom.setVisibility(View.GONE);

        //hide toolbar
        mListener.controlToolBar(false, false, false, false, false);
        //disable menu button
        setMenuVisiability();

        final MaterialDialog confirmDialog = new MaterialDialog.Builder(getActivity()).
                customView(R.layout.popup_task_comp_list, false).
                build();

        ImageView ivCmp = confirmDialog.getCustomView().findViewById(R.id.iv_scan);
        TextView tvScan = confirmDialog.getCustomView().findViewById(R.id.tv_scan);
        RelativeLayout rvTask = confirmDialog.getCustomView().findViewById(R.id.rv_bottom);
        View vwDevider = confirmDialog.getCustomView().findViewById(R.id.view_devider);
        tvScan.setVisibility(View.GONE);
        rvTask.setVisibility(View.GONE);
        vwDevider.setVisibility(View.GONE);

        // The old drawable is cleared before the completion icon is set on the reused dialog view.
        ivCmp.setImageDrawable(null);
        ivCmp.setImageDrawable(ContextCompat.getDrawable(getContext(),
                R.mipmap.ic_complete));

        TextView tvStatus = confirmDialog.getCustomView().findViewById(R.id.tv_status);
        tvStatus.setVisibility(View.VISIBLE);
        tvStatus.setTypeface(FontUtil.getInstance().getFont(0));
        tvStatus.setText(getString(R.string.done));
        confirmDialog.show();
        // A no-argument Handler uses the calling thread's looper, here the main thread, so the
        // delayed completion runs on the UI thread about 500 ms after the dialog appears.
        Handler handler2 = new Handler();
        handler2.postDelayed(() -> {
            //finish task here
            finishTask(true);
            reset();
            confirmDialog.dismiss();
        }, 500);
    }

    private void reset() {
        try {
            // Restores what the popups hid: the list, the transparent background, the bottom bar
            // and the toolbar.
            lvTaskRoutine.setVisibility(View.VISIBLE);
            fvTask.setBackgroundColor(ContextCompat.getColor(getContext(),
                    R.color.transparent));
            taskBottom.setVisibility(View.VISIBLE);
            //show toolbar
            mListener.controlToolBar(true, false, false, false, false);
            //enable menu button
            setMenuVisiability();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Method to show confirm popup for the completion of task.
     */

    private void confirmPopup() {
        try {
            // The map button is hidden for the popup, and reset does not bring it back.
            fabMapNav.setVisibility(View.GONE);
            //confirm popup asking here
            fvTask.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(),
                    R.color.dark_gray_84));
            //hide toolbar
            mListener.controlToolBar(false, false, false, false, false);

            lvTaskRoutine.setVisibility(View.GONE);

            final MaterialDialog confirmDialog = new MaterialDialog.Builder(getActivity()).
                    customView(R.layout.popup_general, false).
                    build();
            final View alertDialogView = confirmDialog.getCustomView();
            // The dialog cannot be dismissed by back or outside touch, so only Yes or No closes it
            // and restores the screen.
            confirmDialog.setCancelable(false);
            confirmDialog.setCanceledOnTouchOutside(false);
            if (alertDialogView != null) {
                TextView textViewTitle = alertDialogView.findViewById(R.id.tv_content);
                final TextView textViewYes = alertDialogView.findViewById(R.id.tv_yes);
                TextView textViewNo = alertDialogView.findViewById(R.id.tv_no);

                textViewTitle.setTypeface(FontUtil.getInstance().getFont(0));
                textViewTitle.setText(getString(R.string.confirm_routine_task) + "?");
                textViewYes.setTypeface(FontUtil.getInstance().getFont(0));
                textViewNo.setTypeface(FontUtil.getInstance().getFont(0));

                // Yes completes the task, which writes, queues and navigates, and only then
                // restores the screen and closes the dialog.
                textViewYes.setOnClickListener(view -> {
                    finishTask(true);
                    reset();
                    confirmDialog.dismiss();
                });
                // No only restores the screen, and the task status is left unchanged.
                textViewNo.setOnClickListener(view -> {
                    reset();
                    confirmDialog.dismiss();
                });
                confirmDialog.show();
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }
}
