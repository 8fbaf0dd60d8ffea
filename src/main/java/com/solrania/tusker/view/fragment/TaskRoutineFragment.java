/*
 * Shows one step of a task routine, taken from a list of Task objects passed in the arguments, and
 * lets the user complete it. onCreateView reports the screen to the host activity, locks the
 * screen to portrait and binds the views. showTask then picks a status code from the first task,
 * and displayUi sets up the layout for that code. Finishing a step goes through finishTask, which
 * starts LocationService, queues a status-4 update in the sync store, marks the local rows and
 * asks the host to move on. One branch records an odometer photo and a typed reading before
 * finishing. The fields isNext, fileUri, task, counter and mHandler carry state between the click
 * handlers, the camera callbacks and the timers.
 */
package com.solrania.tusker.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.solrania.tusker.R;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.controller.LocationHandler;
import com.solrania.tusker.controller.TaskHandlerUpdate;
import com.solrania.tusker.model.response.TrackingResponse;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.services.LocationService;
import com.solrania.tusker.util.BitMapUtil;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.DisplayUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.view.OnFragmentInteractionListener;
import com.solrania.tusker.view.custom.Counter;
import com.solrania.tusker.wshandler.DbHandler;
import com.solrania.tusker.wshandler.NwTimeSync;
import com.solrania.tusker.wshandler.S3Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The host activity must implement OnFragmentInteractionListener, or onAttach throws
 * ClassCastException.
 */
public class TaskRoutineFragment extends Fragment {

    private static final String TAG = "TaskRoutineFragment";

    private static final String TITLE = "title";

    private static final String TASK = "task";
    /**
     * Passed as the path argument of every status-4 update queued by sendTaskDataToServer.
     */
    private static final String TASK_PATH = "\\status";
    /**
     * Matched in onActivityResult. It is kept apart from the permission request code 101 used in
     * grantCamera.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 5;


    private String title;
    /**
     * Holds Task objects, and index 0 is the current task. Codes 40 and 50, and type 12 in
     * finishTask and updateTaskDataToDB, also read index 1, so those cases need at least two
     * entries.
     */
    private ArrayList taskList;

    private OnFragmentInteractionListener mListener;

    private TextView tvTime, tvDist, tvLoc, tvLocAdd, tvTimeSts, tvLocName, tvTaskComp, tvNext, tvStrtDay, tvLblOdoRdng, tvLblOdoRdngClose;
    private EditText tvMtrRdng;
    private ImageView ivDist, ivNotpad, ivTaskType, ivTimeSts, ivWethrSts, ivTag, ivTruck;
    private FrameLayout flTaskComp, fl_truck, flNtWorking;
    private LinearLayout task_bottom;
    private RelativeLayout rlTask, rlOdoMtrReading, nextLayout;
    private Counter counter;

    private Task task;
    /**
     * Shared by the completion-frame click, the reading TextWatcher, the Next click, the photo
     * result and the two phases of displayUi(99). It decides whether a tap opens the camera,
     * advances the view or does nothing.
     */
    private boolean isNext = false;

    /**
     * Set by captureImage before the camera launches, possibly replaced in onActivityResult, and
     * kept across recreation through the saved state.
     */
    private Uri fileUri;

    /**
     * Both values go into the arguments Bundle, so they come back in onCreate after the system
     * recreates the fragment.
     */
    public static TaskRoutineFragment newInstance(String title, ArrayList task) {
        TaskRoutineFragment fragment = new TaskRoutineFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putSerializable(TASK, task);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
            taskList = (ArrayList) getArguments().getSerializable(TASK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mListener is already set here, because onAttach runs before onCreateView. The report is
        // sent with no forward move, screen number 22 and no data.
        sendCurrFragmentStatusToActivity(false, 22, null);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.fragment_task_routine, container, false);
        // initUi must run first because the three calls after it use the bound fields. showTask
        // runs before the listeners are attached. displayUi(40) calls finishTask(false) during
        // this sequence.
        initUi(view);
        initFont();
        showTask();
        initUiHandler();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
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

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * mRunnable re-posts itself every minute, so it has to be removed here to end the loop. The
     * countdown is cancelled so it stops writing to tvTimeSts after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        if (counter != null) {
            counter.cancel();
        }
    }

    /**
     * Back navigation is always reported as false. The title comes from the arguments, so it is
     * null if the fragment was built without them.
     */
    private void sendCurrFragmentStatusToActivity(boolean isNext, int scrNo, HashMap data) {
        if (mListener != null) {
            FragmentHandler handler = new FragmentHandler();
            handler.setTitle(title);
            handler.setIsBackFragmentMove(false);
            handler.setIsNextFragmentMove(isNext);
            handler.setData(data);
            handler.setCurrFragment(this);
            handler.setScrNo(scrNo);
            mListener.onFragmentInteraction(handler);
        }
    }


    private void initUi(View view) {
        task_bottom = (LinearLayout) view.findViewById(R.id.task_bottom);
        // The bottom bar stays hidden unless displayUi(99) shows it.
        task_bottom.setVisibility(View.GONE);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        tvDist = (TextView) view.findViewById(R.id.tv_dist);
        tvLoc = (TextView) view.findViewById(R.id.tv_name);
        tvLocAdd = (TextView) view.findViewById(R.id.tv_loc_add);
        tvTimeSts = (TextView) view.findViewById(R.id.tv_time_sts);
        tvLocName = (TextView) view.findViewById(R.id.tv_loc_name);
        tvTaskComp = (TextView) view.findViewById(R.id.tv_bottom);

        ivDist = (ImageView) view.findViewById(R.id.iv_dist);
        ivNotpad = (ImageView) view.findViewById(R.id.iv_notpad);
        ivTaskType = (ImageView) view.findViewById(R.id.iv_task_type);
        ivTimeSts = (ImageView) view.findViewById(R.id.iv_time_sts);
        ivWethrSts = (ImageView) view.findViewById(R.id.iv_wethr_sts);
        flTaskComp = (FrameLayout) view.findViewById(R.id.fl_task_comp);
        rlTask = (RelativeLayout) view.findViewById(R.id.rl_task);
        ivTag = (ImageView) view.findViewById(R.id.iv_bottom_right);
        ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
        fl_truck = (FrameLayout) view.findViewById(R.id.fl_truck);
        flNtWorking = (FrameLayout) view.findViewById(R.id.fl_nt_working);
        tvNext = (TextView) view.findViewById(R.id.nextTxt);
        tvStrtDay = (TextView) view.findViewById(R.id.tv_strt_day);
        tvMtrRdng = (EditText) view.findViewById(R.id.tv_mtr_rdng);
        tvLblOdoRdng = (TextView) view.findViewById(R.id.tv_lbl_odo_rdng);
        tvLblOdoRdngClose = (TextView) view.findViewById(R.id.tv_lbl_odo_rdng_close);
        rlOdoMtrReading = (RelativeLayout) view.findViewById(R.id.rl_odo_mtr_reading);
        nextLayout = (RelativeLayout) view.findViewById(R.id.lv_next);
    }

    private void initFont() {
        // Every text view gets the same font, index 0, from FontUtil.
        tvTime.setTypeface(FontUtil.getInstance().getFont(0));
        tvDist.setTypeface(FontUtil.getInstance().getFont(0));
        tvLoc.setTypeface(FontUtil.getInstance().getFont(0));
        tvLocAdd.setTypeface(FontUtil.getInstance().getFont(0));
        tvTimeSts.setTypeface(FontUtil.getInstance().getFont(0));
        tvLocName.setTypeface(FontUtil.getInstance().getFont(0));
        tvTaskComp.setTypeface(FontUtil.getInstance().getFont(0));
        tvMtrRdng.setTypeface(FontUtil.getInstance().getFont(0));
        tvStrtDay.setTypeface(FontUtil.getInstance().getFont(0));
        tvLblOdoRdng.setTypeface(FontUtil.getInstance().getFont(0));
        tvLblOdoRdngClose.setTypeface(FontUtil.getInstance().getFont(0));
    }

    private void initUiHandler() {
        // In the first phase of displayUi(99), and after a photo is taken, isNext is true, so the
        // frame opens the camera. In every other case it finishes the task with forceNext set,
        // which skips the two-minute check for type 12.
        flTaskComp.setOnClickListener((v) -> {
            if (isNext) {
                startCamera();
            } else {
                finishTask(true);
            }
        });

        tvMtrRdng.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables Next. Clearing the field afterwards resets isNext and
                // the colour.
                if (!s.toString().equalsIgnoreCase("")) {
                    nextLayout.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.ic_green));
                    isNext = true;
                } else {
                    nextLayout.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.ic_next));
                    isNext = false;
                }
            }
        });

        // Taps do nothing until isNext is set, by a photo result or typed text. A label reading
        // "Done" (case ignored) saves the reading and finishes the task; any other label moves
        // case 99 to its reading-entry phase once a photo URI is set.
        nextLayout.setOnClickListener((v) -> {
            if (isNext) {
                if (tvNext.getText().toString().equalsIgnoreCase("Done")) {
                    // The Done path needs digits that fit in an int, because parseInt throws on
                    // anything else. It also needs a photo, since fileUri.getPath() is read. The
                    // reading is stored against the task id and queued for sync with the photo
                    // path. finishTask(true) then completes the step without the time check.
                    int odmMeterReding = Integer.parseInt(tvMtrRdng.getText().toString());
                    TaskHandlerUpdate
                            .getTaskHandler()
                            .updateOdmToDB(getActivity().getApplicationContext(), task.getTaskId(), odmMeterReding);//key=taskId
                    TaskHandlerUpdate
                            .getTaskHandler()
                            .addOdmReqToSyncDB(getActivity().getApplicationContext(), odmMeterReding, fileUri.getPath(), task.getTaskId());

                    finishTask(true);
                } else if (fileUri != null) {
                    displayUi(99);
                }
            }
        });

        flNtWorking.setOnClickListener(v -> showNotWorkingPopup());
    }

    /**
     * A single task uses getType, and a longer list uses the first task's getTsTyp. For example, a
     * two-item list whose first tsTyp is 50 calls displayUi(50). One task with type 10 and tsTyp 0
     * calls displayUi(0). A code not listed leaves the inflated layout unchanged. An empty list
     * throws at get(0).
     */
    public void showTask() {
        int sts = 0;

        if (taskList.size() == 1) {
            task = (Task) taskList.get(0);
            sts = task.getType();
        } else {
            task = (Task) taskList.get(0);
            sts = task.getTsTyp();
        }

        switch (sts) {
            case 40:
                displayUi(sts);
                break;
            case 10:
                // Only tsTyp 0 or 10 is forwarded. Any other value under code 10 leaves the layout
                // as inflated.
                int tsrTyp = task.getTsTyp();
                if (tsrTyp == 0) {
                    displayUi(tsrTyp);
                } else if (tsrTyp == 10) {
                    displayUi(tsrTyp);
                }
                break;
            case 50:
                displayUi(sts);
                break;
            case 99:
                displayUi(sts);
                break;
        }
    }

    public void displayUi(int sts) {

        switch (sts) {
            case 99:

                // Code 99 runs in two phases. The first call comes from showTask with isNext still
                // false. It hides the task details, shows the odometer icon and camera tag, and
                // sets isNext so a frame tap opens the camera. The second call comes from the Next
                // click after a photo. It swaps rlTask for the reading form, clears isNext, greys
                // Next and relabels it with the done string, so the next tap after typing takes
                // the Done path.
                if (isNext) {
                    rlOdoMtrReading.setVisibility(View.VISIBLE);
                    rlTask.setVisibility(View.GONE);
                    tvStrtDay.setText(getString(R.string.tr_start_of_day));
                    tvLblOdoRdng.setText(getString(R.string.tr_odm_reading));
                    task_bottom.setVisibility(View.VISIBLE);
                    isNext = false;
                    nextLayout.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.ic_next));
                    tvNext.setText(getString(R.string.done));

                    // The previous reading is looked up under "id_" plus the stored ownerId. The
                    // closing label is filled only when a reading is found.
                    String ownerId = LoginPreference.getInstance(getActivity().getApplicationContext()).getStringValue("ownerId");
                    String odmReading = TaskHandlerUpdate.getTaskHandler().getOdmFromDB(getActivity().getApplicationContext(), "id_" + ownerId);
                    if (odmReading != null) {
                        tvLblOdoRdngClose.setText(getString(R.string.tr_odm_close_read) + " " + odmReading);
                    }
                } else {
                    tvDist.setVisibility(View.GONE);
                    ivDist.setVisibility(View.GONE);
                    ivNotpad.setVisibility(View.GONE);
                    tvLocName.setVisibility(View.GONE);
                    tvLocAdd.setVisibility(View.GONE);
                    tvTimeSts.setVisibility(View.GONE);
                    ivTimeSts.setVisibility(View.GONE);
                    tvTime.setVisibility(View.GONE);
                    tvLoc.setVisibility(View.GONE);
                    ivTaskType.setVisibility(View.GONE);

                    ivTruck.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.ic_odo_mtr_icon));
                    ivTag.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.ic_camera_white));
                    ivTag.setVisibility(View.VISIBLE);
                    tvTaskComp.setText(getString(R.string.tr_odm_pic));
                    FrameLayout.LayoutParams paramsWeatherStatus = (FrameLayout.LayoutParams) ivTruck.getLayoutParams();
                    // Layout params are in pixels, so the icon is fixed at 350 by 350 px with 20
                    // px of top padding. previewCapturedImage later replaces this size with the
                    // photo's size.
                    paramsWeatherStatus.height = 350;
                    paramsWeatherStatus.width = 350;
                    ivTruck.setLayoutParams(paramsWeatherStatus);
                    fl_truck.setPadding(0, 20, 0, 0);
                    task_bottom.setVisibility(View.VISIBLE);
                    flNtWorking.setVisibility(View.GONE);
                    isNext = true;
                }
                break;

            case 10:
                String replaceTemp = DateTimeUtil.getTime(task.getEct(), task.isTwelveHourUnit());
                // Each task's own twelve-hour flag picks the format. DisplayUtil gets the range
                // from index 6 to the end with factor 0.7f.
                SpannableString endTaskTime = DisplayUtil.getSpannableString(replaceTemp, 6, replaceTemp.length(), 0.7f, null);
                tvTime.setText(endTaskTime);
                tvLoc.setText(task.getLocality());
                tvDist.setText("..");
                tvTimeSts.setText("..");
                tvLocName.setText(getString(R.string.tr_gd_mrng));

                // Instructions are shown only when longer than two characters. Otherwise only the
                // notepad icon is hidden.
                if (task.getInst() != null && task.getInst().length() > 2) {
                    tvLocAdd.setText(task.getInst());
                } else {
                    ivNotpad.setVisibility(View.GONE);
                }

                ivTaskType.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.ic_route));
                tvTaskComp.setText(getString(R.string.tr_strt_up_task));
                ivTruck.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.truck));
                // The first tracking tick runs one minute later, and mRunnable then repeats every
                // minute.
                startTimer();
                break;
            case 40:
                Task t1 = (Task) taskList.get(0);
                Task t2 = (Task) taskList.get(1);

                // task is the same object as t1, since both come from index 0. The format flag
                // therefore comes from the first task.
                replaceTemp = DateTimeUtil.getTime(t1.getEct(), task.isTwelveHourUnit());

                String replaceTemp1 = DateTimeUtil.getTime(t2.getEct(), task.isTwelveHourUnit());
                replaceTemp = replaceTemp + " - " + replaceTemp1;
                // For a joined string such as "HH:MM - HH:MM", the spans given are indexes 6 to 10
                // and 17 to the end, both with factor 0.7f.
                SpannableString spanString = DisplayUtil.getSpannableString(replaceTemp, 6, 10, 17, replaceTemp.length(), 0.7f, null);
                tvTime.setText(spanString);
                // The Counter gets the difference between the two ect values, with a 1000
                // interval. For example, ect values 3,600,000 apart give 3,600,000. Any earlier
                // counter is cancelled first, so only one of them writes to tvTimeSts.
                long diffInSec = t2.getEct() - t1.getEct();
                if (counter != null)
                    counter.cancel();

                counter = new Counter(diffInSec, 1000, tvTimeSts);
                counter.start();
                tvLoc.setText(getString(R.string.tr_hold));
                tvDist.setVisibility(View.GONE);
                ivDist.setVisibility(View.GONE);
                ivNotpad.setVisibility(View.GONE);
                tvLocName.setVisibility(View.GONE);
                tvLocAdd.setVisibility(View.GONE);
                flNtWorking.setVisibility(View.GONE);

                ivTruck.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.ic_traffic_light_big));
                ivTaskType.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.ic_traffic_light));
                tvTaskComp.setText(getString(R.string.tr_hold));
                // The step is finished straight away without force. For a type-12 task it only
                // leaves this screen once more than two minutes have passed since ect.
                finishTask(false);
                break;

            // Same time handling as code 10, with home images and a maps tag instead of route
            // details, and it also starts the tracking timer.
            case 0:
                replaceTemp = DateTimeUtil.getTime(task.getEct(), task.isTwelveHourUnit());
                SpannableString startDayTime = DisplayUtil.getSpannableString(replaceTemp, 6, replaceTemp.length(), 0.7f, null);
                tvTime.setText(startDayTime);

                tvDist.setText("..");
                tvLoc.setText(getString(R.string.tr_home));
                ivNotpad.setVisibility(View.GONE);
                tvLocName.setVisibility(View.GONE);
                tvLocAdd.setVisibility(View.GONE);
                tvTimeSts.setText("..");

                ivTruck.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.ic_home_big));
                ivTaskType.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.ic_home));
                tvTaskComp.setText(getString(R.string.tr_rechd));
                ivTag.setVisibility(View.VISIBLE);
                ivTag.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.ic_maps));
                flNtWorking.setVisibility(View.GONE);
                startTimer();
                break;
            // Same time range and countdown as code 40, but it does not finish on its own. isNext
            // stays false here, so a tap on the completion frame calls finishTask(true).
            case 50:
                t1 = (Task) taskList.get(0);
                t2 = (Task) taskList.get(1);
                replaceTemp = DateTimeUtil.getTime(t1.getEct(), task.isTwelveHourUnit());
                replaceTemp1 = DateTimeUtil.getTime(t2.getEct(), task.isTwelveHourUnit());
                replaceTemp = replaceTemp + " - " + replaceTemp1;
                spanString = DisplayUtil.getSpannableString(replaceTemp, 6, 10, 17, replaceTemp.length(), 0.7f, null);
                tvTime.setText(spanString);

                diffInSec = t2.getEct() - t1.getEct();

                if (counter != null)
                    counter.cancel();
                counter = new Counter(diffInSec, 1000, tvTimeSts);
                counter.start();
                tvLoc.setText(getString(R.string.tr_lunch));
                tvDist.setVisibility(View.GONE);
                ivDist.setVisibility(View.GONE);
                ivNotpad.setVisibility(View.GONE);
                tvLocName.setVisibility(View.GONE);
                tvLocAdd.setVisibility(View.GONE);

                ivTruck.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.ic_lunch));
                ivTaskType.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.ic_food));
                tvTaskComp.setText(getString(R.string.done));
                flNtWorking.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Capture starts here only if the device has a camera and the permission is already held.
     * After a permission request, capture continues in onRequestPermissionsResult.
     */
    private void startCamera() {
        if (isDeviceSupportCamera()) {
            if (grantCamera()) {
                captureImage();
            }
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Sorry! Device doesn't support camera", Toast.LENGTH_LONG).show();
        }
    }

    private boolean isDeviceSupportCamera() {
        if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean grantCamera() {
        boolean isCameraPermission = true;
        // Runtime permission checks apply only from API 23 (M) on. Below that the method returns
        // true.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(
                            new String[]{Manifest.permission.CAMERA},
                            101);
                    // Returning false makes startCamera wait, so the camera opens only from the
                    // permission callback.
                    isCameraPermission = false;
                }
            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
        }
        return isCameraPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101: {
                // A grant opens the camera. A denial or an empty result calls DisplayUtil's quit.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    captureImage();
                } else {
                    DisplayUtil.getInstance().quit();
                }
                return;
            }
        }
    }

    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // fileUri is stored in the field before the camera launches, because onActivityResult and
        // previewCapturedImage read it back.
        fileUri = CommonUtil.getInstance().getFileProviderUri(1, "odm");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // On API 21 and below, the URI is also attached as ClipData with read and write flags, so
        // the camera app gets the grant for the output file.
        if (Build.VERSION.SDK_INT <= 21) {
            intent.setClipData(ClipData.newRawUri("", fileUri));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A cancelled capture leaves isNext, fileUri and the Next
        // colour as they were.
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                nextLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ic_green));
                /*Check If Same Image Name available*/
                String imgName = fileUri.getPath().substring(fileUri.getPath().indexOf("odm"), fileUri.getPath().length());
                File f = CommonUtil.getInstance().isImgAvailable(imgName);
                // When CommonUtil finds a file with that name, fileUri is switched to a file URI
                // for it, and the preview and upload use that file.
                if (f != null) {
                    fileUri = Uri.fromFile(f);
                }
                previewCapturedImage();
                // With isNext set and the label not yet Done, the next Next tap runs the second
                // phase of displayUi(99).
                isNext = true;
            }
        }
    }

    /**
     * The image is saved through BitMapUtil and shown at full width with its own height. The full
     * path goes to DbHandler together with the task id. The task keeps the name from "odm" onward,
     * and the path is recorded against the task id. A NullPointerException is only logged, so the
     * steps after it are skipped.
     */
    private void previewCapturedImage() {
        try {
            Bitmap bitmap = BitMapUtil.saveImgToDevice(fileUri);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivTruck.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            ivTruck.setLayoutParams(params);
            ivTruck.setImageBitmap(bitmap);

            DbHandler dbHandler = new DbHandler(S3Handler.getS3Handler(getActivity().getApplicationContext()), null);
            String path = fileUri.getPath();
            task.setConsgImage(path.substring(path.indexOf("odm"), path.length()));
            dbHandler.execute(path, task.getTaskId());

            TaskHandlerUpdate
                    .getTaskHandler()
                    .addOdmToDB(getActivity().getApplicationContext(), path, task.getTaskId());//key=taskId
        } catch (NullPointerException e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * fileUri is saved under "file_uri" so a fragment recreated while the camera app is open still
     * knows where the photo went. onViewStateRestored reads it back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putParcelable("file_uri", fileUri);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            try {
                fileUri = savedInstanceState.getParcelable("file_uri");
            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
        }
    }

    /**
     * Builds the popup from its layout with the tag background colour. It applies font 0 to the
     * title and the eight buttons, then shows the dialog.
     */
    private void showNotWorkingPopup() {
        MaterialDialog notWorkingDialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.popup_task_act_not_working, false)
                .backgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.ic_task_tag_bg_color))
                .build();

        TextView tv_title = (TextView) notWorkingDialog.getCustomView().findViewById(R.id.tv_title);
        Button btn_othr_wrk = (Button) notWorkingDialog.getCustomView().findViewById(R.id.btn_othr_wrk);
        Button btn_not_well = (Button) notWorkingDialog.getCustomView().findViewById(R.id.btn_not_well);
        Button btn_vhcl_srvcing = (Button) notWorkingDialog.getCustomView().findViewById(R.id.btn_vhcl_srvcing);
        Button btn_fmly_act = (Button) notWorkingDialog.getCustomView().findViewById(R.id.btn_fmly_act);
        Button btn_rsn_nt_listd = (Button) notWorkingDialog.getCustomView().findViewById(R.id.btn_rsn_nt_listd);
        Button btn_blanck = (Button) notWorkingDialog.getCustomView().findViewById(R.id.btn_blanck);
        Button btn_cancel = (Button) notWorkingDialog.getCustomView().findViewById(R.id.btn_cancel);
        Button btn_done = (Button) notWorkingDialog.getCustomView().findViewById(R.id.btn_done);

        tv_title.setTypeface(FontUtil.getInstance().getFont(0));
        btn_othr_wrk.setTypeface(FontUtil.getInstance().getFont(0));
        btn_not_well.setTypeface(FontUtil.getInstance().getFont(0));
        btn_vhcl_srvcing.setTypeface(FontUtil.getInstance().getFont(0));
        btn_fmly_act.setTypeface(FontUtil.getInstance().getFont(0));
        btn_rsn_nt_listd.setTypeface(FontUtil.getInstance().getFont(0));
        btn_blanck.setTypeface(FontUtil.getInstance().getFont(0));
        btn_cancel.setTypeface(FontUtil.getInstance().getFont(0));
        btn_done.setTypeface(FontUtil.getInstance().getFont(0));

        notWorkingDialog.show();

    }

    /**
     * Reads the current location, starts LocationService and checks the task location. A type-12
     * task compares ect with the current time, which comes from the device or from NwTimeSync
     * depending on the "device_time" preference. Any exception is logged, and the step is then not
     * completed.
     */
    private void finishTask(boolean forceNext) {
        try {
            LocationHandler locationHandler = new LocationHandler(getActivity().getApplicationContext());

            String geo = locationHandler.getCurrentGeoLocation();
            Intent locIntent = new Intent(getActivity().getApplicationContext(), LocationService.class);
            getActivity().getApplicationContext().startService(locIntent);

            locationHandler.isRightTaskLoc(task.getLat(), task.getLongitude());
            if (task.getType() == 12) {
                long startTime = task.getEct();
                long currTime;
                if (ConfigPreference.getInstance().getBoolValue(getActivity().getApplicationContext(), "device_time")) {
                    currTime = new Date().getTime();
                } else {
                    NwTimeSync nwTimeSync = new NwTimeSync(getActivity().getApplicationContext());
                    currTime = nwTimeSync.getCurrTime();
                }

                // Both times are in milliseconds, and integer division cuts the result to whole
                // minutes. For example, a difference of 179,000 ms gives 2, which only queues the
                // update. A difference of 180,000 ms gives 3, which also marks the rows and moves
                // on.
                int diffInMinute = (int) ((currTime - startTime) / (1000 * 60));

                Log.e("diffInMinute", String.valueOf(diffInMinute));

                if (forceNext || diffInMinute > 2) {
                    sendTaskDataToServer(geo);
                    updateTaskDataToDB();

                    mListener.goToFragment();
                } else {
                    sendTaskDataToServer(geo);
                }
            } else {
                sendTaskDataToServer(geo);
                updateTaskDataToDB();

                mListener.goToFragment();
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * The runnable re-posts itself before it does its work, so an exception in the send still
     * keeps the one-minute loop running.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                mHandler.postDelayed(mRunnable, 1000 * 60);
                sendTrackingReqToServer();
            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
        }
    };

    /**
     * Created lazily in startTimer. The no-argument Handler binds to the calling thread's Looper,
     * which is the main thread here.
     */
    private Handler mHandler;

    /**
     * Marks the task with status 4 and the device's current time. For type 12, the same values are
     * written first to the current task and then to the task at index 1, so both rows are updated.
     */
    private void updateTaskDataToDB() {
        String id = task.getTaskId();
        ContentValues cv = new ContentValues();
        cv.put("status", 4);
        cv.put("datetime", new Date().getTime());

        if (task.getType() == 12) {
            TaskHandlerUpdate
                    .getTaskHandler()
                    .updateTaskDataToDB(getActivity().getApplicationContext(), cv, id);
            id = ((Task) taskList.get(1)).getTaskId();
        }
        TaskHandlerUpdate
                .getTaskHandler()
                .updateTaskDataToDB(getActivity().getApplicationContext(), cv, id);
    }

    /**
     * Queues a status-4 update for the current task with TASK_PATH and the location string,
     * passing null and false for the last two arguments. Failures are logged, so finishTask still
     * goes on to the local update.
     */
    private void sendTaskDataToServer(String geo) {
        try {
            TaskHandlerUpdate
                    .getTaskHandler()
                    .addTaskUpdReqToSyncDB(getActivity().getApplicationContext(), TASK_PATH, 4, task.getTaskId(), geo, null, false);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    private void sendTrackingReqToServer() {
        // Tracking requests are currently not sent.
    }

    /**
     * Parses the JSON into TrackingResponse and shows the first separation's destSource with "
     * kms" and its duration with " mns". Bad JSON, a missing field or an empty array is logged,
     * and the views keep their ".." placeholders.
     */
    public void updateTrackingSts(String response) {
        try {
            Gson gson = new Gson();
            TrackingResponse trackingResponse = gson.fromJson(response, TrackingResponse.class);
            Log.e("duration", String.valueOf(trackingResponse.pl.separations[0].duration.intValue()));
            tvDist.setText(trackingResponse.pl.separations[0].destSource + " kms");
            tvTimeSts.setText(trackingResponse.pl.separations[0].duration + " mns");
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Codes 10 and 0 call this method. The first run is posted one minute later, and after that
     * mRunnable schedules itself.
     */
    private void startTimer() {
        try {
            if (mHandler == null)
                mHandler = new Handler();
            mHandler.postDelayed(mRunnable, 1000 * 60);
        } catch (Exception e) {
            Log.e("tag", ": timer: " + e.getMessage());
        }
    }

}
