/*
 * Displays one task with its place and start time, and lets the user either mark it complete or
 * report that they are not working, choosing one of five reasons. The host activity must implement
 * OnFragmentInteractionListener. The fragment reports its screen number to the host on creation
 * and calls the host to switch toolbar modes and to navigate onward. The task arrives through the
 * newInstance arguments or through updateTask, and showTask renders it. Completing writes status 4
 * locally and queues a sync request; the not-working path queues a request carrying the chosen
 * reason code and cancels pending tasks. updateTrackingSts fills in distance and duration from a
 * JSON tracking response.
 */
package com.solrania.tusker.view.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.FragmentController;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.controller.LocationHandler;
import com.solrania.tusker.controller.TaskHandlerUpdate;
import com.solrania.tusker.controller.TaskInteractionController;
import com.solrania.tusker.model.request.TrptrNotWrkgReq;
import com.solrania.tusker.model.response.TrackingResponse;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.services.FloatingFaceBubbleService;
import com.solrania.tusker.services.LocationService;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NotificationUtility;
import com.solrania.tusker.view.OnFragmentInteractionListener;
import com.solrania.tusker.view.ServiceComm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class TaskStartFragment extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads; both sides must use the same key.
     */
    private static final String TITLE = "title";
    private static final String TASK = "task";
    /**
     * The Java escape gives one backslash followed by "status". finishTask passes this as the path
     * when it queues the status-4 sync request.
     */
    private static final String TASK_PATH = "\\status";
    private static final String TAG = "TaskStartFragment";
    private String title;
    private TextView tvMrng;
    private ImageView ivBottomRight;
    private LinearLayout taskBottom;
    private OnFragmentInteractionListener mListener;
    private TextView tvStart;
    /**
     * Kept from onCreateOptionsMenu so that onResume can reapply item visibility. It stays null
     * until the menu has been created.
     */
    private Menu menu;
    private TextView tvDist;
    private TextView tvTimeSts;
    private TextView tvRoute;
    private TextView tvBottom;
    private RelativeLayout rvBottom;
    /**
     * The task being shown. showTask, finishTask and updateTaskDataToDB read it without a null
     * check, so it must be set through the arguments or updateTask before the view is built.
     */
    private Task task;
    private Handler mHandler;
    private ServiceComm serviceComm;
    private boolean mBounded;
    private Intent service;
    private ScrollView sv;
    private FrameLayout fvTask;
    private LinearLayout lvNotWrkng;
    private TextView tvHeader;
    private TextView tvFstLbl;
    private TextView tvScndLbl;
    private TextView tvThirdLbl;
    private TextView tvFourthLbl;
    private TextView tvFifthLbl;
    private TextView tvOk;
    private ImageView ivFstStart;
    private ImageView ivFstEnd;
    private ImageView ivScndStart;
    private ImageView ivScndEnd;
    private ImageView ivThirdStart;
    private ImageView ivThirdEnd;
    private ImageView ivFourthStart;
    private ImageView ivFourthEnd;
    private ImageView ivFifthStart;
    private ImageView ivFifthEnd;
    private View vw;
    private ImageView ivCancel;
    private RelativeLayout rvFst;
    private RelativeLayout rvScnd;
    private RelativeLayout rvThird;
    private RelativeLayout rvFourth;
    private RelativeLayout rvFifth;
    private RelativeLayout rvShowRoute;
    private TextView tvLoc;
    private TextView tvNotWorkingToday;
    private TextView tvStartTime;
    private ImageView ivTimeSts;
    private ImageView ivLocation;
    private FloatingFaceBubbleService fbs;
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                sendTrackingReqToServer();
                mHandler.postDelayed(mRunnable, 1 * 60000);
            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
        }
    };

    public TaskStartFragment() {
    }

    /**
     * Builds the fragment and stores title and task in its arguments rather than in fields. The
     * arguments are kept with the fragment, and onCreate copies them back into the fields.
     */
    public static TaskStartFragment newInstance(String title, Task task) {
        TaskStartFragment fragment = new TaskStartFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putParcelable(TASK, task);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, title and task stay null, and onCreateView will then fail in
        // showTask.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
            task = getArguments().getParcelable(TASK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reports screen 24 to the host before inflating. The host receives this fragment with
        // isNextFragmentMove false.
        sendCurrFragmentStatusToActivity(false, 24, null);
        // Locks the host activity to portrait orientation while this screen is built.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View rootView = inflater.inflate(R.layout.fragment_task_start, container, false);
        // The order matters here. initUi must assign every view field before initFont, showTask
        // and initUiHandler touch those fields.
        initUi(rootView);
        initFont();
        showTask();
        initUiHandler();
        // Starts LocationService through the application context, so the start request does not
        // depend on this activity instance. Calling startService again each time the view is
        // recreated is allowed by the platform.
        Intent serviceIntent = new Intent(getActivity().getApplicationContext(), LocationService.class);
        getActivity().getApplicationContext().startService(serviceIntent);
        // Needed for the framework to call onCreateOptionsMenu on this fragment, which is where
        // menu is captured and its items are toggled.
        setHasOptionsMenu(true);
        FireBaseAnalyticsUtil.getInstance().logCurrScreen(this.getClass().getName());
        new NotificationUtility().clearAllNotification(getActivity());
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time if the host cannot receive interactions. Later code calls
        // mListener without checking whether the host implements the interface.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach. sendCurrFragmentStatusToActivity checks for null, and the delayed
        // task in trnsporterNotWorkingPopup checks for null, while other callers assume the
        // fragment is still attached.
        mListener = null;
    }

    /**
     * Packs the current title, screen number, payload and this fragment into a FragmentHandler and
     * hands it to the host. Back movement is always false, and nothing is sent while the fragment
     * is detached.
     */
    private void sendCurrFragmentStatusToActivity(boolean isNextFragment, int scrNo,
                                                  HashMap data) {
        if (mListener != null) {
            FragmentHandler fragmentHandler = new FragmentHandler();
            fragmentHandler.setTitle(this.title);
            fragmentHandler.setIsBackFragmentMove(false);
            fragmentHandler.setIsNextFragmentMove(isNextFragment);
            fragmentHandler.setData(data);
            fragmentHandler.setCurrFragment(this);

            // When the title is "23", compared ignoring case, the back target is set to screen 23.
            // For any other title no back screen number is set.
            if (title.equalsIgnoreCase(String.valueOf(23))) {
                fragmentHandler.setBackScrNo(23);
            }

            fragmentHandler.setScrNo(scrNo);
            mListener.onFragmentInteraction(fragmentHandler);
        }
    }

    private void initUi(View rootView) {
        tvMrng = rootView.findViewById(R.id.tv_mrng);
        tvStart = rootView.findViewById(R.id.tv_start);
        tvStartTime = rootView.findViewById(R.id.tv_start_time);
        tvLoc = rootView.findViewById(R.id.tv_name);
        tvDist = rootView.findViewById(R.id.tv_dist);
        tvTimeSts = rootView.findViewById(R.id.tv_time_sts);
        tvRoute = rootView.findViewById(R.id.tv_route);
        tvNotWorkingToday = rootView.findViewById(R.id.tv_not_working_today);
        // The exact equality means only API 19 devices get the mipmap background set in code.
        // Every other version keeps the layout's background.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            tvNotWorkingToday.setBackground((ContextCompat.getDrawable(getContext(), R.mipmap.btn_l)));
        }
        tvBottom = rootView.findViewById(R.id.tv_bottom);
        ivLocation = rootView.findViewById(R.id.iv_location);
        ivTimeSts = rootView.findViewById(R.id.iv_time_sts);
        // The time and location icons start hidden. updateTrackingSts reveals them once a tracking
        // response has been parsed.
        ivTimeSts.setVisibility(View.GONE);
        ivLocation.setVisibility(View.GONE);
        ivBottomRight = rootView.findViewById(R.id.iv_bottom_right);
        ivBottomRight.setVisibility(View.VISIBLE);
        rvBottom = rootView.findViewById(R.id.rv_bottom);
        rvShowRoute = rootView.findViewById(R.id.rv_show_route);
        fvTask = rootView.findViewById(R.id.fv_task);
        sv = rootView.findViewById(R.id.sv);
        lvNotWrkng = rootView.findViewById(R.id.call_layout);
        tvHeader = rootView.findViewById(R.id.tv_header);
        tvFstLbl = rootView.findViewById(R.id.tv_fst_lbl);
        tvScndLbl = rootView.findViewById(R.id.tv_scnd_lbl);
        tvThirdLbl = rootView.findViewById(R.id.tv_third_lbl);
        tvFourthLbl = rootView.findViewById(R.id.tv_fourth_lbl);
        tvFifthLbl = rootView.findViewById(R.id.tv_fifth_lbl);
        tvOk = rootView.findViewById(R.id.tv_ok);
        ivFstStart = rootView.findViewById(R.id.iv_fst_start);
        ivFstEnd = rootView.findViewById(R.id.iv_fst_end);
        ivScndStart = rootView.findViewById(R.id.iv_scnd_start);
        ivScndEnd = rootView.findViewById(R.id.iv_scnd_end);
        ivThirdStart = rootView.findViewById(R.id.iv_third_start);
        ivThirdEnd = rootView.findViewById(R.id.iv_third_end);
        ivFourthStart = rootView.findViewById(R.id.iv_fourth_start);
        ivFourthEnd = rootView.findViewById(R.id.iv_fourth_end);
        ivFifthStart = rootView.findViewById(R.id.iv_fifth_start);
        ivFifthEnd = rootView.findViewById(R.id.iv_fifth_end);
        ivCancel = rootView.findViewById(R.id.iv_cancel);
        vw = rootView.findViewById(R.id.vw);
        View vwThird = rootView.findViewById(R.id.vw_third);
        View vwFourth = rootView.findViewById(R.id.vw_fourth);
        View vwFifth = rootView.findViewById(R.id.vw_fifth);
        rvFst = rootView.findViewById(R.id.rv_fst);
        rvScnd = rootView.findViewById(R.id.rv_scnd);
        rvThird = rootView.findViewById(R.id.rv_third);
        rvFourth = rootView.findViewById(R.id.rv_fourth);
        rvFifth = rootView.findViewById(R.id.rv_fifth);
        // Forces the divider and the third to fifth reason rows visible, so all five reasons show
        // in the not-working list whatever the layout defaults are.
        vw.setVisibility(View.VISIBLE);
        vwThird.setVisibility(View.VISIBLE);
        vwFourth.setVisibility(View.VISIBLE);
        vwFifth.setVisibility(View.VISIBLE);
        rvThird.setVisibility(View.VISIBLE);
        rvFourth.setVisibility(View.VISIBLE);
        rvFifth.setVisibility(View.VISIBLE);
        taskBottom = rootView.findViewById(R.id.task_bottom);
    }

    private void initFont() {
        // FontUtil indexes typefaces 0, 1 and 2. Greeting, start time and labels use different
        // indices, and every reason label and the OK text use index 0.
        tvMrng.setTypeface(FontUtil.getInstance().getFont(2));
        tvStartTime.setTypeface((FontUtil.getInstance().getFont(1)));
        tvLoc.setTypeface(FontUtil.getInstance().getFont(0));
        tvDist.setTypeface(FontUtil.getInstance().getFont(0));
        tvTimeSts.setTypeface(FontUtil.getInstance().getFont(0));
        tvRoute.setTypeface(FontUtil.getInstance().getFont(1));
        tvNotWorkingToday.setTypeface(FontUtil.getInstance().getFont(1));
        tvBottom.setTypeface(FontUtil.getInstance().getFont(0));
        tvStart.setTypeface(FontUtil.getInstance().getFont(1));
        tvHeader.setTypeface(FontUtil.getInstance().getFont(0));
        tvFstLbl.setTypeface(FontUtil.getInstance().getFont(0));
        tvScndLbl.setTypeface(FontUtil.getInstance().getFont(0));
        tvThirdLbl.setTypeface(FontUtil.getInstance().getFont(0));
        tvFourthLbl.setTypeface(FontUtil.getInstance().getFont(0));
        tvFifthLbl.setTypeface(FontUtil.getInstance().getFont(0));
        tvOk.setTypeface(FontUtil.getInstance().getFont(0));
    }

    private void initUiHandler() {
        // The not-working text opens the reason list, and the bottom bar opens the completion
        // dialog.
        tvNotWorkingToday.setOnClickListener(view -> showNotWorkingPopup());
        rvBottom.setOnClickListener(view -> showTaskCnfPopup());
        rvShowRoute.setOnClickListener(view -> {
        });
    }

    private void showTask() {
        tvMrng.setText(getString(R.string.tr_gd_mrng));
        // getActTime is given the task and true. Its result is appended after the place and the
        // "by" string.
        String time = TaskHandlerUpdate.getTaskHandler().getActTime(task, true);
        String place;
        // The description is preferred as the place text, and the city is used only when the
        // description is null. An empty description is still used as it is.
        if (task.getDesc() != null) {
            place = task.getDesc();
        } else {
            place = task.getCity();
        }
        tvStart.setText(getString(R.string.strt_tdy_at));
        String by = getString(R.string.by);
        // The text reads as place, a space, the "by" string, a space and the time. For example,
        // desc "Depot", by "by" and time "9:30" gives "Depot by 9:30".
        tvStartTime.setText(place + " " + by + " " + time);
        tvLoc.setText(place);
        tvRoute.setText(getString(R.string.show_route));
        tvNotWorkingToday.setText(getString(R.string.not_working));
        tvBottom.setText(getString(R.string.start));
        // Runs on every render, so each call to updateTask records another interaction for the
        // task.
        new TaskInteractionController().updateTaskInteraction(getContext(), task);
    }

    /**
     * Replaces the shown task and re-renders it. The view fields must already exist, so this
     * should only be called after onCreateView.
     */
    public void updateTask(Task task) {
        this.task = task;
        showTask();

    }

    private void startTimer() {
        try {
            if (null == mHandler) {
                mHandler = new Handler();
            }
            mHandler.postDelayed(mRunnable, 1 * 1000);
        } catch (Exception e) {
            Log.e("tag", ": timer: " + e.getMessage());
        }
    }

    private void sendTrackingReqToServer() {
        try {
            if (task != null) {
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }

    }

    public void updateTrackingSts(String msg) {
        try {
            // Parses the JSON into a TrackingResponse and uses only the first separation. A null
            // or malformed message, a null payload or an empty array throws. The catch then logs
            // the exception, and any view updates after the failing step are skipped.
            TrackingResponse resp = new Gson().fromJson(msg, TrackingResponse.class);
            if (resp.pl.separations[0] == null) return;
            // Rounds the distance to one decimal place by scaling, rounding and scaling back. For
            // example, 12.34 becomes 123.4, then rounds to 123, then gives 12.3, shown with the km
            // string.
            double tmp = resp.pl.separations[0].distance.doubleValue() * 10;
            long tmp1 = Math.round(tmp);
            double dis = (double) tmp1 / 10;
            String disTxt = String.valueOf(dis) + " " +
                    getString(R.string.km);
            tvDist.setText(disTxt);
            // Integer division turns the duration value into whole minutes by dropping the
            // remainder. For example, 125 becomes 2, and 59 becomes 0.
            String timeTxt = String.valueOf(resp.pl.separations[0].duration.intValue() / 60) + " " +
                    getString(R.string.min);
            tvTimeSts.setText(timeTxt);
            ivTimeSts.setVisibility(View.VISIBLE);
            ivLocation.setVisibility(View.VISIBLE);
            // A destSource of 9 shows the distance and time in the lighter gray_50. Any other
            // value uses dark_gray_74.
            if (resp.pl.separations[0].destSource == 9) {
                tvTimeSts.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_50));
                tvDist.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_50));
            } else {
                tvTimeSts.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_gray_74));
                tvDist.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_gray_74));
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Records completion: it reads the current geo location, writes status 4 locally, queues a
     * sync request carrying the task id and that location, and then asks the host to navigate. If
     * any step throws, the exception is logged and the remaining steps, including navigation, are
     * skipped.
     */
    private void finishTask() {
        try {
            String geoLocation = new LocationHandler(getActivity().getApplicationContext()).getCurrentGeoLocation();
            updateTaskDataToDB();
            // The arguments are the path, status code 4, task id and geo location, followed by
            // null and false. The status code matches the value that updateTaskDataToDB writes
            // locally.
            TaskHandlerUpdate.getTaskHandler().addTaskUpdReqToSyncDB(getActivity().getApplicationContext(), TASK_PATH, 4, task.getTaskId(), geoLocation, null, false);
            mListener.goToFragment();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Sets the task's row to status 4 and stamps it with the current epoch milliseconds. The task
     * id is the key passed to the update.
     */
    private void updateTaskDataToDB() {
        String undoId = task.getTaskId();
        ContentValues values = new ContentValues();
        values.put("status", 4);
        values.put("datetime", new Date().getTime());
        TaskHandlerUpdate.getTaskHandler().updateTaskDataToDB(getActivity().getApplicationContext(), values, undoId);

    }

    /**
     * Turns the screen into the reason picker. It hides the task content, dims the background,
     * hides the toolbar by passing all false flags, and fills in the five reason labels and icons.
     */
    private void showNotWorkingPopup() {
        sv.setVisibility(View.GONE);
        fvTask.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.dark_gray_84));
        mListener.controlToolBar(false, false, false, false, false);
        lvNotWrkng.setVisibility(View.VISIBLE);
        tvHeader.setVisibility(View.VISIBLE);
        vw.setVisibility(View.VISIBLE);
        tvHeader.setText(getString(R.string.not_working_popup_title));
        tvFstLbl.setText(getString(R.string.othr_work));
        tvScndLbl.setText(getString(R.string.not_well));
        tvThirdLbl.setText(getString(R.string.vhcl_servicing));
        tvFourthLbl.setText(getString(R.string.fmly_act));
        tvFifthLbl.setText(getString(R.string.others));
        ivFstStart.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_other_work));
        ivScndStart.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_notwell));
        ivThirdStart.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_vehicle_service));
        ivFourthStart.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_family_activity));
        ivFifthStart.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_others));
        // A one-element array holds the selected reason code, because lambdas can only capture
        // effectively final locals. Each call creates a new array and re-registers every listener,
        // so reopening the picker starts from code 0.
        final int[] selected = new int[1];
        // Each row toggles between its own code and 0. For example, tapping the second row sets 4
        // and shows only its tick, and tapping it again sets 0, hides its tick and OK, and shows
        // the cancel icon.
        rvFst.setOnClickListener(view -> {
            if (selected[0] == 2) {
                ivCancel.setVisibility(View.VISIBLE);
                tvOk.setVisibility(View.GONE);
                ivFstEnd.setVisibility(View.GONE);
                selected[0] = 0;

            } else {
                selected[0] = 2;
                slectedNotWrkng(selected);
            }
        });

        rvScnd.setOnClickListener(view -> {
            if (selected[0] == 4) {
                ivCancel.setVisibility(View.VISIBLE);
                tvOk.setVisibility(View.GONE);
                ivScndEnd.setVisibility(View.GONE);
                selected[0] = 0;
            } else {
                selected[0] = 4;
                slectedNotWrkng(selected);
            }
        });
        rvThird.setOnClickListener(view -> {
            if (selected[0] == 6) {
                ivCancel.setVisibility(View.VISIBLE);
                tvOk.setVisibility(View.GONE);
                ivThirdEnd.setVisibility(View.GONE);
                selected[0] = 0;
            } else {
                selected[0] = 6;
                slectedNotWrkng(selected);
            }
        });
        rvFourth.setOnClickListener(view -> {
            if (selected[0] == 8) {
                ivCancel.setVisibility(View.VISIBLE);
                tvOk.setVisibility(View.GONE);
                ivFourthEnd.setVisibility(View.GONE);
                selected[0] = 0;
            } else {
                selected[0] = 8;
                slectedNotWrkng(selected);
            }
        });
        rvFifth.setOnClickListener(view -> {
            if (selected[0] == 10) {
                ivCancel.setVisibility(View.VISIBLE);
                tvOk.setVisibility(View.GONE);
                ivFifthEnd.setVisibility(View.GONE);
                selected[0] = 0;
            } else {
                selected[0] = 10;
                slectedNotWrkng(selected);
            }
        });
        ivCancel.setOnClickListener(view -> slctNotWorkingDone());

        // Confirming queues the not-working request with the selected code, marks every pending
        // task as cancelled, and then shows the timed confirmation dialog. OK only becomes visible
        // through slectedNotWrkng, which runs after a code has been set.
        tvOk.setOnClickListener(view -> {
            sendTrptrNotReadyReqToSyncDb(selected[0]);
            TaskHandlerUpdate.getTaskHandler().updateAllPendingTaskToCancel(getContext());
            trnsporterNotWorkingPopup(selected[0]);
        });

    }

    /**
     * Maps the code to its row: 2, 4, 6, 8 and 10 are rows one to five. It sets that row's end
     * icon to the done mark, and displayUi hides the other four. In every case it then swaps the
     * cancel icon for OK.
     */
    private void slectedNotWrkng(int[] selected) {
        if (selected[0] == 2) {
            ivFstEnd.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_done));
            displayUi(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else if (selected[0] == 4) {
            ivScndEnd.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_done));
            displayUi(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
        } else if (selected[0] == 6) {
            ivThirdEnd.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_done));
            displayUi(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
        } else if (selected[0] == 8) {
            ivFourthEnd.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_done));
            displayUi(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
        } else if (selected[0] == 10) {
            ivFifthEnd.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_done));
            displayUi(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
        }
        ivCancel.setVisibility(View.GONE);
        tvOk.setVisibility(View.VISIBLE);

    }

    /**
     * Applies the five visibility values, in order, to the end icons of rows one to five.
     */
    private void displayUi(int oneBirdEyeVisibility, int endgryFighVisibility, int lakdHaraVisibility, int captainAmericaVisibility, int supermanVisibilty) {
        ivFstEnd.setVisibility(oneBirdEyeVisibility);
        ivScndEnd.setVisibility(endgryFighVisibility);
        ivThirdEnd.setVisibility(lakdHaraVisibility);
        ivFourthEnd.setVisibility(captainAmericaVisibility);
        ivFifthEnd.setVisibility(supermanVisibilty);
    }

    /**
     * Undoes the picker layout. It hides the reason list, shows the task content again with a
     * transparent background, and restores the toolbar with the same flags that onResume uses.
     */
    private void slctNotWorkingDone() {
        lvNotWrkng.setVisibility(View.GONE);
        sv.setVisibility(View.VISIBLE);
        fvTask.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.transparent));
        mListener.controlToolBar(true, false, false, false, true);
    }

    /**
     * Builds the not-working request. The owner id is read from the login preference key
     * "transPotrId", with owner type 8, and the reason code goes in rjn with an empty remark. The
     * request is queued in the sync database rather than sent here.
     */
    private void sendTrptrNotReadyReqToSyncDb(int slctNotWrkng) {
        TrptrNotWrkgReq trptrNotWrkgReq = new TrptrNotWrkgReq();
        TrptrNotWrkgReq.Payload tnwPayload = new TrptrNotWrkgReq.Payload();
        TrptrNotWrkgReq.Owner tnwOwner = new TrptrNotWrkgReq.Owner();
        TrptrNotWrkgReq.Prd tnwPrd = new TrptrNotWrkgReq.Prd();
        TrptrNotWrkgReq.Rmk tnwRmk = new TrptrNotWrkgReq.Rmk();
        tnwOwner.o_id = LoginPreference.getInstance(getContext()).getStringValue("transPotrId");
        tnwOwner.o_ty = 8;
        tnwPayload.ownr = tnwOwner;
        // Start and end both come from DateTimeUtil.getTime, read in two separate calls, so the
        // period marks the current moment.
        tnwPrd.start = DateTimeUtil.getTime(getActivity().getApplicationContext());
        tnwPrd.end = DateTimeUtil.getTime(getActivity().getApplicationContext());
        tnwPayload.prd = tnwPrd;
        tnwRmk.rjn = slctNotWrkng;
        tnwRmk.rmk = "";
        tnwPayload.rmk = tnwRmk;
        trptrNotWrkgReq.geo = new LocationHandler(getContext()).getGeoLocation();
        trptrNotWrkgReq.pl = tnwPayload;
        TaskHandlerUpdate.getTaskHandler().addTrptrNotWrkngTodayReqToSyncDB(getActivity().getApplicationContext(), trptrNotWrkgReq);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Keeps the menu so that onResume, which can run again later, can reapply the same item
        // visibility.
        this.menu = menu;
        setMenuSts(menu);
    }

    private void setMenuSts(Menu menu) {
        // The null guard covers onResume running before onCreateOptionsMenu has stored a menu.
        if (menu != null) {
            menu.findItem(R.id.ic_more).setVisible(true);
            menu.findItem(R.id.refresh).setVisible(false);
            menu.findItem(R.id.ic_scanner).setVisible(false);
        }
    }

    /**
     * Moves forward to screen 1, passing the given map as the payload.
     */
    public void gotoTaskFragment(HashMap mapUpdatePayload) {
        FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, this, true, 1, mapUpdatePayload, null, null);
    }

    /**
     * Moves forward to screen 22, passing the task list as the payload.
     */
    public void gotoTaskRoutineFragment(ArrayList taskList) {
        FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, this, true, 22, taskList, null, null);
    }

    /**
     * Moves forward to screen 99 with no payload.
     */
    public void gotoBlankTaskFragment() {
        FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, this, true, 99, null, null, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the toolbar on every resume. This uses the same flags as slctNotWorkingDone.
        mListener.controlToolBar(true, false, false, false, true);
        setMenuSts(menu);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Shows a completion dialog over the dimmed screen. The dialog hides its scan text, bottom row
     * and divider, and shows the complete icon with the "done" title.
     */
    private void showTaskCnfPopup() {
        sv.setVisibility(View.GONE);
        fvTask.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.dark_gray_84));
        taskBottom.setVisibility(View.GONE);
        mListener.controlToolBar(false, false, false, false, false);
        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity()).customView(R.layout.popup_task_comp_list, false).build();
        ImageView ivProvideFeedBack = materialDialog.getCustomView().findViewById(R.id.iv_scan);
        TextView tvProvideFeedBack = materialDialog.getCustomView().findViewById(R.id.tv_scan);
        tvProvideFeedBack.setVisibility(View.GONE);
        RelativeLayout rvProvideFeedBack = materialDialog.getCustomView().findViewById(R.id.rv_bottom);
        rvProvideFeedBack.setVisibility(View.GONE);
        View vwEnd = materialDialog.getCustomView().findViewById(R.id.view_devider);
        vwEnd.setVisibility(View.GONE);
        ivProvideFeedBack.setImageDrawable(null);
        ivProvideFeedBack.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_complete));
        TextView tvShowTitle = materialDialog.getCustomView().findViewById(R.id.tv_status);
        tvShowTitle.setVisibility(View.VISIBLE);
        tvShowTitle.setTypeface(FontUtil.getInstance().getFont(0));
        tvShowTitle.setText(getString(R.string.done));
        materialDialog.show();

        // A Handler created without a looper argument posts to the thread that created it, so the
        // delayed block runs there. After 500 ms the block completes the task, which also
        // navigates, then logs the event and closes the dialog.
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            finishTask();
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskStart_Task_Complete", null);
            materialDialog.dismiss();
        }, 500);
    }

    /**
     * Shows a confirmation dialog for the reason that was picked. It is built like the completion
     * dialog, but the title is the reason label instead of "done".
     */
    private void trnsporterNotWorkingPopup(int selected) {
        sv.setVisibility(View.GONE);
        fvTask.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.dark_gray_84));
        taskBottom.setVisibility(View.GONE);
        mListener.controlToolBar(false, false, false, false, false);
        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity()).customView(R.layout.popup_task_comp_list, false).build();
        ImageView ivProvideFeedBack = materialDialog.getCustomView().findViewById(R.id.iv_scan);
        TextView tvProvideFeedBack = materialDialog.getCustomView().findViewById(R.id.tv_scan);
        tvProvideFeedBack.setVisibility(View.GONE);
        RelativeLayout rvProvideFeedBack = materialDialog.getCustomView().findViewById(R.id.rv_bottom);
        rvProvideFeedBack.setVisibility(View.GONE);
        View vwEnd = materialDialog.getCustomView().findViewById(R.id.view_devider);
        vwEnd.setVisibility(View.GONE);
        ivProvideFeedBack.setImageDrawable(null);
        ivProvideFeedBack.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_complete));
        TextView tvShowTitle = materialDialog.getCustomView().findViewById(R.id.tv_status);
        tvShowTitle.setVisibility(View.VISIBLE);
        tvShowTitle.setTypeface(FontUtil.getInstance().getFont(0));
        // Rewrites the five list labels with the same strings that showNotWorkingPopup already
        // set.
        tvFstLbl.setText(getString(R.string.othr_work));
        tvScndLbl.setText(getString(R.string.not_well));
        tvThirdLbl.setText(getString(R.string.vhcl_servicing));
        tvFourthLbl.setText(getString(R.string.fmly_act));
        tvFifthLbl.setText(getString(R.string.others));
        // Maps the code back to its label: 2 gives othr_work, 4 not_well, 6 vhcl_servicing, 8
        // fmly_act, 10 others. Any other code gives an empty title.
        String txtView = selected == 2 ? getString(R.string.othr_work) : selected == 4 ? getString(R.string.not_well) : selected == 6 ? getString(R.string.vhcl_servicing) : selected == 8 ? getString(R.string.fmly_act) : selected == 10 ? getString(R.string.others) : "";
        tvShowTitle.setText(txtView);
        FireBaseAnalyticsUtil.getInstance().logEvent("TaskStart_Transporter_Not_Working", null);
        materialDialog.show();
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            // After 1000 ms it first calls taskDwReqByUserAction with false, false and 1. This
            // call runs even if the fragment has since been detached.
            TaskHandlerUpdate.getTaskHandler().taskDwReqByUserAction(false, false, 1);
            // If the fragment was detached during the delay, slctNotWorkingDone and navigation
            // would dereference a null activity or listener, so the block only closes the dialog.
            // It closes it only while the dialog is showing and its window is attached, and then
            // returns.
            if (mListener == null || getActivity() == null) {
                if (materialDialog.isShowing() && ViewCompat.isAttachedToWindow(materialDialog.getWindow().getDecorView())) {
                    materialDialog.dismiss();
                }
                return;
            }
            // The normal path restores the task layout before asking the host to navigate, and
            // only then closes the dialog.
            slctNotWorkingDone();
            mListener.goToFragment();
            materialDialog.dismiss();
        }, 1000);
    }
}
