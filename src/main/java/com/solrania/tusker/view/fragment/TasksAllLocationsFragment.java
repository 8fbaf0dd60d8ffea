/*
 * Shows the courier's tasks grouped under location headers and lets the user open them, accept
 * them in bulk or report that they couldn't be picked up. TaskHandlerUpdate.getTasksFromDB fills
 * tasksMap, whose "DsplTasks" list feeds the adapter and whose "hideTasksPerLoc" map (kept as
 * tasksLocMap) holds each header's tasks by header id. Row taps send those lists on through
 * FragmentController or open TaskDetailActivity. In select mode, checkbox clicks gather task ids
 * and their pair ids into shared sets, which the accept and can't-pickup menu actions write to the
 * local DB and sync queue. onCreate must parse the arguments before onCreateView builds the views
 * and onActivityCreated loads data, creates the adapter and then attaches the click listeners that
 * need it.
 */
package com.solrania.tusker.view.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solrania.tusker.MyApplication;
import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.ConfigurationHandler;
import com.solrania.tusker.controller.FragmentController;
import com.solrania.tusker.controller.LocationHandler;
import com.solrania.tusker.controller.TaskHandlerUpdate;
import com.solrania.tusker.model.request.PickupNotRdyReq;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.model.view.TaskHeader;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NetworkUtil;
import com.solrania.tusker.view.OnFragmentInteractionListener;
import com.solrania.tusker.view.activity.TaskDetailActivity;
import com.solrania.tusker.view.adapter.TasksAllLocationsAdapter;
import com.solrania.tusker.view.dialog.ScanPopupDialog;
import com.solrania.tusker.view.swipe.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class TasksAllLocationsFragment extends Fragment  implements ScanPopupDialog.ScanListener {

    /**
     * Host activity, set in onAttach and cleared in onDetach; every navigation, toolbar and scan
     * request goes through it.
     */
    private OnFragmentInteractionListener mListener;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout srl;
    private LinearLayoutManager llm;
    /**
     * True while multi-select is active: row taps are ignored, checkboxes are shown through
     * adapter.setTaskMode, and the menu offers accept, unselect and can't-pickup.
     */
    private boolean isAcceptTaskMode = false;
    private Menu menu;
    private TasksAllLocationsAdapter adapter;
    /**
     * Map returned by getTasksFromDB: "DsplTasks" is the row list, whose position 0 the tap
     * handler skips, and "hideTasksPerLoc" maps header ids to their task lists.
     */
    private HashMap tasksMap;
    /**
     * Header id to list of that location's items, read from tasksMap in showTasks; lists taken
     * from it are changed in place by the tap handler.
     */
    private HashMap tasksLocMap;
    /**
     * Ids, pair ids included, of checked tasks whose interaction type was not 17 when checked;
     * created lazily on the first checkbox click and nulled by clearTasksInteraction.
     */
    private HashSet<String> acceptTaskSet;
    /**
     * Ids, pair ids included, of checked tasks that already had interaction type 17; accept
     * ignores this set, while can't-pickup includes it.
     */
    private HashSet<String> acceptedTaskSet;
    /**
     * Header ids checked in select mode; unselect walks these to undo per-task changes before
     * everything is cleared.
     */
    private HashSet<String> acceptTaskHeaderSet;
    private String TAG = getClass().getName();
    private ScanPopupDialog scanPopupDialog;
    private LinearLayout lvTasksLocs;
    private FrameLayout fvTasksLocs;
    /**
     * Set when the scanner icon is tapped and cleared by cancelScan; exposed through
     * isScanClicked().
     */
    private boolean isScanClicked = false;
    Handler handler;

    private static final String BACK_SCREEN = "backScreen";
    private static final String DATA = "data";
    private static final String TASK_STATUS = "taskStatus";
    private int backScr;
    /**
     * Static, so the saved scroll position outlives this instance and is applied by any later
     * instance of the class, such as one recreated after a configuration change; -1 means nothing
     * saved yet.
     */
    private static int index = -1; // orientation change position
    private static int top = -1; // orientation change position
    /**
     * Value 4 selects the recently-done list: updateTask returns early and refresh, more and
     * scanner menu items are hidden.
     */
    private int taskStatus = 0;
    /**
     * Both come from the DATA argument split at "_"; ownerId being non-null switches the fragment
     * to its owner/transporter mode.
     */
    private String ownerId, transporterName;
    /**
     * Set only from the recently-done menu item, so that an empty result there does not send the
     * empty-list code to the activity in showTasks.
     */
    private boolean isRecentTaskDoneFromTasksAllLocation = false;
    public TasksAllLocationsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @return A new instance of fragment TasksAllLocationsFragment.
     */
    public static TasksAllLocationsFragment newInstance(int backScreen, String data, int status) {
        // DATA is stored only when non-null; without it onCreate leaves ownerId null and the
        // fragment shows the all-locations list.
        TasksAllLocationsFragment fragment = new TasksAllLocationsFragment();
        Bundle args = new Bundle();
        args.putInt(BACK_SCREEN, backScreen);
        args.putInt(TASK_STATUS, status);
        if (data != null)
        args.putString(DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            backScr = getArguments().getInt(BACK_SCREEN);
            taskStatus = getArguments().getInt(TASK_STATUS);
            if (getArguments().getString(DATA) != null) {
                String data = getArguments().getString(DATA);
                    // Example: data "A1_Bob" gives ownerId "A1" and transporterName "Bob"; data
                    // without "_" leaves both null, and for "A_B_C" only "A" and "B" are kept.
                    if (data.contains("_")) {
                        ownerId = data.split("_")[0];
                        transporterName = data.split("_")[1];
                    }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FragmentController fragmentController = FragmentController.getInstance();
        // Runs before inflation, passing backScr and ownerId along with the numeric codes
        // FragmentController expects for this screen.
        fragmentController.sendCurrFragmentStatusToActivity(mListener, this,
                false, 23, null, backScr, ownerId);
        // Inflate the layout for this fragment
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view =  inflater.inflate(R.layout.fragment_depo_task, container, false);
        initUi(view);
        setHasOptionsMenu(true);
        FireBaseAnalyticsUtil.getInstance().logCurrScreen(getClass().getName());
        ConfigurationHandler configurationHandler = new ConfigurationHandler(getContext());
        // The toolbar is set up here only when the "task_seq_not_enabled" feature is on; otherwise
        // it keeps whatever state the activity gave it.
        if(configurationHandler.isFeatureEnable("task_seq_not_enabled"))
            mListener.controlToolBar(true, true,true, true, true);
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails at attach time with a message
            // naming the context, instead of failing later on the first callback.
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

    private void initUi(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        srl = (SwipeRefreshLayout)view.findViewById(R.id.srl);
        // Pull-to-refresh is off, but srl is still used as a spinner by updateTask and
        // dwTransporterTask through setRefreshing.
        srl.setEnabled(false);
        FloatingActionButton floatingActionButton = (FloatingActionButton)view.findViewById(R.id.fab_map_nav);
        floatingActionButton.setVisibility(View.GONE);
        // The button is hidden, yet its listener stays; if shown, it removes element 0 from the
        // very list stored in tasksMap and sends the rest on.
        floatingActionButton.setOnClickListener(view1 -> {
            ArrayList items = (ArrayList)tasksMap.get("DsplTasks");
            items.remove(0);
            FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, this,
                    true, 26, items, 23, null);
        });
        // These two views are dimmed or hidden while the scan popup or the can't-pickup dialog is
        // open and restored afterwards.
        lvTasksLocs = (LinearLayout)view.findViewById(R.id.lv_tasks_locs);
        fvTasksLocs = (FrameLayout)view.findViewById(R.id.fv_tasks_locs);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Picks the load path: status 4 shows recently done tasks, no ownerId shows all locations,
        // otherwise the transporter path runs with an adapter built on null data.
        if (taskStatus == 4)
            displayRecentDoneTasks();
        else if (ownerId == null)
            showTasks();
        else {
            dwTransporterTask();
            adapter = new TasksAllLocationsAdapter(getContext(), null, null, null, transporterName);
        }

        // The adapter must exist by this point, since enableOnClickListner calls
        // adapter.setClickListener right after it is attached.
        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);
        enableOnClickListner();
    }


    //Respective Task display on click of the task Item
    private void enableOnClickListner() {
        // Row taps are ignored in select mode and on position 0; otherwise the header's name,
        // compared case-insensitively, decides where its task list is sent.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(recyclerView,
                (view, position) -> {
                        try{
                            if(!isAcceptTaskMode) {
                                if (position != 0) {
                                    TaskHeader header = (TaskHeader) ((ArrayList) tasksMap.get("DsplTasks")).get(position);
                                    if (header.getName().equalsIgnoreCase("Home")) {
                                        ArrayList items = (ArrayList) tasksLocMap.get(header.getHeaderId());
                                        FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener,
                                                TasksAllLocationsFragment.this, true, 22, items,
                                                23, null);
                                    } else if (header.getName().equalsIgnoreCase("Depot")) {
                                        ArrayList items = (ArrayList) tasksLocMap.get(header.getHeaderId());
                                        FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener,
                                                TasksAllLocationsFragment.this, true, 22, items,
                                                23, null);
                                    } else if (header.getName().equalsIgnoreCase("Lunch") ||
                                            header.getName().equalsIgnoreCase("Hold")) {
                                        // For Lunch or Hold with a stay id, the first row of the
                                        // stay's own task list is appended to this header's list,
                                        // which is the list held in tasksLocMap.
                                        ArrayList items = (ArrayList) tasksLocMap.get(header.getHeaderId());
                                        if (header.getStayId() != null) {
                                            TaskHandlerUpdate taskHandlerUpdate = new TaskHandlerUpdate();
                                            HashMap map = taskHandlerUpdate.getTasksFromDB(getContext(), header.getStayId(), 0);
                                            ArrayList stayItem = (ArrayList) map.get("DsplTasks");
                                            items.add(stayItem.get(0));
                                        }
                                        FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener,
                                                TasksAllLocationsFragment.this, true, 22, items,
                                                23, null);
                                    } else if (ownerId == null) {
                                        // The current mode's status is stamped on the header so
                                        // the next screen receives it with the list.
                                        header.setTaskStatus(taskStatus);
                                        ArrayList items = (ArrayList) tasksLocMap.get(header.getHeaderId());
                                        // A single task opens its detail screen directly with
                                        // request code 3; more tasks are passed as a map in the
                                        // same "DsplTasks" shape getTasksFromDB returns.
                                        if (items.size() == 1) {
                                            Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
                                            Task displayTask = (Task) items.get(0);
                                            intent.putExtra("taskDetail", displayTask);
                                            startActivityForResult(intent, 3);
                                        } else {
                                            // The header is inserted at index 0 of the location's
                                            // list in place, mirroring tasksMap, where position 0
                                            // is the leading row.
                                            items.add(0, header);
                                            HashMap hashMap = new HashMap();
                                            hashMap.put("DsplTasks", items);
                                            FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener,
                                                    TasksAllLocationsFragment.this, true, 0, hashMap, null, null);
                                        }
                                    }

                                }
                                // Logged for every tap outside select mode, including taps on
                                // position 0 and on headers that matched no case.
                                FireBaseAnalyticsUtil.getInstance().logEvent("TasksAllLocations_OnClick_Item", null);
                            }                        }catch (Exception e){
                            Logger.getInstance().error(TAG, e);
                        }
                }) {
                    // Left empty, so a child's request to stop interception is not acted on by
                    // this listener.
                    @Override
                    public void onRequestDisallowInterceptTouchEvent(boolean arg0) {

                    }
                });
        // Checkbox clicks in select mode: checking adds the header and claims its tasks,
        // unchecking undoes that; both sets are created lazily here.
        adapter.setClickListener((view, position) -> {
            if (view.getId()  == R.id.checkBox) {
                if (acceptTaskSet == null)
                    acceptTaskSet = new HashSet<>();
                if(acceptTaskHeaderSet == null)
                    acceptTaskHeaderSet = new HashSet<>();
                if (((CheckBox)view).isChecked()) {
                    TaskHeader header = (TaskHeader)((ArrayList) tasksMap.get("DsplTasks")).get(position);
                    ArrayList items = (ArrayList) tasksLocMap.get(header.getHeaderId());
                    acceptTaskHeaderSet.add(header.getHeaderId());
                    for (Object item: items) {
                        if(item instanceof Task) {
                            Task task = (Task)item;
                            // Example: a header with T1 (type 13) and T2 (type 17); checking puts
                            // T1 and its pair into acceptTaskSet and sets T1 to 17, while T2 and
                            // its pair go into acceptedTaskSet.
                            if(task.getIntrectionType() != 17) {
                                acceptTaskSet.add(task.getTaskId());
                                // The pair id comes from the DB for this task and its PrId; null
                                // means the task has no pair and nothing extra is added.
                                String pairId = TaskHandlerUpdate.getTaskHandler().getPairTaskId(getContext(), task.getTaskId(), task.getPrId());
                                if(pairId != null)
                                    acceptTaskSet.add(pairId);
                                task.setIntrectionType(17);
                            }else if(task.getIntrectionType() == 17 ) {
                                if(acceptedTaskSet == null)
                                    acceptedTaskSet = new HashSet<>();
                                acceptedTaskSet.add(task.getTaskId());
                                String pairId = TaskHandlerUpdate.getTaskHandler().getPairTaskId(getContext(), task.getTaskId(), task.getPrId());
                                if(pairId != null)
                                    acceptedTaskSet.add(pairId);
                            }
                        }
                    }
                } else {
                    // Unchecking looks only at tasks now at 17: those in acceptTaskSet are removed
                    // with their pairs and set to 13, those in acceptedTaskSet are removed and
                    // stay at 17.
                    TaskHeader header = (TaskHeader)((ArrayList) tasksMap.get("DsplTasks")).get(position);
                    ArrayList items = (ArrayList) tasksLocMap.get(header.getHeaderId());
                    acceptTaskHeaderSet.remove(header.getHeaderId());
                    for (Object item: items) {
                        if (item instanceof Task) {
                            Task task = (Task)item;
                            if (task.getIntrectionType() == 17) {
                                // When acceptTaskSet is null or empty only acceptedTaskSet is
                                // checked; in the example above, unchecking sets T1 back to 13 and
                                // drops T2 from acceptedTaskSet.
                                if(acceptTaskSet != null && !acceptTaskSet.isEmpty()) {
                                    if (acceptTaskSet.contains(task.getTaskId())) {
                                        acceptTaskSet.remove(task.getTaskId());
                                        String pairId = TaskHandlerUpdate.getTaskHandler().getPairTaskId(getContext(), task.getTaskId(), task.getPrId());
                                        if (pairId != null)
                                            acceptTaskSet.remove(pairId);
                                        task.setIntrectionType(13);
                                    }else if (acceptedTaskSet != null && acceptedTaskSet.contains(task.getTaskId())) { // already have accepted tasks in accepted set
                                        acceptedTaskSet.remove(task.getTaskId());
                                        String pairId = TaskHandlerUpdate.getTaskHandler().getPairTaskId(getContext(), task.getTaskId(), task.getPrId());
                                        if (pairId != null)
                                            acceptedTaskSet.remove(pairId);
                                        task.setIntrectionType(17);
                                    }
                                }else if (acceptedTaskSet != null && acceptedTaskSet.contains(task.getTaskId())) {
                                        acceptedTaskSet.remove(task.getTaskId());
                                        String pairId = TaskHandlerUpdate.getTaskHandler().getPairTaskId(getContext(), task.getTaskId(), task.getPrId());
                                        if (pairId != null)
                                            acceptedTaskSet.remove(pairId);
                                        task.setIntrectionType(17);
                                    }

                                }
                            }
                        }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the first visible row and its pixel offset saved by onPause; -1 means no
        // position was saved.
        if (index != -1) {
            llm.scrollToPositionWithOffset( index, top );
        }
        showMenuGroup();
    }

    @Override
    public void onPause() {
        super.onPause();
        try{
            // Example: if the first visible child's top is 40px and the list's top padding is
            // 16px, top becomes 24; with no child it becomes 0.
            index =  llm.findFirstVisibleItemPosition();
            View view = recyclerView.getChildAt(0);
            top = (view == null) ? 0 : (view.getTop() - recyclerView.getPaddingTop());
        }catch (Exception e){
            Log.e("pos", e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Entering select mode recolours the titles so accept, unselect and can't-pickup look
        // enabled and select looks dimmed, then hides select and shows unselect.
        if (id == R.id.menu_item_select) {
            if(!isAcceptTaskMode){
                isAcceptTaskMode = true;
                addMenuItemFont(menu, R.id.menu_item_accept, getString(R.string.menu_accept_tasks), R.color.black_87);
                addMenuItemFont(menu, R.id.menu_item_unselect, getString(R.string.menu_unselect_tasks), R.color.black_87);
                addMenuItemFont(menu, R.id.menu_item_reject, getString(R.string.cnt_pickup), R.color.black_87);
                addMenuItemFont(menu, R.id.menu_item_select, getString(R.string.menu_sel_tasks), R.color.black_38);
                adapter.setTaskMode(isAcceptTaskMode);
                menu.findItem(R.id.menu_item_unselect).setVisible(true);
                item.setVisible(false);
                FireBaseAnalyticsUtil.getInstance().logEvent("TasksAllLocations_Select", null);
            }
        } else if (id == R.id.menu_item_accept) {
            try{
                // Accept needs at least one id in acceptTaskSet; tasks already at 17 live only in
                // acceptedTaskSet and are not resent.
                if(acceptTaskSet != null && !acceptTaskSet.isEmpty()) {
                    // The id list is captured as text before the set is cleared so it can be
                    // logged at the end.
                    String acceptedTaskIds = Arrays.toString(acceptTaskSet.toArray(new String[acceptTaskSet.size()]));
                    // Every id, pair ids included, is queued for sync and written to the DB with
                    // type 17; the toast count is the set size, so two tasks that each have a pair
                    // show 4.
                    TaskHandlerUpdate.getTaskHandler().addTaskMobStsToSync(getContext(), 17, acceptTaskSet);
                    updateTaskToDB(acceptTaskSet, 17);
                    Toast.makeText(getContext(), acceptTaskSet.size() + " " + getString(R.string.toast_task_accepted), Toast.LENGTH_SHORT)
                            .show();
                    acceptTaskSet.clear();
                    // After the accepted set is gone, clearTasksInteraction also drops the header
                    // and already-accepted sets before the menu leaves select mode.
                    acceptTaskSet = null;
                    clearTasksInteraction();
                    isAcceptTaskMode = false;
                    showMenuGroup();
                    adapter.setTaskMode(isAcceptTaskMode);
                    FireBaseAnalyticsUtil.getInstance().logEvent("TasksAllLocations_Accept", null);
                    Logger.getInstance().info(TAG,"TasksAllLocations Accepted Tasks :" + acceptedTaskIds);
                } else
                    Toast.makeText(getContext(), R.string.toast_sel_task, Toast.LENGTH_SHORT).show();
            }catch (Exception e){
                Logger.getInstance().error(TAG, e);
            }
        } else if (id == R.id.menu_item_unselect) {
            try {
                // if any tasks are accepted/updated for accepted then remove them from updated list
                if (acceptTaskHeaderSet != null) {
                    for (String headerTaskId : acceptTaskHeaderSet) {
                        if (tasksLocMap != null) {
                            ArrayList items = (ArrayList) tasksLocMap.get(headerTaskId);
                            if (items != null) {
                                for (Object taskItem : items) {
                                    if (taskItem instanceof Task) {
                                        if (((Task) taskItem).getIntrectionType() == 17) {
                                            if (acceptTaskSet != null && acceptTaskSet.contains(((Task) taskItem).getTaskId())) {
                                                acceptTaskSet.remove(((Task) taskItem).getTaskId());
                                                String pairId = TaskHandlerUpdate.getTaskHandler().getPairTaskId(getContext(),
                                                        ((Task) taskItem).getTaskId(), ((Task) taskItem).getPrId());
                                                if (pairId != null)
                                                    acceptTaskSet.remove(pairId);
                                                ((Task) taskItem).setIntrectionType(13);
                                            }else if (acceptedTaskSet != null && acceptedTaskSet.contains(((Task) taskItem).getTaskId())){
                                                acceptedTaskSet.remove(((Task) taskItem).getTaskId());
                                                String pairId = TaskHandlerUpdate.getTaskHandler().getPairTaskId(getContext(),
                                                        ((Task) taskItem).getTaskId(), ((Task) taskItem).getPrId());
                                                if (pairId != null)
                                                    acceptedTaskSet.remove(pairId);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The event and info log run once per checked header, inside the header
                        // loop.
                        FireBaseAnalyticsUtil.getInstance().logEvent("TasksAllLocations_UnSelect", null);
                        Logger.getInstance().info(TAG,getClass().getName() + ", UnSelect Tasks :" +
                                Arrays.toString(acceptTaskHeaderSet.toArray(new String[acceptTaskSet.size()])));

                    }
                    clearTasksInteraction();
                }
                // Select mode ends even when no header was checked.
                isAcceptTaskMode = false;
                showMenuGroup();
                adapter.setTaskMode(isAcceptTaskMode);
            }catch (Exception e){
                Logger.getInstance().error(TAG, e);
            }

        } else if (id == R.id.menu_item_reject) {
                // Can't-pickup opens the dialog when either set has an id; with both empty or null
                // it only shows the select-task toast.
                if(acceptTaskSet == null || acceptTaskSet.isEmpty()) {
                    if(acceptedTaskSet == null || acceptedTaskSet.isEmpty())
                        Toast.makeText(getContext(), R.string.toast_sel_task, Toast.LENGTH_SHORT).show();
                    else
                        cantPickup();
                } else {
                    cantPickup();
                }
        }else if(id ==R.id.menu_item_display_done_task){
            // Switches this instance to the recently-done view; the flag stops showTasks from
            // reporting an empty list to the activity.
            taskStatus = 4;
            isRecentTaskDoneFromTasksAllLocation = true;
            displayRecentDoneTasks();

        }
        return super.onOptionsItemSelected(item);
    }

    private void displayRecentDoneTasks() {
        // Status 4 data is loaded into tasksMap first, so showTasks keeps it instead of reloading,
        // then the adapter is marked as showing recently done tasks.
        TaskHandlerUpdate taskHandlerUpdate = new TaskHandlerUpdate();
        tasksMap = taskHandlerUpdate.getTasksFromDB(MyApplication.getInstance().getApplicationContext(), "LocsTasks", 4);
        mListener.showBackBtnInToolbar();
        FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, this, false, 0, null, null, null);
        showTasks();
        adapter.setRecentlyDoneTask(true);
        // The menu may not exist yet when this runs from onActivityCreated; onCreateOptionsMenu
        // then hides the same items itself because taskStatus is 4.
        if(menu !=null){
            menu.findItem(R.id.refresh).setVisible(false);
            menu.findItem(R.id.ic_more).setVisible(false);
            menu.findItem(R.id.ic_scanner).setVisible(false);
        }

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menuItem, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menuItem, inflater);
        menu = menuItem;
        // With no ownerId showMenuGroup sets the normal items; in owner mode refresh, search, more
        // and scanner are hidden.
        if (ownerId == null)
            showMenuGroup();
        else {
            menu.findItem(R.id.refresh).setVisible(false);
            menu.findItem(R.id.ic_search).setVisible(false);
            menu.findItem(R.id.ic_more).setVisible(false);
            menu.findItem(R.id.ic_scanner).setVisible(false);
        }
        MenuItem scanner = menu.findItem(R.id.ic_scanner);
        // The scanner item's action view must be an ImageView; tapping it dims the list and opens
        // ScanPopupDialog with this fragment as its ScanListener.
        ImageView iconMenu = (ImageView) scanner.getActionView();
        iconMenu.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.qr_icon));
        iconMenu.setOnClickListener(v -> {
            isScanClicked = true;
            fvTasksLocs.setVisibility(View.GONE);
            lvTasksLocs.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.dark_gray_84));
            scanPopupDialog = new ScanPopupDialog();
            scanPopupDialog.initPopup(this, getContext(), v);
        });
        // In the recently-done view the more group is hidden as well, so only the remaining items
        // show.
        if (taskStatus == 4){
            menu.findItem(R.id.refresh).setVisible(false);
            menu.findItem(R.id.ic_more).setVisible(false);
            menu.findItem(R.id.ic_scanner).setVisible(false);
            menu.setGroupVisible(R.id.menu_grp_more,false);
        }
    }

    /**
     * Sets menu visibility for the current mode; it does nothing until onCreateOptionsMenu has
     * stored the menu, and any lookup failure is logged.
     */
    private void showMenuGroup() {
        try{
            if (menu != null) {
                if (ownerId != null) {
                    menu.findItem(R.id.refresh).setVisible(false);
                    menu.findItem(R.id.ic_search).setVisible(false);
                    menu.findItem(R.id.ic_more).setVisible(false);
                    menu.findItem(R.id.ic_scanner).setVisible(false);
                }else {
                    menu.findItem(R.id.refresh).setVisible(true);
                    menu.findItem(R.id.ic_search).setVisible(true);
                    menu.findItem(R.id.ic_more).setVisible(false);
                    menu.findItem(R.id.ic_scanner).setVisible(true);
                    ConfigurationHandler configurationHandler = new ConfigurationHandler(getContext());
                    // With "task.intr" on, the select/accept/unselect/can't-pickup group is shown
                    // and coloured by isAcceptTaskMode; otherwise the more group offers only the
                    // recently-done item.
                    if (configurationHandler.isFeatureEnable("task.intr"))     {
                        menu.setGroupVisible(R.id.menu_grp_interaction_more, true);
                        if(!isAcceptTaskMode) {
                            addMenuItemFont(menu, R.id.menu_item_select, getString(R.string.menu_sel_tasks), R.color.black_87);
                            menu.findItem(R.id.menu_item_select).setVisible(true);
                            menu.findItem(R.id.menu_item_unselect).setVisible(false);
                            addMenuItemFont(menu, R.id.menu_item_accept, getString(R.string.menu_accept_tasks), R.color.black_38);
                            addMenuItemFont(menu, R.id.menu_item_reject, getString(R.string.cnt_pickup), R.color.black_38);
                        }else {
                            addMenuItemFont(menu, R.id.menu_item_accept, getString(R.string.menu_accept_tasks), R.color.black_87);
                            addMenuItemFont(menu, R.id.menu_item_unselect, getString(R.string.menu_unselect_tasks), R.color.black_87);
                            addMenuItemFont(menu, R.id.menu_item_reject, getString(R.string.cnt_pickup), R.color.black_87);
                            menu.findItem(R.id.menu_item_select).setVisible(false);
                        }
                    }else {
                        menu.setGroupVisible(R.id.menu_grp_more, true);
                        addMenuItemFont(menu, R.id.menu_item_display_done_task, getString(R.string.recently_done_task), R.color.black_87);
                        menu.findItem(R.id.menu_item_display_done_task).setVisible(true);
                        menu.findItem(R.id.menu_item_cant_pickup).setVisible(false);
                        menu.findItem(R.id.menu_item_task_failed).setVisible(false);
                    }
                }
            }
        } catch (Exception e){
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Applies the app font and the given colour resource as spans over the whole title, so callers
     * can dim or enable an item by colour alone.
     */
    private void addMenuItemFont(Menu menu, int id, String title, int color) {
        MenuItem menuItem = menu.findItem(id);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);
        spannableStringBuilder.setSpan(FontUtil.getInstance().getFont(0), 0, spannableStringBuilder.length(),
                0);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                color)), 0, spannableStringBuilder.length(), 0);
        menuItem.setTitle(spannableStringBuilder);
    }

    /**
     * Loads from the DB only when tasksMap is null; callers that want fresh data assign tasksMap
     * first, as updateTask and displayRecentDoneTasks do.
     */
    private void showTasks() {
        try{
            if(tasksMap == null) {
                TaskHandlerUpdate taskHandlerUpdate = new TaskHandlerUpdate();
                if (ownerId == null) {
                    tasksMap = taskHandlerUpdate.getTasksFromDB(MyApplication.getInstance().getApplicationContext(), "LocsTasks", 0);
                }
                else {
                    tasksMap = taskHandlerUpdate.getTasksFromDB(MyApplication.getInstance().getApplicationContext(), "ownerId_" + ownerId, 0);
                }
            }
            tasksLocMap = (HashMap)tasksMap.get("hideTasksPerLoc");
            // An empty result outside the menu-opened recently-done view sends code 99 to the
            // activity; the adapter is still created or updated below.
            if (tasksMap.isEmpty() && !isRecentTaskDoneFromTasksAllLocation)
                FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, this, true,
                    99, null, null, null);
            // The adapter is built once and then given new data through setUpdatedTasks, so click
            // listeners attached to it stay in place.
            if (adapter == null){
                adapter = new TasksAllLocationsAdapter(getActivity(), (ArrayList) tasksMap.get("DsplTasks"), tasksMap,
                        tasksLocMap, transporterName);
           }else{
                adapter.setUpdatedTasks((ArrayList)tasksMap.get("DsplTasks"), tasksMap, tasksLocMap);
        }
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }catch (Exception e){
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Reloads tasks unless in the recently-done view: location mode redraws at once, while owner
     * mode shows the spinner and redraws after 1000ms.
     */
    public void updateTask() {
        if (taskStatus == 4)
            return;
        TaskHandlerUpdate taskHandlerUpdate = new TaskHandlerUpdate();
        if (ownerId == null) {
            tasksMap = taskHandlerUpdate.getTasksFromDB(MyApplication.getInstance().getApplicationContext(), "LocsTasks", 0);
            showTasks();
        }
        else {
            tasksMap = taskHandlerUpdate.getTasksFromDB(MyApplication.getInstance().getApplicationContext(), "ownerId_" + ownerId, 0);
            srl.setRefreshing(true);
            // A Handler built without a looper uses the current thread's, so the delayed redraw
            // runs on the thread that called updateTask.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                showTasks();
                srl.setRefreshing(false);
            }, 1000);
        }
    }

    /**
     * Filters with three or more characters, and an empty string restores the adapter's full list;
     * one or two characters leave the current view unchanged.
     */
    public void searchTask(String filterText){
        try {
            if (filterText.length() >= 3) {
                TaskHandlerUpdate taskHandlerUpdate = TaskHandlerUpdate.getTaskHandler();
                HashMap returnMap = taskHandlerUpdate.filterLocations(adapter.getTaskList(), filterText);
                ArrayList itemList = (ArrayList) returnMap.get("data");
                adapter.animateTo(itemList);
                recyclerView.scrollToPosition(0);
                FireBaseAnalyticsUtil.getInstance().logEvent("TasksAllLocations_Filter", null);
            }
            else if (filterText.isEmpty()) {
                adapter.animateTo(adapter.getTaskList());
                recyclerView.scrollToPosition(0);
            }
        }catch (Exception e){
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Issues one DB update per id, each with only the intr_type column set.
     */
    private void updateTaskToDB(HashSet<String> taskIds, int intrType) {
        Iterator<String> iterator = taskIds.iterator();
        while (iterator.hasNext()){
            ContentValues contentValues = new ContentValues();
            contentValues.put("intr_type", intrType);
            TaskHandlerUpdate.getTaskHandler().updateTaskDataToDB(getActivity().getApplicationContext(), contentValues, iterator.next());
        }
    }

    /**
     * Shows a non-cancellable confirm dialog over a dimmed list with toolbar controls off; both
     * answers restore the list, toolbar and menu and leave select mode.
     */
    private void cantPickup() {
        try {
            fvTasksLocs.setVisibility(View.GONE);
            lvTasksLocs.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.dark_gray_84));
            mListener.controlToolBar(false, false, false, false, false);
            MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                    .customView(R.layout.popup_general, false).build();
            View rootView = materialDialog.getCustomView();
            materialDialog.setCancelable(false);
            materialDialog.setCanceledOnTouchOutside(false);
            if (rootView != null) {
                TextView tvGeneralPrompt = (TextView) rootView.findViewById(R.id.tv_content);
                TextView tvYes = (TextView) rootView.findViewById(R.id.tv_yes);
                TextView tvNo = (TextView) rootView.findViewById(R.id.tv_no);
                tvGeneralPrompt.setTypeface(FontUtil.getInstance().getFont(0));
                tvYes.setTypeface(FontUtil.getInstance().getFont(0));
                tvNo.setTypeface(FontUtil.getInstance().getFont(0));
                tvYes.setOnClickListener(v -> {
                    // Yes must queue the rejection before clearTasksInteraction, since
                    // addRejTasksToSync reads both sets; updateTask then reloads the changed
                    // statuses.
                    addRejTasksToSync();
                    fvTasksLocs.setVisibility(View.VISIBLE);
                    lvTasksLocs.setVisibility(View.VISIBLE);
                    lvTasksLocs.setBackgroundColor(ContextCompat.getColor(MyApplication.getInstance().getApplicationContext(), R.color.transparent));
                    isAcceptTaskMode = false;
                    mListener.controlToolBar(true, false, false, false, false);
                    showMenuGroup();
                    adapter.setTaskMode(isAcceptTaskMode);
                    clearTasksInteraction();
                    updateTask();
                    FireBaseAnalyticsUtil.getInstance().logEvent("TasksAllLocations_Cant_Pickup", null);
                    materialDialog.dismiss();
                });
                // No reloads tasks and discards the selection without writing anything.
                tvNo.setOnClickListener(v -> {
                    updateTask();
                    fvTasksLocs.setVisibility(View.VISIBLE);
                    lvTasksLocs.setVisibility(View.VISIBLE);
                    lvTasksLocs.setBackgroundColor(ContextCompat.getColor(MyApplication.getInstance().getApplicationContext(), R.color.transparent));
                    isAcceptTaskMode = false;
                    mListener.controlToolBar(true, false, false, false, false);
                    showMenuGroup();
                    adapter.setTaskMode(isAcceptTaskMode);
                    clearTasksInteraction();
                    materialDialog.dismiss();
                });
                materialDialog.show();
            }
        }catch (Exception e){
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Does nothing when both sets are empty or null; otherwise each id gets status 6 and the
     * current epoch milliseconds in the DB and is sent in one request.
     */
    private void addRejTasksToSync(){
        if((acceptTaskSet == null || acceptTaskSet.isEmpty()) && (acceptedTaskSet == null || acceptedTaskSet.isEmpty()))
            return;
        PickupNotRdyReq pickupNotRdyReq = new PickupNotRdyReq();
        PickupNotRdyReq.Payload payload = new PickupNotRdyReq.Payload();
        PickupNotRdyReq.Rmk rmk = new PickupNotRdyReq.Rmk();
        ArrayList<String> taskIdList = null;
        if(acceptTaskSet != null){
            taskIdList = new ArrayList<>(acceptTaskSet);
            for (String taskId : taskIdList) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("status", 6);
                contentValues.put("datetime", new Date().getTime());
                TaskHandlerUpdate.getTaskHandler().updateTaskDataToDB(getActivity().getApplicationContext(), contentValues, taskId);
            }
            // t_ids is set only when the list is non-empty; the second block assigns the same
            // merged list again.
            if(!taskIdList.isEmpty())
                payload.t_ids = taskIdList;
        }
        if (acceptedTaskSet != null){
            ArrayList<String> tempList = new ArrayList<>(acceptedTaskSet);
            // Accepted ids are appended to the list already built from acceptTaskSet; example: {A}
            // and {B} give t_ids [A, B].
            if(taskIdList == null)
                taskIdList = new ArrayList<>();
            for (String taskId : tempList) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("status", 6);
                contentValues.put("datetime", new Date().getTime());
                TaskHandlerUpdate.getTaskHandler().updateTaskDataToDB(MyApplication.getInstance().getApplicationContext(), contentValues, taskId);
                taskIdList.add(taskId);
            }
            if(!taskIdList.isEmpty())
                payload.t_ids = taskIdList;
        }
        // Every request carries reason code 2 with a fixed remark, the current time from
        // DateTimeUtil and the device location from LocationHandler.
        rmk.rjn = 2;
        rmk.rmk = "Transporter: Couldn't pick up";
        payload.rmk = rmk;
        payload.ts = DateTimeUtil.getTime(MyApplication.getInstance().getApplicationContext());
        LocationHandler locationHandler =new LocationHandler(getContext());
        payload.geo = locationHandler.getGeoLocation();
        pickupNotRdyReq.pl = payload;
        TaskHandlerUpdate.getTaskHandler().addPckpNtRdyReqToSyncDB(MyApplication.getInstance().getApplicationContext(), pickupNotRdyReq);
        Logger.getInstance().info(TAG,", Cant Pickup Tasks :" + taskIdList);
    }

    /**
     * Clears then nulls all three selection sets; later calls find them null and do nothing, and
     * the sets are recreated lazily by the checkbox handler.
     */
    private void clearTasksInteraction() {
        if (acceptTaskSet != null) {
            acceptTaskSet.clear();
            acceptTaskSet = null;
        }
        if(acceptTaskHeaderSet != null){
            acceptTaskHeaderSet.clear();
            acceptTaskHeaderSet = null;
        }
        if (acceptedTaskSet != null) {
            acceptedTaskSet.clear();
            acceptedTaskSet = null;
        }
    }
    /**
     * When offline it stops the spinner and returns; when online it only shows the spinner for
     * 1000ms, without loading any data itself.
     */
    private void dwTransporterTask() {
        if (!NetworkUtil.isConnected(getContext())) {
            srl.setRefreshing(false);
            return;
        }
        srl.setRefreshing(true);
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            srl.setRefreshing(false);
        }, 1000);

    }

    @Override
    public void startScan(int fromWhere) {
        cancelScan();
        mListener.startTagScan(null, true,fromWhere);

    }

    @Override
    public void cancelScan() {
        isScanClicked = false;
        fvTasksLocs.setVisibility(View.VISIBLE);
        lvTasksLocs.setVisibility(View.VISIBLE);
        lvTasksLocs.setBackgroundColor(ContextCompat.getColor(MyApplication.getInstance().getApplicationContext(), R.color.transparent));
    }

    /**
     * Closes the scan popup if one was ever created, then reports whether the scanner was tapped;
     * so asking also dismisses the popup.
     */
    public boolean isScanClicked(){
        if (scanPopupDialog != null)
            scanPopupDialog.dismiss();
        return isScanClicked;
    }
}
