/*
 * Shows the transporters' pending tasks at the depot in a RecyclerView backed by
 * TaskTransportersDepoAdapter, and opens a task's detail screen when any row other than the header
 * is tapped. showTasks loads the data lazily and then either builds the adapter or pushes the data
 * into the existing one, and updateTask forces a fresh load through that same path. The scroll
 * position lives in static fields that onPause writes and onResume applies, so it survives the
 * fragment being recreated. updateTrackingSts merges distance and time results from a tracking
 * response into task headers and redraws the list. onStart creates the TrackingHandler that
 * onDestroy stops.
 */
package com.solrania.tusker.view.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.solrania.tusker.MyApplication;
import com.solrania.tusker.R;
import com.solrania.tusker.controller.FragmentController;
import com.solrania.tusker.controller.TaskHandlerUpdate;
import com.solrania.tusker.model.request.TransporterPlaceRequest;
import com.solrania.tusker.model.response.TrackingResponse;
import com.solrania.tusker.model.view.TaskHeader;
import com.solrania.tusker.model.view.TaskTransportersDepo;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.DisplayUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NotificationUtility;
import com.solrania.tusker.view.OnFragmentInteractionListener;
import com.solrania.tusker.view.adapter.TaskTransportersDepoAdapter;
import com.solrania.tusker.view.androidhandler.TrackingHandler;
import com.solrania.tusker.view.swipe.RecyclerItemClickListener;

import java.util.TreeMap;

/**
 * This class lists the pending tasks of the transporters at the depot
 */
public class TaskTransporterDepoFragment extends Fragment {

    private static final String TAG = "TaskTransporterDepoFragment";
    /**
     * Static, so the saved first visible row is shared by every instance and outlives any single
     * fragment; -1 means nothing has been saved yet, and onResume then skips restoring.
     */
    private static int index = -1;
    /**
     * Pixel offset of the first visible row from the list's top padding, saved together with index
     * and passed to scrollToPositionWithOffset on resume.
     */
    public static int top = -1;
    private RecyclerView recyclerView;
    //The adapter for recyclerview
    private TaskTransportersDepoAdapter adapter;
    private OnFragmentInteractionListener mListener;

    private TaskTransportersDepo taskTransportersDepo;
    // Task headers keyed by order id, updated with tracking distance and time
    private TreeMap<String, TaskHeader> locTrackMap = new TreeMap<>();

    // Tracking handler
    private TrackingHandler trackingHandler;
    Handler handler;

    private Menu menu;

    LinearLayoutManager llm;

    public static TaskTransporterDepoFragment newInstance() {
        TaskTransporterDepoFragment fragment = new TaskTransporterDepoFragment();
        return fragment;
    }

    /**
     * Default constructor
     */
    public TaskTransporterDepoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Reports this fragment to the host activity through the controller before the layout is
        // inflated; mListener is already set here because onAttach runs before onCreateView.
        FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, this, false, 30, null, null, null);
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.fragment_depo_task, container, false);
        initUi(view);
        // Without this, onCreateOptionsMenu is not called, and setMenuItem never gets a menu to
        // work on.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the listener; otherwise the cast fails and a
            // ClassCastException naming the context is rethrown, which stops the attach.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Method to initialise ui components
     *
     * @param view
     */
    private void initUi(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        SwipeRefreshLayout srl = (SwipeRefreshLayout) view.findViewById(R.id.srl);
        // Pull-to-refresh is turned off on this screen; the list is refreshed through code calls
        // such as updateTask instead.
        srl.setEnabled(false);

        FloatingActionButton fab_showLoc = view.findViewById(R.id.fab_map_nav);
        fab_showLoc.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before the layout manager exists; showTasks already sets the adapter, and the same
        // adapter is set again below once the layout manager is in place.
        showTasks();

        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(recyclerView, (view1, position) -> {
                    // Position 0 is the header row
                    if (position == 0) {
                        return;
                    }
                    // Row 0 is the header, so adapter row n maps to entry n-1 of the task list;
                    // tapping row 3 opens the task at index 2.
                    TaskHeader taskHeader = (TaskHeader) adapter.getTaskHeaderList().get(position-1);
                    String taskId = taskHeader.getHeaderId();
                    taskHeader.getUserType();

                    // The task id and name are joined by an underscore, so id T42 and name North
                    // are sent as T42_North.
                    FragmentController.getInstance().sendCurrFragmentStatusToActivity
                            (
                                    mListener,
                                    TaskTransporterDepoFragment.this,
                                    true,
                                    23,
                                    taskId + "_" + taskHeader.getName(),
                                    null,
                                    null
                            );
                    TaskHandlerUpdate.getTaskHandler().taskDwReqByUserAction(true, false, 1);
                }
                ) {
                    @Override
                    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                        // Overridden to only log the call.
                        Log.e("disallow", "disallow");
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Created here and stopped in onDestroy, which therefore relies on onStart having run at
        // least once.
        trackingHandler = TrackingHandler.getInstance(this, 30, 600000);
        mListener.controlToolBar(true, true, false, true, true);
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // Restores the position saved by onPause; a failure is logged so that the menu and
            // sync steps below still run.
            if (index != -1)
                llm.scrollToPositionWithOffset(index, top);
        } catch (Exception ex) {
            Logger.getInstance().error(TAG, ex);
        }
        setMenuItem();
        // When the depotView preference is set, every resume requests a data sync of type 28 for
        // the stored franchisee id.
        if (LoginPreference.getInstance(getContext()).getBoolValue("depotView"))
            SyncUtils.dataSyncReq(28, LoginPreference.getInstance(getContext()).getStringValue("franchiseeId"));
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            index = llm.findFirstVisibleItemPosition();
            View v = recyclerView.getChildAt(0);
            // Offset of a partly hidden first row: a row scrolled 30 px above a list with no top
            // padding gives -30, and onResume passes that back so the row reappears exactly where
            // it was.
            top = (v == null) ? 0 : (v.getTop() - recyclerView.getPaddingTop());
        } catch (Exception e) {
            Log.e("pause", e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        trackingHandler.stop();
    }




    /**
     * Method to display the current pending task details
     */
    private void showTasks() {
        try {
            // Get the pending task list
            if (taskTransportersDepo == null) {
                taskTransportersDepo = new TaskHandlerUpdate().getTransportersFirstPendingTask(getActivity().getApplicationContext());
            }
            // If adapter already exists pass on the updated tasks
            if (adapter != null) {
                adapter.setUpdatedTasks(taskTransportersDepo);
                adapter.notifyDataSetChanged();
                recyclerView.setAdapter(adapter);
                recyclerView.invalidate();
            } else {
                adapter = new TaskTransportersDepoAdapter(getActivity(), taskTransportersDepo);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // Clear all notifications
                if (!DisplayUtil.getInstance().isAppIsInBackground(getContext()))
                    new NotificationUtility().clearAllNotification(getActivity());
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    public void sendTrackingReqToServer() {
        try {
            // Get the task list from the adapter
            adapter.getTaskHeaderList();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Utility function to update the tracked distance and time of the tasks
     *
     * @param requestJson
     * @param responseJson
     */
    public void updateTrackingSts(String requestJson, String responseJson) {
        try {
            Gson gson = new Gson();
            TransporterPlaceRequest track = gson.fromJson(requestJson, TransporterPlaceRequest.class);
            TrackingResponse trackResp = gson.fromJson(responseJson, TrackingResponse.class);
            // Request entries and response separations are matched by array index: separation i
            // belongs to the order of request entry i, and a null separation leaves that order's
            // task unchanged.
            TransporterPlaceRequest.Apsepration[] apSeparations = track.pl.ap_sep;
            for (int i = 0; i < apSeparations.length; i++) {
                if (trackResp.pl.separations[i] == null)
                    continue;

                String ordId = apSeparations[i].src.o_id;
                TaskHeader taskHeader = locTrackMap.get(ordId);
                // Rounds the distance to one decimal: 12.345 becomes 123.45, rounds to 123, and is
                // shown as 12.3 followed by the km string.
                double res = (double) Math.round (trackResp.pl.separations[i].distance.doubleValue() * 10.0);
                taskHeader.setTkDistance(res/10 + " " + getString(R.string.km));
                // Integer division by 60 drops the remainder, so a duration of 754 is shown as 12
                // followed by the min string.
                taskHeader.setTkTime(trackResp.pl.separations[i].duration.intValue() / 60 + " " + getString(R.string.min));
            }
            // Refresh the adapter
            adapter.setUpdatedTasks(taskTransportersDepo);
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            // A failure partway through is logged, and the headers updated before it keep their
            // new values without a redraw.
            Logger.getInstance().error(TAG, e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Kept so that setMenuItem, which onResume also calls, can reach the menu; until this runs
        // the field is null and setMenuItem does nothing.
        this.menu = menu;
        setMenuItem();
    }

    /**
     * Method to show the refresh and search options in the ActionBar.
     */
    private void setMenuItem() {
        if (menu != null) {
            menu.findItem(R.id.refresh).setVisible(true);
            menu.findItem(R.id.ic_search).setVisible(true);
        }

    }

    /**
     * Function to update task to adapter
     */
    public void updateTask() {
        // Get the pending task list
        taskTransportersDepo = new TaskHandlerUpdate().getTransportersFirstPendingTask(MyApplication.getInstance().getApplicationContext());
        // set the tasks list to the adapter
        showTasks();
    }
}
