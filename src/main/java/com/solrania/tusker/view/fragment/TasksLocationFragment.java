/*
 * Shows tasks grouped by location in a RecyclerView, lets the user select tasks by swiping, and
 * completes the selected tasks together. The task map comes from the fragment arguments or, when
 * that map is empty, from the local database through TaskHandlerUpdate. showTasks wraps the map in
 * a TasksLocationAdapter, and the adapter's current task and tag association decide whether the
 * bottom bar offers Scan/Skip or a completion label. Swipe callbacks record selected positions in
 * the CommonUtil singleton, and tapping the bottom bar reads them back to build a confirmation
 * dialog. Confirming marks each task done locally, dismisses its row and queues one bulk sync
 * request that carries the current location.
 */
package com.solrania.tusker.view.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.ArrayMap;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.solrania.tusker.model.view.TaskHeader;
import com.solrania.tusker.services.LocationService;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DisplayUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.view.OnFragmentInteractionListener;
import com.solrania.tusker.view.activity.TaskDetailActivity;
import com.solrania.tusker.view.adapter.TasksLocationAdapter;
import com.solrania.tusker.view.swipe.RecyclerItemClickListener;
import com.solrania.tusker.view.swipe.SwipeDismissRecyclerViewTouchListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for displaying location based tasks result
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link TasksLocationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class
TasksLocationFragment
        extends Fragment {

  /**
   * Argument key for a string that onCreate keeps in backScr; the value "1" makes
   * setCurrFragmentStatusInActivity report back screen number 1.
   */
  private final static String TITLE = "title";
  private static final String ARG_PARAM2 = "param2";
  /**
   * index and top are static, so the scroll position saved in onPause is shared by every instance
   * and outlives a recreated fragment; an index of -1 means nothing is saved yet.
   */
  private static int index = -1;
  public static int top = -1;
  Fragment fragment;
  /**
   * Raw map handed to the adapter; showTasks reloads it from the database whenever it is empty.
   */
  private HashMap tasksMap = new HashMap<>();
  private OnFragmentInteractionListener mListener;
  private RecyclerView recyclerView;
  private SwipeRefreshLayout swlTask;
  private LinearLayout lvTask;
  private Menu menu;
  private TextView tvScan, tvTaskComp;
  private LinearLayout rvTaskBottom;
  private ImageView ivBottomRight, ivScan;
  private RelativeLayout rvBottom;
  private FrameLayout fvTask;
  /**
   * Stays null until onActivityCreated builds it, so the adapter made by the first showTasks call
   * gets null and is given the real listener afterwards.
   */
  private SwipeDismissRecyclerViewTouchListener touchListener = null;
  private String TAG = getClass().getName(), backScr;
  private TasksLocationAdapter adapter;
  private LinearLayoutManager llm;
  /**
   * True while the bottom bar shows Scan/Skip; it decides whether a tap on the bar starts a tag
   * scan or opens the completion dialog.
   */
  private boolean isScanShown;
  /**
   * Stays 0 unless showTasks finds a header with status 4 at the top of the list.
   */
  private int taskStatus = 0;

  public TasksLocationFragment() {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @param title    title param.
   * @param bundleId tasks map param.
   * @return A new instance of fragment TasksLocationFragment.
   */
  public static TasksLocationFragment newInstance(String title, Object bundleId) {
    // bundleId must be a HashMap or null, because any other object fails the cast with a
    // ClassCastException.
    TasksLocationFragment fragment = new TasksLocationFragment();
    Bundle args = new Bundle();
    args.putString(TITLE, title);
    args.putSerializable(ARG_PARAM2, (HashMap) bundleId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      if (getArguments().getSerializable(ARG_PARAM2) != null) {
        tasksMap = (HashMap) getArguments().getSerializable(ARG_PARAM2);
      }
      backScr = getArguments().getString(TITLE);
      // onAttach runs before onCreate, so mListener is already set and the activity receives this
      // screen's state here.
      setCurrFragmentStatusInActivity();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The screen is locked to portrait each time its view is created.
    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    View view = inflater.inflate(R.layout.fragment_tasks_list_new, container, false);
    recyclerView = (RecyclerView) view.findViewById(R.id.rv_tasks);
    tvTaskComp = (TextView) view.findViewById(R.id.tv_bottom);
    rvTaskBottom = (LinearLayout) view.findViewById(R.id.rv_task_bottom);
    // The location service is started only when tracking is enabled, and this is requested again
    // on every view creation.
    if (DisplayUtil.getInstance().isTrackingFeatureEnable(getActivity())) {
      getContext().startService(new Intent(getContext(), LocationService.class));
    }
    swlTask = (SwipeRefreshLayout) view.findViewById(R.id.swl_task);
    // Pull-to-refresh stays off; updateTask turns the layout on only to show its spinner during a
    // programmatic reload.
    swlTask.setEnabled(false);
    lvTask = (LinearLayout) view.findViewById(R.id.lv_task);
    // Needed so that onCreateOptionsMenu is called, which is where the menu reference used by
    // setMenuVisiability is stored.
    setHasOptionsMenu(true);
    tvScan = (TextView) view.findViewById(R.id.tv_bottom_skip);
    tvTaskComp.setTypeface(FontUtil.getInstance().getFont(0));
    rvBottom = (RelativeLayout) view.findViewById(R.id.rv_bottom);
    fvTask = (FrameLayout) view.findViewById(R.id.fv_task);
    ivScan = (ImageView) view.findViewById(R.id.iv_sig);
    ivBottomRight = (ImageView) view.findViewById(R.id.iv_bottom_right);
    // Runs after every findViewById above, because the listeners it attaches use rvBottom, tvScan
    // and the other view fields.
    uiCallBackHandler();
    FireBaseAnalyticsUtil.getInstance().logCurrScreen(TAG);

    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    try {
      // Creates the adapter field, so it must come before setAdapter and the swipe callbacks,
      // which all read it.
      showTasks();
      llm = new LinearLayoutManager(getActivity());
      llm.setOrientation(LinearLayoutManager.VERTICAL);
      recyclerView.setLayoutManager(llm);
      // The item count shrinks as rows are dismissed or removed, so a fixed size is not declared.
      recyclerView.setHasFixedSize(false);
      recyclerView.setAdapter(adapter);
      touchListener =
              new SwipeDismissRecyclerViewTouchListener(getContext(), recyclerView,
                      new SwipeDismissRecyclerViewTouchListener.DismissCallbacks() {
                        // Headers can never be swiped. A task whose acts value is longer than 2
                        // also cannot be swiped. Of the remaining tasks, only actionable ones for
                        // which isTaskDoneInOdSeq returns true with sequence argument 2 can be
                        // swiped, and every other task returns false.
                        @Override
                        public boolean canDismiss(int position) {
                          if (adapter.getTasksList().get(position) instanceof TaskHeader) {
                            return false;
                          } else {
                            Task task = (Task) adapter.getTasksList().get(position);
                            if (task.getActs() != null && task.getActs().length() > 2) {
                              return false;
                            } else if (task.isTaskActionable()) {
                              if (!(new TaskHandlerUpdate().isTaskDoneInOdSeq(getContext(), task.getOrderId(), task.getOd_seq(), 2, false))) {
                                return false;
                              }
                              return true;
                            } else {
                              return false;
                            }
                          }
                        }

                        @Override
                        public boolean addSelTask(int pos) {
                          Task task = (Task) adapter.getTasksList().get(pos);
                          String taskId = task.getTaskId();
                          CommonUtil.getInstance().addSelTask(pos, taskId);
                          return true;
                        }

                        @Override
                        public boolean undoSelTask(int pos) {
                          CommonUtil.getInstance().undoSelTask(pos);
                          Task task = (Task) adapter.getTasksList().get(pos);
                          if (task.getRfIdSwipe() != null && !task.getRfIdSwipe().equalsIgnoreCase("")) {
                            task.setRfIdSwipe(null);
                            unDoRfidScan(task.getTaskId());
                            if (!(isScanShown)) {
                              //displaying Skip/Scan
                              tvScan.setVisibility(View.VISIBLE);
                              ivScan.setVisibility(View.VISIBLE);
                              ivScan.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_qr_code_white));
                              ivBottomRight.setVisibility(View.INVISIBLE);
                              tvScan.setText(getString(R.string.skip));
                              tvTaskComp.setText(getString(R.string.scan));
                              isScanShown = true;
                            }
                          }
                          return true;
                        }

                        @Override
                        public void onDismiss(RecyclerView recyclerView, int[] positions) {
                          try {
                            for (int position : positions) {
                              adapter.remove(position);
                            }
                            adapter.notifyDataSetChanged();
                            if (adapter.getItemCount() == 0) {
                              mListener.goToFragment();
                            }
                          } catch (Exception e) {
                            Logger.getInstance().error(TAG, e);
                          }
                        }
                      });
      // The adapter gets the same listener that handles swipes, replacing the null it received
      // inside showTasks.
      adapter.setTouchListener(touchListener);
      recyclerView.setOnTouchListener(touchListener);
      recyclerView.addOnScrollListener(touchListener.makeScrollListener());
      // Tapping a task opens its detail screen with request code 3, and taps on headers are
      // ignored.
      recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(recyclerView, (view, position) -> {
        if (adapter.getTasksList().get(position) instanceof TaskHeader) {
          return;
        } else {
          Intent detailTask = new Intent(getActivity(), TaskDetailActivity.class);
          detailTask.putExtra("taskDetail", (Task) adapter.getTasksList().get(position));
          startActivityForResult(detailTask, 3);
          FireBaseAnalyticsUtil.getInstance().logEvent("TasksLocation_OnClick_Item", null);
        }
      }) {
        // Left empty, so requests from child views to stop intercepting are ignored and the click
        // listener keeps receiving touch events.
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

      });
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }

  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // The host activity must implement the interaction interface, and the rethrown exception
      // names the context in its message.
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

  private void uiCallBackHandler() {
    // In scan mode the tag list from the adapter goes to startTagScan, but only when it is
    // non-empty. Otherwise the completion dialog opens only if at least one task is selected, so a
    // tap with nothing selected does nothing.
    rvBottom.setOnClickListener(v -> {
      if (isScanShown) {
        ArrayList tagList = (ArrayList) adapter.isTagAssocWithOrder().get("tagList");
        if (tagList.size() > 0) {
          mListener.startTagScan(tagList, false, 0);
          FireBaseAnalyticsUtil.getInstance().logEvent("TasksLocation_Scan", null);
        }
      } else {
        ArrayMap<Integer, View> tempMapTaskHeader = CommonUtil.getInstance().getSelTaskView();
        if (tempMapTaskHeader != null && tempMapTaskHeader.size() > 0) {
          getSelOrdrNoAndScndPkgCount();
        }
      }
    });
    // Skip leaves scan mode and picks the completion label the same way updateScanBasedUi does:
    // the task label if present, else the pickup text for type 2, else the drop text.
    tvScan.setOnClickListener(v -> {
      isScanShown = false;
      tvScan.setVisibility(View.GONE);
      ivScan.setVisibility(View.GONE);
      tvTaskComp.setVisibility(View.VISIBLE);
      ivBottomRight.setVisibility(View.VISIBLE);
      Task task = adapter.getTask();
      if (task.getTaskLbl() != null && !task.getTaskLbl().equalsIgnoreCase("")) {
        tvTaskComp.setText(task.getTaskLbl());
      } else if (task.getType() == 2) {
        tvTaskComp.setText(getString(R.string.task_pickup_order));
      } else {
        tvTaskComp.setText(getString(R.string.task_drop_order));
      }
      FireBaseAnalyticsUtil.getInstance().logEvent("TasksLocation_Scan_Skip", null);
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    try {
      // Restores the position saved in onPause. For example, index 5 and top -40 put item 5 first,
      // with 40 px of it scrolled above the top.
      if (index != -1) {
        this.llm.scrollToPositionWithOffset(index, top);
      }
      // Menu items are reset on resume as well, because the activity may have changed them while
      // this screen was hidden.
      setMenuVisiability();
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }

  }

  @Override
  public void onPause() {
    super.onPause();
    try {
      // top is the first child's offset from the top padding. With a child top of 10 and padding
      // of 16 it is -6, and it is 0 when no child is laid out.
      index = this.llm.findFirstVisibleItemPosition();
      View v = recyclerView.getChildAt(0);
      top = (v == null) ? 0 : (v.getTop() - recyclerView.getPaddingTop());
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (adapter != null)
      adapter = null;
    // Selections live in the CommonUtil singleton, so they are cleared here to keep the next
    // instance from starting with positions taken from this list.
    CommonUtil.getInstance().clearSelTaskView();
    CommonUtil.getInstance().clearSelTask();
  }

  /**
   * Does nothing when no listener is attached. Otherwise it reports screen number 0 with the tasks
   * title, no back or next movement, and the current task map. It adds back screen 1 only when the
   * title argument equals "1", ignoring case.
   */
  private void setCurrFragmentStatusInActivity() {
    if (mListener != null) {
      FragmentHandler fragmentHandler = new FragmentHandler();
      fragmentHandler.setTitle(getString(R.string.navTasks));
      fragmentHandler.setIsBackFragmentMove(false);
      fragmentHandler.setIsNextFragmentMove(false);
      fragmentHandler.setData(tasksMap);
      fragmentHandler.setCurrFragment(this);
      fragmentHandler.setScrNo(0);
      if (String.valueOf(1).equalsIgnoreCase(backScr)) {
        fragmentHandler.setBackScrNo(1);
      }
      mListener.onFragmentInteraction(fragmentHandler);
    }

  }

  /**
   * When the page becomes visible it locks portrait again; getActivity() is null while the
   * fragment is detached, hence the check.
   */
  @Override
  @Deprecated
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
   * Display the tasks
   */
  private void showTasks() {
    try {
      if (tasksMap.size() == 0) { // for swipe refresh or if no tasks in tasksmap
        // Both the adapter built below and the empty-list check depend on this reload whenever the
        // map came in empty.
        tasksMap = new TaskHandlerUpdate().getTasksFromDB(getActivity().getApplicationContext(), null, 0);
      }
      adapter = new TasksLocationAdapter(getActivity().getApplicationContext(), tasksMap);
      adapter.setTouchListener(touchListener);
      recyclerView.setAdapter(adapter);
      adapter.notifyDataSetChanged();
      recyclerView.invalidate();
      // Shows the one-time swipe help once the list is populated.
      userHelpNotification();

      // The adapter's task decides the layout: acts longer than 2 hide the bottom bar and remove
      // the list's bottom margin, while any other value shows the bar with a margin and applies
      // the scan state. An exception anywhere here is logged and the remaining steps are skipped.
      Task task = adapter.getTask();
      if (task.getActs() != null && task.getActs().length() > 2) {
        rvTaskBottom.setVisibility(View.GONE);
        addBottom(false);
      } else {
        rvTaskBottom.setVisibility(View.VISIBLE);
        addBottom(true);
        updateScanBasedUi();
      }
      // taskStatus is only ever raised to 4 and never reset here, so a later refresh does not
      // bring it back to 0.
      if (!adapter.getTasksList().isEmpty() && adapter.getTasksList().get(0) instanceof TaskHeader) {
        TaskHeader taskHeader = (TaskHeader) adapter.getTasksList().get(0);
        if (taskHeader.getTaskStatus() == 4) {
          taskStatus = taskHeader.getTaskStatus();
        }
      }
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
  }

  /**
   * Returns 4 once showTasks has seen a top header with status 4, otherwise 0.
   */
  public int getTaskStatus() {
    return taskStatus;
  }

  /**
   * Reloads the map from the database at once, then rebuilds the list 1000 ms later while the
   * spinner shows. The no-argument Handler needs a Looper on the calling thread, in practice the
   * main thread.
   */
  public void updateTask() {
    swlTask.setEnabled(true);
    swlTask.setRefreshing(true);
    tasksMap = new TaskHandlerUpdate().getTasksFromDB(getActivity().getApplicationContext(), null, 0);
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        showTasks();
        swlTask.setRefreshing(false);
        swlTask.setEnabled(false);
      }
    }, 1000);
  }

  /**
   * A position of 0 from getPos is skipped, so nothing is removed for it. The task counts are
   * updated before the removal, while the row is still in place, and the help toast check runs in
   * either case.
   */
  public void updateRemainingUncompTask(String taskId) {
    if (adapter != null) {
      int currPos = adapter.getPos(taskId);
      if (currPos != 0) {
        adapter.updTotTasksCount(currPos);
        adapter.remove(currPos);
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() == 0) {
          mListener.goToFragment();
        }
      }
      userHelpNotification();
    }
  }

  /**
   * Replaces the row only when the task is found at a non-zero position and differs from the
   * stored object by equals, which avoids needless refreshes.
   */
  public void updateTaskFromDetail(Task task) {
    try {
      if (adapter != null) {
        int currPos = adapter.getPos(task.getTaskId());
        if (currPos != 0 && !adapter.getTasksList().get(currPos).equals(task)) {
          adapter.getTasksList().set(currPos, task);
          adapter.notifyDataSetChanged();
        }
      }
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
  }

  /**
   * Every tag is compared with every task row, case-insensitively by task id, so the cost grows
   * with tags times rows. Afterwards the scan state is recomputed, which may switch the bar back
   * to completion mode.
   */
  public void updateScannedTask(ArrayList<Tag> listTag) {
    ArrayList updTasksList = adapter.getTasksList();
    for (Tag tag : listTag) {
      for (Object obj : updTasksList) {
        if (obj instanceof Task) {
          Task task = (Task) obj;
          if (task.getTaskId().equalsIgnoreCase(tag.getTaskId())) {
            task.setRfIdSwipe(tag.getTagScanned());
          }
        }
      }
    }
    adapter.notifyDataSetChanged();
    updateScanBasedUi();
  }

  /**
   * Same as the list version, for a single scanned tag.
   */
  public void updateScannedTask(Tag tag) {
    ArrayList updTasksList = adapter.getTasksList();
    for (Object obj : updTasksList) {
      if (obj instanceof Task) {
        Task task = (Task) obj;
        if (task.getTaskId().equalsIgnoreCase(tag.getTaskId())) {
          task.setRfIdSwipe(tag.getTagScanned());
        }
      }
    }
    adapter.notifyDataSetChanged();
    updateScanBasedUi();
  }

  private void updateScanBasedUi() {
    // The map from isTagAssocWithOrder must hold a Boolean under "isScan"; unboxing a missing
    // value throws a NullPointerException.
    isScanShown = (boolean) adapter.isTagAssocWithOrder().get("isScan");
    Task task = adapter.getTask();
    if (isScanShown) {
      //displaying Skip/Scan
      tvScan.setVisibility(View.VISIBLE);
      ivScan.setVisibility(View.VISIBLE);
      ivScan.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_qr_code_white));
      ivBottomRight.setVisibility(View.INVISIBLE);
      tvScan.setText(getString(R.string.skip));
      tvTaskComp.setText(getString(R.string.scan));
    } else {
      tvScan.setVisibility(View.GONE);
      ivScan.setVisibility(View.GONE);
      ivBottomRight.setVisibility(View.VISIBLE);
      if (task.getTaskLbl() != null && !task.getTaskLbl().equalsIgnoreCase("")) {
        tvTaskComp.setText(task.getTaskLbl());
      } else if (task.getType() == 2) {
        tvTaskComp.setText(getString(R.string.task_pickup_order));
      } else {
        tvTaskComp.setText(getString(R.string.task_drop_order));
      }
    }
  }

  /**
   * Clears only the stored scanned tag of this task in the local database.
   */
  private void unDoRfidScan(String taskId) {
    ContentValues cv = new ContentValues();
    cv.putNull("rfidSwipe");
    TaskHandlerUpdate.getTaskHandler().updateTaskDataToDB(getActivity().getApplicationContext(), cv, taskId);
  }

  /**
   * The flag is written before the toast is shown, so the help appears once per app data store
   * even if the toast is never seen.
   */
  private void userHelpNotification() {
    SharedPreferences sharedPreferences = getContext().getSharedPreferences("config_setting", Context.MODE_PRIVATE);
    boolean userHelpNotify = sharedPreferences.getBoolean("userHelpNotify", false);
    if (!userHelpNotify) {
      sharedPreferences.edit().putBoolean("userHelpNotify", true).apply();
      Toast.makeText(getContext(), "swipe left to right->select task\n swipe right to left ->undo selected task", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Method to calculate selected order and amount
   */
  private void getSelOrdrNoAndScndPkgCount() {
    // Hides the list, builds a non-cancelable dialog with one row per selected task, totals the
    // amount to collect, and leaves completion to its Done button.
    try {
      int selectCount = 0;
      float prcActualTotAmt = 0;
      lvTask.setVisibility(View.GONE);
      fvTask.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_gray_84));
      // The dialog cannot be cancelled, so the list, bottom bar and toolbar hidden here come back
      // only through Done or Cancel, or at once if building the dialog fails.
      mListener.controlToolBar(false, false, false, false, false);
      rvTaskBottom.setVisibility(View.GONE);
      ArrayMap<Integer, View> tempMapTaskHeader = CommonUtil.getInstance().getSelTaskView();
      // The keys are the list positions recorded by addSelTask.
      Set keys = tempMapTaskHeader.keySet();
      Iterator itr = keys.iterator();
      // task_type and taskLable end up holding the last iterated task's values; 100 stays only if
      // nothing is selected.
      int task_type = 100;
      String skipCount = null, taskLable = "";
      MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
      MaterialDialog taskOrderstatus = builder.customView(R.layout.popup_task_comp_list, false).build();
      taskOrderstatus.setCancelable(false);
      taskOrderstatus.setCanceledOnTouchOutside(false);
      View showCustomView = taskOrderstatus.getCustomView();
      if (showCustomView != null) {
        ImageView ivTaskType = (ImageView) showCustomView.findViewById(R.id.iv_task_type);
        TextView tvTaskType = (TextView) showCustomView.findViewById(R.id.tv_task_type);
        ImageView ivSig = (ImageView) showCustomView.findViewById(R.id.iv_scan);
        TextView tvSig = (TextView) showCustomView.findViewById(R.id.tv_scan);
        RelativeLayout rvBot = (RelativeLayout) showCustomView.findViewById(R.id.rv_bottom);
        TextView tvBack = (TextView) taskOrderstatus.getCustomView().findViewById(R.id.tv_back);
        TextView tvDone = (TextView) taskOrderstatus.getCustomView().findViewById(R.id.tv_done);
        TextView tvType = (TextView) showCustomView.findViewById(R.id.tv_status);
        TextView tvOrderCnt = (TextView) showCustomView.findViewById(R.id.tv_order_count);
        View view = (View) showCustomView.findViewById(R.id.view_amount);
        LinearLayout rvTaskStatus = (LinearLayout) showCustomView.findViewById(R.id.rv_task_status);
        tvTaskType.setTypeface(FontUtil.getInstance().getFont(0));
        tvType.setTypeface(FontUtil.getInstance().getFont(0));
        tvOrderCnt.setTypeface(FontUtil.getInstance().getFont(0));
        tvSig.setTypeface(FontUtil.getInstance().getFont(0));
        tvBack.setTypeface(FontUtil.getInstance().getFont(0));
        tvDone.setTypeface(FontUtil.getInstance().getFont(0));
        rvBot.setVisibility(View.VISIBLE);
        tvTaskType.setVisibility(View.GONE);
        ivTaskType.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_pickup));
        tvTaskType.setText(getString(R.string.pickup_done));
        tvBack.setText(getResources().getString(R.string.cancel).toUpperCase());
        tvDone.setOnClickListener(v -> {
          taskOrderstatus.dismiss();
          compSelTasks();
          fvTask.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.transparent));
          lvTask.setVisibility(View.VISIBLE);
          rvTaskBottom.setVisibility(View.VISIBLE);
          mListener.controlToolBar(true, false, false, false, false);
          setMenuVisiability();
          FireBaseAnalyticsUtil.getInstance().logEvent("TasksLocation_Tasks_Complete", null);
        });
        tvBack.setOnClickListener(v -> {
          taskOrderstatus.dismiss();
          fvTask.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.transparent));
          lvTask.setVisibility(View.VISIBLE);
          rvTaskBottom.setVisibility(View.VISIBLE);
          mListener.controlToolBar(true, false, false, false, false);
          setMenuVisiability();
          FireBaseAnalyticsUtil.getInstance().logEvent("TasksLocation_Tasks_Complete_Back", null);
        });
        while (itr.hasNext()) {
          ++selectCount;
          int pos = (int) itr.next();
          Task task = (Task) adapter.getTasksList().get(pos);
          task_type = task.getType();
          taskLable = task.getTaskLbl();
          String subTaskData = new TaskHandlerUpdate().getTagsScan(MyApplication.getInstance().getApplicationContext(), task);
          // The scan summary is split on "/", and its second part becomes the row's sub-task text;
          // for example "2/3" gives "3". The first non-null result fills skipCount, which keeps
          // the scan row visible. A summary without "/" throws, and the catch below restores the
          // screen.
          String[] splitedTaskData = subTaskData != null ? subTaskData.split("/") : null;
          String subTasks = null;
          if (splitedTaskData != null) {
            subTasks = splitedTaskData[1];
            if (skipCount == null) {
              skipCount = splitedTaskData[1];
            }
          }
          //get price actual amount
          String prcActualAmt = null;
          // Only tasks that match these status, sequence, payer and type combinations add their
          // price. For example, two matching tasks priced "120.5" and "80" give a total of 200.5,
          // and a price that is not a number throws and ends in the catch.
          int orderIndex = task.getTaskUserType();
          if (orderIndex == 4) {
            if ((task.getoSts() == 9 || task.getoSts() == 6 || (task.getoSts() == 15 && task.getOd_seq() == 3)) && task.getShipperPay() == 1 &&
                    task.getType() == 2) {
              prcActualTotAmt = prcActualTotAmt + Float.parseFloat(task.getPriceActual());
              prcActualAmt = task.getPriceActual();
            } else if ((task.getoSts() == 18 || (task.getoSts() == 12 && task.getOd_seq() == 2)) && task.getShipperPay() == 0 &&
                    task.getType() == 4) {
              prcActualTotAmt = prcActualTotAmt + Float.parseFloat(task.getPriceActual());
              prcActualAmt = task.getPriceActual();
            }
          } else {
            if (task.getoSts() == 6) {
              if (task.getShipperPay() == 1) {
                prcActualTotAmt = prcActualTotAmt + Float.parseFloat(task.getPriceActual());
                prcActualAmt = task.getPriceActual();
              }
            } else if (task.getoSts() == 21 && task.getShipperPay() == 0) {
              prcActualTotAmt = prcActualTotAmt + Float.parseFloat(task.getPriceActual());
              prcActualAmt = task.getPriceActual();
            }
          }
          addTaskStatus(rvTaskStatus, task, subTasks, prcActualAmt);
        }
        // The Done label comes from the last task's label. Failing that, type 2 uses the
        // uppercased pickup text, type 4 uppercases the layout's own text, and any other type
        // keeps the layout text.
        if (taskLable != null && !taskLable.equalsIgnoreCase("")) {
          tvDone.setText(taskLable);
        } else {
          if (task_type == 2) {
            tvDone.setText(getString(R.string.label_task_pickup).toUpperCase());
          } else if (task_type == 4) {
            String tvdata = tvDone.getText().toString();
            tvDone.setText(tvdata.toUpperCase());
          }
        }
        if (skipCount == null) {
          ivSig.setVisibility(View.GONE);
          tvSig.setVisibility(View.GONE);
        }
        // The amount row appears only for a non-zero total, printed as a float, for example 200.0
        // or 200.5.
        if (prcActualTotAmt != 0) {
          view.setVisibility(View.VISIBLE);
          tvType.setVisibility(View.VISIBLE);
          tvType.setText(String.valueOf(prcActualTotAmt));
          tvType.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_inr_loc_header, 0, 0, 0);
          tvType.setCompoundDrawablePadding(20);
        } else {
          tvType.setVisibility(View.GONE);
        }
        // The count is the number of selected positions, for example "3" followed by the order
        // string.
        tvOrderCnt.setText(selectCount + " " + getString(R.string.order));
        tvOrderCnt.setVisibility(View.VISIBLE);
        taskOrderstatus.show();
      }
    } catch (Exception e) {
      // Brings back the list, bottom bar, toolbar and menu, so a failure while building the dialog
      // does not leave the screen blank.
      Logger.getInstance().error(TAG, e);
      fvTask.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
      lvTask.setVisibility(View.VISIBLE);
      rvTaskBottom.setVisibility(View.VISIBLE);
      if (mListener != null) {
        mListener.controlToolBar(true, false, false, false, false);
      }
      setMenuVisiability();
    }
  }

  /**
   * Method to display task order status
   */
  private void addTaskStatus(LinearLayout view, Task task, String subTasks, String prcActualAmt) {
    // Each selected task adds a divider of 1 dp, truncated to whole pixels, so a density of 2.625
    // gives 2 px. A row follows with the reference number on the left and the sub-task and amount
    // stacked on the right.
    View viewLayout = new View(getActivity().getApplicationContext());
    float scale = getResources().getDisplayMetrics().density;
    int pixels = (int) (1 * scale);
    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, pixels);
    viewLayout.setLayoutParams(lparams);
    viewLayout.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.gray_24));
    view.addView(viewLayout);

    RelativeLayout parent = new RelativeLayout(getActivity().getApplicationContext());
    // Height 130 and top margin 10 are raw pixels, whereas the side margins below are scaled by
    // density.
    LinearLayout.LayoutParams pLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 130);
    pLayoutParams.setMargins(0, 10, 0, 0);
    parent.setLayoutParams(pLayoutParams);

    TextView orderName = new TextView(getActivity()); //order id
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.ALIGN_PARENT_START);
    lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    int marginLeft = (int) (23 * getResources().getDisplayMetrics().density);
    lp.setMargins(marginLeft, 0, 0, 0);
    orderName.setText(task.getRefNo());
    orderName.setTypeface(FontUtil.getInstance().getFont(0));
    orderName.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_gray_74));
    orderName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_15));
    orderName.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_order, 0, 0, 0);
    orderName.setCompoundDrawablePadding(20);
    orderName.setLayoutParams(lp);
    parent.addView(orderName);

    LinearLayout rlSubOrder = new LinearLayout(getActivity());
    RelativeLayout.LayoutParams llSubOrder = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    rlSubOrder.setLayoutParams(llSubOrder);
    rlSubOrder.setOrientation(LinearLayout.VERTICAL);
    // These rules are added after setLayoutParams but still apply, because the view holds this
    // same params object until layout.
    llSubOrder.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    llSubOrder.setMargins(0, 0, (int) (18 * getResources().getDisplayMetrics().density), 0);
    llSubOrder.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

    if (subTasks != null) {
      TextView textStatus = new TextView(getActivity());
      RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      textStatus.setLayoutParams(lparam);
      lparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      lparam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
      textStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_done1, 0);
      textStatus.setCompoundDrawablePadding(20);
      textStatus.setText(subTasks);
      textStatus.setTypeface(FontUtil.getInstance().getFont(1));
      textStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_gray_74));
      textStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_15));
      rlSubOrder.addView(textStatus);
    }
    // The amount line is added only for tasks that the caller counted toward the total.
    if (prcActualAmt != null) {
      addAmount(rlSubOrder, task.getPriceActual());
    }
    parent.addView(rlSubOrder);
    view.addView(parent);
  }

  /**
   * Add amount to task status
   */
  private void addAmount(LinearLayout view, String prcActualAmt) {

    // Shows the currency string, a space, and the price exactly as stored, with no number
    // formatting.
    TextView amount = new TextView(getActivity());
    RelativeLayout.LayoutParams alparam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    alparam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    alparam.addRule(RelativeLayout.BELOW, RelativeLayout.TRUE);
    int marginAmountLeft = (int) (23 * getResources().getDisplayMetrics().density);
    alparam.setMargins(marginAmountLeft, 0, 0, 0);
    amount.setTypeface(FontUtil.getInstance().getFont(0));
    amount.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_gray_74));
    amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_15));
    String inrAmount = getResources().getText(R.string.Rs) + " " + prcActualAmt;
    amount.setText(inrAmount);
    amount.setLayoutParams(alparam);
    view.addView(amount);
  }

  /**
   * Complete selected tasks
   */
  private void compSelTasks() {
    // For each selected position it updates counts, dismisses the row and removes the key. For
    // tasks with a recorded id it also marks the task done locally and appends its payload, and
    // one bulk request is queued once the loop ends.
    try {
      ArrayMap<Integer, String> tempMapTaskUUID = CommonUtil.getInstance().getSelTaskMap();
      ArrayMap<Integer, View> tempMapTaskHeader = CommonUtil.getInstance().getSelTaskView();
      Set keys = tempMapTaskHeader.keySet();
      Iterator itr = keys.iterator();
      JSONArray plArray = new JSONArray();
      while (itr.hasNext()) {
        Integer pos = (int) itr.next();
        adapter.updTotTasksCount(pos); // update selected task in tasksmap
        View view = tempMapTaskHeader.get(pos);
        Task task = (Task) adapter.getTasksList().get(pos);
        String subTaskData = new TaskHandlerUpdate().getTagsScan(MyApplication.getInstance().getApplicationContext(), task);
        String[] splitedSubTaskdata = subTaskData != null ? subTaskData.split("/") : null;
        String subTask = null;
        if (splitedSubTaskdata != null) {
          subTask = splitedSubTaskdata[0];
        }
        // When this task shows the customer and the task row just above does not, the flag moves
        // to that row before this one is dismissed.
        if (adapter.getTasksList().size() > 2 && pos > 1 && ((Task) adapter.getTasksList().get(pos)).isCustDisplay() == 1 &&
                adapter.getTasksList().get(pos - 1) instanceof Task && ((Task) adapter.getTasksList().get(pos - 1)).isCustDisplay() == 0) {
          ((Task) adapter.getTasksList().get(pos - 1)).setIsCustDisplay(1);
        }
        touchListener.performDismiss(view, pos);
        // Removing through the key set iterator also removes the position from CommonUtil's view
        // map while the loop runs.
        itr.remove();
        if (tempMapTaskUUID.containsKey(pos)) {
          updateTaskDataToDB((Task) adapter.getTasksList().get(pos));
          if (subTask != null) {
            FireBaseAnalyticsUtil.getInstance().logEvent("TasksLocation_Tasks_Scanned_Complete", null);
          } else {
            FireBaseAnalyticsUtil.getInstance().logEvent("TasksLocation_Tasks_Complete", null);
          }
          // getBulkTaskData returns the array to keep using, so the result is assigned back to
          // plArray for the next task.
          plArray = TaskHandlerUpdate.getTaskHandler().getBulkTaskData(getContext(), plArray, tempMapTaskUUID.get(pos), subTask, null);
          tempMapTaskUUID.remove(pos);
        }
      }
      CommonUtil.getInstance().clearSelTask();
      CommonUtil.getInstance().clearSelTaskView();
      finishBulkTask(plArray);

      // An empty list sends the activity to another screen.
      if (adapter.getTasksList().isEmpty()) {
        mListener.goToFragment();
      }
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
  }

  /**
   * Mark the task as completed in the local DB
   */
  private void updateTaskDataToDB(Task task) {
    // Marks the task with status 4 and the current time in epoch milliseconds.
    String tuid = task.getTaskId();
    ContentValues values = new ContentValues();
    values.put("status", 4);
    values.put("datetime", new Date().getTime());
    TaskHandlerUpdate.getTaskHandler().updateTaskDataToDB(getActivity().getApplicationContext(), values, tuid);
  }

  /**
   * Add the bulk task update with the current location to the sync DB
   */
  private void finishBulkTask(JSONArray plArray) {
    try {
      // Produces a payload of the form {"pl":[...],"geo":{...}}, where geo is added only when a
      // location string exists. A location that is not JSON object text throws, and then nothing
      // is queued.
      String currentLoc = new LocationHandler(getContext()).getCurrentGeoLocation();
      JSONObject tasks = new JSONObject();
      tasks.put("pl", plArray);
      if (currentLoc != null) {
        tasks.put("geo", new JSONObject(currentLoc));
      }
      TaskHandlerUpdate.getTaskHandler().addBulkTaskUpdReqToSyncDB(MyApplication.getInstance().getApplicationContext(), tasks);
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
  }

  /**
   * Adjust bottom margin of the task list
   */
  private void addBottom(boolean isTaskBottom) {
    // With the bottom bar shown the list gets a 65 px bottom margin, in raw pixels, and otherwise
    // no margin at all.
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    if (isTaskBottom) {
      layoutParams.setMargins(0, 0, 0, 65);
    }
    lvTask.setLayoutParams(layoutParams);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    this.menu = menu;
    setMenuVisiability();
  }

  /**
   * Leaves only search visible. menu is null until onCreateOptionsMenu runs, so calls made earlier
   * do nothing.
   */
  private void setMenuVisiability() {
    if (menu != null) {
      menu.findItem(R.id.ic_more).setVisible(false);
      menu.findItem(R.id.refresh).setVisible(false);
      menu.findItem(R.id.ic_scanner).setVisible(false);
      menu.findItem(R.id.ic_search).setVisible(true);
    }
  }

  /**
   * Filter task
   */
  public void searchTask(String query) {
    // Queries of 3 or more characters filter the adapter's task list, and an empty query shows the
    // full list again. One or two characters change nothing, so typing "ab" keeps the current view
    // while "abc" filters.
    if (query.length() >= 3) {
      HashMap tasksMap = TaskHandlerUpdate.getTaskHandler().filterTasks(adapter.getTasksList(), query);
      adapter.animateTo((ArrayList) tasksMap.get("DsplTasks"));
      recyclerView.scrollToPosition(0);
      FireBaseAnalyticsUtil.getInstance().logEvent("TasksLocation_Filter", null);
    } else if (query.isEmpty()) {
      adapter.animateTo(adapter.getTasksList());
      recyclerView.scrollToPosition(0);
    }
  }
}
