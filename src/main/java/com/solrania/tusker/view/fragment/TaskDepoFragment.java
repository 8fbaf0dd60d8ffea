/*
 * Shows one screen of task headers grouped by location in a RecyclerView, and hands the user's
 * choices to the host activity through OnFragmentInteractionListener. Its data is one raw map:
 * "DsplTasks" holds the displayed headers and "hideTasksPerLoc" holds each header's per-location
 * task list. The map comes from the arguments, from updateTasks, or from TaskHandlerUpdate when it
 * is absent. The options menu switches into recently-done mode (taskStatus 4), which reloads the
 * map and locks out later updates. It also opens a scan popup whose ScanListener callbacks return
 * here. Static fields keep the list's scroll position between pause and resume.
 */
package com.solrania.tusker.view.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.solrania.tusker.MyApplication;
import com.solrania.tusker.R;
import com.solrania.tusker.controller.FragmentController;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.controller.TaskHandlerUpdate;
import com.solrania.tusker.model.request.TransporterTrackingReq;
import com.solrania.tusker.model.response.TrackingResponse;
import com.solrania.tusker.model.view.TaskHeader;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DisplayUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NetworkUtil;
import com.solrania.tusker.util.NotificationUtility;
import com.solrania.tusker.view.OnClickListener;
import com.solrania.tusker.view.OnFragmentInteractionListener;
import com.solrania.tusker.view.adapter.TasksDepoAdapter;
import com.solrania.tusker.view.dialog.ScanPopupDialog;
import com.solrania.tusker.view.swipe.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Implements ScanPopupDialog.ScanListener so the popup opened from the scanner action view can
 * call startScan or cancelScan back on this fragment.
 */
public class TaskDepoFragment extends Fragment implements ScanPopupDialog.ScanListener {
    private static final String TAG = "TaskDepoFragment";
    private static final String TITLE = "title";
    private static final String DATA = "data";
    /**
     * Maps a tracking source id to the headers that updateTrackingSts rewrites in place; each id
     * looked up there needs an entry.
     */
    private TreeMap<String, ArrayList<TaskHeader>> locTrackMap = new TreeMap<>();
    /**
     * Counts resumes, so onResume calls goToFragment on every resume after the first.
     */
    private int fstLoad = 0;
    /**
     * The "hideTasksPerLoc" entry of tasksMap, keyed by header id; showTasks refreshes it on each
     * call.
     */
    private HashMap tasksLocMap;
    private HashMap tasksMap;
    private Menu menu;
    private ScanPopupDialog scanPopupDialog;
    private boolean isScanClicked = false;
    private static final String TASK_STATUS = "taskStatus";
    /**
     * 0 is the normal list and 4 the recently-done list; it is passed to getTasksFromDB and
     * stamped on each tapped header.
     */
    private int taskStatus = 0;
    /**
     * Set only when the menu switches to done tasks; it stops showTasks from sending an empty map
     * to screen 99.
     */
    private boolean isRecentTaskDoneFromTasksAllLocation = false;

    private FloatingActionButton fabMapNav;
    private OnFragmentInteractionListener mListener;
    private String title;
    private String data;

    private TasksDepoAdapter adapter;
    private RecyclerView recyclerView;
    LinearLayoutManager llm;

    private LinearLayout lvTasksLocs;
    private FrameLayout fvTasksLocs;

    public TaskDepoFragment() {

    }

    /**
     * Data is stored only when non-null; if it is absent, onCreate leaves tasksMap null and
     * showTasks later loads it from the database.
     */
    public static TaskDepoFragment newInstance(String title, HashMap data, int taskStatus) {
        TaskDepoFragment fragment = new TaskDepoFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putInt(TASK_STATUS, taskStatus);
        if (data != null) {
            args.putSerializable(DATA, data);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
            taskStatus = getArguments().getInt(TASK_STATUS);

            if (getArguments().getSerializable(DATA) != null) {
                tasksMap = (HashMap) getArguments().getSerializable(DATA);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reports screen 2 before inflating; title is already set, because onCreate runs before
        // onCreateView.
        sendCurrFragmentStatusToActivity(false, 2, null);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View rootView = inflater.inflate(R.layout.fragment_depo_task, container, false);
        initUi(rootView);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the listener; any other host fails here with a
            // message naming that context.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Does nothing while detached (mListener null); a back move is always reported as false.
     */
    private void sendCurrFragmentStatusToActivity(boolean isNextFragmentMove, int scrNo, HashMap data) {
        if (mListener != null) {
            FragmentHandler fragmentHandler = new FragmentHandler();
            fragmentHandler.setTitle(title);
            fragmentHandler.setIsBackFragmentMove(false);
            fragmentHandler.setIsNextFragmentMove(isNextFragmentMove);
            fragmentHandler.setData(data);
            fragmentHandler.setCurrFragment(this);
            fragmentHandler.setScrNo(scrNo);
            mListener.onFragmentInteraction(fragmentHandler);
        }
    }

    private void initUi(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);

        SwipeRefreshLayout srl = (SwipeRefreshLayout) rootView.findViewById(R.id.srl);
        srl.setEnabled(false);

        fabMapNav = rootView.findViewById(R.id.fab_map_nav);
        fabMapNav.setVisibility(View.GONE);
        // The button starts hidden; a click removes the first header from the shared "DsplTasks"
        // list itself, so tasksMap changes too, then moves to screen 26.
        fabMapNav.setOnClickListener(v -> {
            ArrayList<TaskHeader> tasksHeaderList = (ArrayList<TaskHeader>) tasksMap.get("DsplTasks");
            tasksHeaderList.remove(0);
            FragmentController fragmentController = FragmentController.getInstance();
            fragmentController.sendCurrFragmentStatusToActivity(mListener, TaskDepoFragment.this, true, 26, tasksHeaderList, 23, null);
        });

        lvTasksLocs = rootView.findViewById(R.id.lv_tasks_locs);
        fvTasksLocs = rootView.findViewById(R.id.fv_tasks_locs);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // showTasks or displayRecentDoneTasks must build the adapter here, before setAdapter below
        // attaches it.
        if (taskStatus == 4) {
            displayRecentDoneTasks();
        } else {
            showTasks();
        }

        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);

        // Taps are handled by the adapter's OnClickListener; this listener's callback is empty,
        // and the override ignores children's disallow-intercept requests.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(recyclerView, (view, position) -> {

        }) {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called without a null check; it relies on onAttach having set mListener.
        mListener.controlToolBar(true, true, false, true, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // restore RecyclerView state
            if (index != -1)
                llm.scrollToPositionWithOffset(index, top);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }

        setMenuItem();

        // With fstLoad 0 the first resume skips navigation; every later resume asks the activity
        // to go to its fragment.
        if (fstLoad != 0)
            mListener.goToFragment();
        fstLoad++;
    }

    /**
     * Static, so these are shared by every instance and outlive the fragment.
     */
    private static int index = -1;
    public static int top = -1;

    @Override
    public void onPause() {
        super.onPause();
        try {
            // get the current index
            index = llm.findFirstVisibleItemPosition();
            View view = recyclerView.getChildAt(0);
            // Offset of the first visible child below the padding, e.g. a child top of 40 with
            // padding 16 gives 24, which onResume passes to scrollToPositionWithOffset.
            top = (view == null) ? 0 : (view.getTop() - recyclerView.getPaddingTop());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void updateTasks(HashMap tasksMap) {
        // In done mode, live updates are ignored so they do not replace the done-task list.
        if (taskStatus != 4) {
            this.tasksMap = tasksMap;
            showTasks();
        }
    }

    private void showTasks() {
        try {
            // Lazily loads open tasks (status 0) when no map was passed in.
            if (tasksMap == null) {
                TaskHandlerUpdate taskHandler = new TaskHandlerUpdate();
                tasksMap = taskHandler.getTasksFromDB(MyApplication.getInstance().getApplicationContext(), "LocsTasks", 0);
            }

            tasksLocMap = (HashMap) tasksMap.get("hideTasksPerLoc");

            // An empty map sends the activity to screen 99, except after the user switched to done
            // tasks from the menu.
            if (tasksMap.isEmpty() && !isRecentTaskDoneFromTasksAllLocation) {
                FragmentController fragmentController = FragmentController.getInstance();
                fragmentController.sendCurrFragmentStatusToActivity(mListener, TaskDepoFragment.this, true, 99, null, null, null);
            }

            // Reusing an existing adapter returns early, so notifications are cleared only when
            // the adapter is first built.
            if (adapter != null) {
                adapter.setUpdatedTasks((ArrayList<TaskHeader>) tasksMap.get("DsplTasks"));
                adapter.notifyDataSetChanged();
                recyclerView.setAdapter(adapter);
                recyclerView.invalidate();
                return;
            }

            adapter = new TasksDepoAdapter(TaskDepoFragment.this.getActivity(), (ArrayList<TaskHeader>) tasksMap.get("DsplTasks"), new OnClickListener() {

                @Override
                public void onClick(TaskHeader taskHeader) {
                    try {
                        taskHeader.setTaskStatus(taskStatus);

                        // This is a copy of the list held in tasksLocMap, with the tapped header
                        // prepended. The next screen then gets that location's
                        // tasks headed by the tapped one.
                        ArrayList<TaskHeader> taskPerLocList = new ArrayList<>((ArrayList<TaskHeader>) tasksLocMap.get(taskHeader.getHeaderId()));
                        taskPerLocList.add(0, taskHeader);

                        HashMap data = new HashMap();
                        data.put("DsplTasks", taskPerLocList);
                        // Screen 0 with a forward move; the activity receives the new map, not
                        // tasksMap.
                        sendCurrFragmentStatusToActivity(true, 0, data);

                    } catch (Exception e) {
                        Logger.getInstance().error(TAG, e);
                    }
                }
            });

            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Notifications are cleared only while the app is in the foreground.
            if (!DisplayUtil.getInstance().isAppIsInBackground(getContext())) {
                NotificationUtility notificationUtility = new NotificationUtility();
                notificationUtility.clearAllNotification(getActivity());
            }
        } catch(Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    public void sendTrackingReqToServer() {
    }

    /**
     * Parses the request and response JSON with Gson and pairs sources[i] with separations[i] by
     * index. Null separations are skipped. Each matching header from locTrackMap gets its distance
     * and time text, and the adapter is then refreshed. Any parse or lookup failure is logged.
     */
    public void updateTrackingSts(String reqStr, String resStr) {
        try {
            Gson gson = new Gson();

            TransporterTrackingReq transporterTrackingReq = gson.fromJson(reqStr, TransporterTrackingReq.class);
            TrackingResponse trackingResponse = gson.fromJson(resStr, TrackingResponse.class);

            ArrayList<TaskHeader> taskHeaders = (ArrayList<TaskHeader>) tasksMap.get("DsplTasks");
            double val;
            String srcStr;
            ArrayList<TaskHeader> headerArrayList;
            TransporterTrackingReq.Source[] sources = transporterTrackingReq.pl.a_sep.src;
            for (int i = 0; i < sources.length; i++) {
                if(trackingResponse.pl.separations[i] == null)
                    continue;
                srcStr = sources[i].o_id;
                headerArrayList = locTrackMap.get(srcStr);
                for (TaskHeader header : headerArrayList) {
                    // distance rounded to one decimal place
                    val = Math.round(trackingResponse.pl.separations[i].distance.doubleValue() * 10.0);
                    val = val / 10.0;
                    header.setTkDistance(val + " " + getString(R.string.km));
                    header.setTkTime(trackingResponse.pl.separations[i].duration.intValue() / 60 + " " + getString(R.string.min));
                }
            }

            // The headers were changed in place, so resending the same "DsplTasks" list is enough
            // to show the new values.
            adapter.setUpdatedTasks(taskHeaders);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.tracking:
                // Both the network connection and the online check must pass before a tracking
                // request is made.
                if(!NetworkUtil.isConnected(getContext()) || !CommonUtil.getInstance().isOnline()) {
                    DisplayUtil.showAlert("Transporters tracking status", "Internet is not connected!", false, getActivity());
                } else {
                    sendTrackingReqToServer();
                }
                break;
            case R.id.menu_item_display_done_task:
                // Mode flags are set before the reload so that showTasks sees them.
                taskStatus = 4;
                isRecentTaskDoneFromTasksAllLocation = true;
                displayRecentDoneTasks();
                break;
        }
        // Super's result is returned even for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
        setMenuItem();

        //QR code
        ImageView actionView = (ImageView) menu.findItem(R.id.ic_scanner).getActionView();
        actionView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.qr_icon));
        //For custom padding to actionabar icon
        int padding = 24;
        // setPadding takes pixels, so this is 24 px on the right, not 24 dp.
        actionView.setPadding(0, 0, padding, 0);
        actionView.setOnClickListener((v) -> {
            // The scan click hides the frame and dims the list; cancelScan restores both and
            // clears the flag.
            isScanClicked = true;

            fvTasksLocs.setVisibility(View.GONE);
            lvTasksLocs.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.dark_gray_84));
            scanPopupDialog = new ScanPopupDialog();
            scanPopupDialog.initPopup(TaskDepoFragment.this, getContext(), v);
        });
    }

    /**
     * Runs from onCreateOptionsMenu and onResume; before the menu exists, menu is null and this
     * does nothing.
     */
    private void setMenuItem() {
        try {
            if(menu != null) {
                menu.findItem(R.id.refresh).setVisible(true);
                menu.findItem(R.id.ic_search).setVisible(true);
                menu.findItem(R.id.ic_scanner).setVisible(true);
                menu.findItem(R.id.tracking).setVisible(false);
                menu.findItem(R.id.ic_more).setVisible(false);
                menu.setGroupVisible(R.id.menu_grp_more, true);
                addMenuItemFont(menu, R.id.menu_item_display_done_task, getString(R.string.recently_done_task), R.color.black_87);
                menu.findItem(R.id.menu_item_display_done_task).setVisible(true);
                menu.findItem(R.id.menu_item_cant_pickup).setVisible(false);
                menu.findItem(R.id.menu_item_task_failed).setVisible(false);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    private void addMenuItemFont(Menu menu, int itemId, String title, int color) {
        try {
            MenuItem menuItem = menu.findItem(itemId);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);
            // Font 0 and the given color span the whole title, from 0 to its length.
            spannableStringBuilder.setSpan(FontUtil.getInstance().getFont(0), 0, spannableStringBuilder.length(), 0);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), color)), 0, spannableStringBuilder.length(), 0);
            menuItem.setTitle(spannableStringBuilder);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Replaces tasksMap with done tasks (status 4) and reports screen 0. showTasks must build or
     * reuse the adapter before it is marked as recently done. Menu items are hidden only if the
     * menu already exists.
     */
    private void displayRecentDoneTasks() {
        TaskHandlerUpdate taskHandler = new TaskHandlerUpdate();
        tasksMap = taskHandler.getTasksFromDB(MyApplication.getInstance().getApplicationContext(), "LocsTasks", 4);

        mListener.showBackBtnInToolbar();
        FragmentController fragmentController = FragmentController.getInstance();
        fragmentController.sendCurrFragmentStatusToActivity(mListener, TaskDepoFragment.this, false, 0, null, null, null);
        showTasks();

        adapter.setRecentlyDoneTask(true);

        if(menu != null) {
            menu.findItem(R.id.refresh).setVisible(false);
            menu.findItem(R.id.ic_more).setVisible(false);
            menu.findItem(R.id.ic_scanner).setVisible(false);
        }
    }

    public void searchTask(String query) {
        // Filters only from three characters up; one or two characters leave the list as it is,
        // and an empty query restores the full list.
        if (query.length() >= 3) {
            HashMap<String, ArrayList<TaskHeader>> retMap = TaskHandlerUpdate.getTaskHandler().filterLocations(adapter.getTasksList(), query);
            adapter.animateTo((ArrayList) retMap.get("data"));
            recyclerView.scrollToPosition(0);
        } else if (query.isEmpty()) {
            adapter.animateTo(adapter.getTasksList());
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void startScan(int requestCode) {
        // Restores the list UI first, then asks the activity to scan tags with the popup's request
        // code.
        cancelScan();
        mListener.startTagScan(null, true, requestCode);
    }

    @Override
    public void cancelScan() {
        isScanClicked = false;
        fvTasksLocs.setVisibility(View.VISIBLE);
        lvTasksLocs.setVisibility(View.VISIBLE);
        lvTasksLocs.setBackgroundColor(ContextCompat.getColor(MyApplication.getInstance().getApplicationContext(), R.color.transparent));
    }

    public boolean isScanClicked() {
        // dismiss the scan popup if it is showing
        if (scanPopupDialog != null) {
            scanPopupDialog.dismiss();
        }
        return isScanClicked;
    }
}
