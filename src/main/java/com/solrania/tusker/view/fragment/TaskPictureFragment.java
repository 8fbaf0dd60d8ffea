/*
 * Takes and uploads a consignment photo for a task, then moves on to the document screen or the
 * next screen. onCreateView reports screen 19, locks portrait, binds views, wires click handlers,
 * shows any image already on the task, and then sets the bottom button from the
 * underscore-separated picActStatus string. Before a photo exists, the bottom button checks camera
 * support and permission and launches capture into fileUri. A RESULT_OK in onActivityResult
 * previews the image, updates action status, records the image path on the task, starts an upload
 * and sets isNext, so the next tap runs handleNextButton. fileUri is shared by capture launch,
 * permission result and activity result, and is kept in instance state.
 */
package com.solrania.tusker.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.ActionHandler;
import com.solrania.tusker.controller.DocumentDataHandler;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.util.BitMapUtil;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.HardwareUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.view.OnChildFragmentInteraction;
import com.solrania.tusker.wshandler.DbHandler;
import com.solrania.tusker.wshandler.S3Handler;

import java.io.File;

public class TaskPictureFragment extends Fragment {

    /**
     * Argument keys for the task and the picture action status string.
     */
    private static final String TASK_DATA = "task";
    private static final String PIC_ACT_STATUS = "picSts";

    private FrameLayout fvBack;
    private RelativeLayout rvBottom;

    private TextView tvOrderLbl, tvOrderNo, tvBottom,tvSkip;
    private TextView tvCameraFst;
    private TextView tvCameraScnd;
    private ImageView ivCamera;
    private ImageView ivItems;
    private ImageView ivPhoto;
    private ImageView ivNext;
    private FloatingActionButton fabNewPic;
    private LinearLayout lvTaskBtm;

    private Task task;
    private OnChildFragmentInteraction mListener;
    /**
     * Target URI of the current capture; set before launching the camera, read when the result
     * arrives, and kept across recreation through the saved instance state.
     */
    private Uri fileUri;

    /**
     * Underscore-separated status: the first field is parsed as an int, the second is compared
     * with "1" or "2", and the third is carried over when the status is rewritten; the empty
     * default makes checkPicAction do nothing.
     */
    private String picActStatus = "";
    /**
     * When true, the bottom button advances instead of opening the camera; it is set once a photo
     * is taken or when the status field is "2".
     */
    boolean isNext = false;
    private final String TAG = this.getClass().getName();

    public TaskPictureFragment() {
        // Required empty public constructor
    }

    public static TaskPictureFragment newInstance(Task task, String picActStatus) {
        TaskPictureFragment fragment = new TaskPictureFragment();
        Bundle args = new Bundle();
        args.putParcelable(TASK_DATA, task);
        args.putString(PIC_ACT_STATUS, picActStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            task = getArguments().getParcelable(TASK_DATA);
            picActStatus = getArguments().getString(PIC_ACT_STATUS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reports screen 19 with isNext false before inflating, and locks the activity to portrait
        // while this screen is shown.
        sendDataToActivity(false, 19);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.fragment_task_picture, container, false);
        initUi(view);
        initUiDesign();
        // initHandler needs the views from initUi, and displayImg runs before checkPicAction so
        // the status check can override the visibility that displayImg sets.
        initHandler();
        displayImg();
        checkPicAction();
        FireBaseAnalyticsUtil.getInstance().logCurrScreen(TAG);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here, and the resource message is
            // appended to the exception text.
            mListener = (OnChildFragmentInteraction) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + getString(R.string.wr_frgmnt));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Instantiate UI Components
     *
     * @param view view
     */
    private void initUi(View view) {
        tvCameraFst =  view.findViewById(R.id.tv_btm_fst);
        tvCameraScnd =  view.findViewById(R.id.tv_btm_scnd);
        lvTaskBtm =  view.findViewById(R.id.lv_task_detail_btm);
        tvBottom = view.findViewById(R.id.tv_bottom);
        tvSkip = view.findViewById(R.id.tv_bottom_skip);
        tvOrderLbl = view.findViewById(R.id.tv_order_lbl);
        tvOrderNo = view.findViewById(R.id.tv_order_no);
        tvOrderNo.setText(task.getRefNo());
        tvCameraFst.setText(getString(R.string.take_pic));
        tvCameraScnd.setText(getString(R.string.take_pic_item));
        ivItems =  view.findViewById(R.id.iv_items);
        ivPhoto =  view.findViewById(R.id.iv_photo);
        // The iv_sig view is used as the camera icon in this layout.
        ivCamera =  view.findViewById(R.id.iv_sig);
        ivNext =  view.findViewById(R.id.iv_bottom_right);
        fabNewPic =  view.findViewById(R.id.fab_new_pic);
        fvBack =  view.findViewById(R.id.fv_back);
        rvBottom =  view.findViewById(R.id.rv_bottom);
    }

    /**
     * Initialize ui controls with custom font
     */
    private void initUiDesign() {
        // Font indices 0, 1 and 2 come from FontUtil; order label, order number and second camera
        // caption share index 1.
        tvOrderLbl.setTypeface(FontUtil.getInstance().getFont(1));
        tvOrderNo.setTypeface(FontUtil.getInstance().getFont(1));
        tvBottom.setTypeface(FontUtil.getInstance().getFont(0));
        tvSkip.setTypeface(FontUtil.getInstance().getFont(0));
        tvCameraFst.setTypeface(FontUtil.getInstance().getFont(2));
        tvCameraScnd.setTypeface(FontUtil.getInstance().getFont(1));
    }


    private void initHandler() {
        // The add-photo button makes a fresh provider URI and launches capture straight away, with
        // no camera-support or permission check, unlike the bottom button.
        fabNewPic.setOnClickListener(v -> {
            fileUri = CommonUtil.getInstance().getFileProviderUri(1, "consgt");
            HardwareUtil.captureImage(this, fileUri);
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskPicture_Add_More_Photos", null);
        });

        rvBottom.setOnClickListener(view -> {
            // One button with two roles: it advances when isNext is set, otherwise it first checks
            // camera support and then permission.
            if (isNext) {
                handleNextButton();
                FireBaseAnalyticsUtil.getInstance().logEvent("TaskPicture_Next", null);
            } else {
                if (!HardwareUtil.isDeviceSupportCamera(getContext())) {
                    Toast.makeText(getActivity().getApplicationContext(), "Sorry Device doesn't support camera", Toast.LENGTH_LONG).show();
                    return;
                }
                // Capture starts only when grantCamera returns true; otherwise the flow continues
                // in onRequestPermissionsResult, which receives the current fileUri.
                if (HardwareUtil.grantCamera(getActivity())) {
                    //camera
                    fileUri = CommonUtil.getInstance().getFileProviderUri(1, "consgt");
                    HardwareUtil.captureImage(this, fileUri);
                    FireBaseAnalyticsUtil.getInstance().logEvent("TaskPicture_CAMERA", null);
                }
            }
        });

        fvBack.setOnClickListener(v -> {
            // Default back target is screen 19; a type 4 task with a null or empty RfId uses 15
            // instead, e.g. type 4 with RfId "" calls getBackScreen(15).
            int nextScrNo = 19;
            if (task.getType() == 4) {
                if (task.getRfId() == null || task.getRfId().isEmpty()) {
                    nextScrNo = 15;
                }
            }
            int scrNo = mListener.getBackScreen(nextScrNo);
            sendDataToActivity(true, scrNo);
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskPicture_Back", null);
        });

        tvSkip.setOnClickListener(view -> {
            // Skip asks the host for the screen after 19 without taking a photo.
            int scrNo = mListener.getNextScreen(19);
            sendDataToActivity(true, scrNo);
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskPicture_Skip", null);
        });

    }

    /**
     * Show the document screen if the task has order documents, otherwise
     * the next screen
     */
    private void handleNextButton() {
        // Without a host no navigation is possible, so the tap is ignored.
        if (mListener == null)
            return;

        // Document screen 35 is used only when both the document id list and the order document
        // are non-null and non-empty; the wrapped data then starts at document position 0.
        if (task.getDocumentIDs() != null && !task.getDocumentIDs().isEmpty() && task.getOrderDocument() != null
                && !task.getOrderDocument().isEmpty()) {
            DocumentDataHandler handler = new DocumentDataHandler();
            handler.setData(task);
            handler.getDocumentData().setDocumentPosition(0);
            FragmentHandler fragmentHandler = new FragmentHandler();
            fragmentHandler.setTitle(task.getRefNo());
            fragmentHandler.setIsBackFragmentMove(false);
            fragmentHandler.setIsNextFragmentMove(isNext);
            fragmentHandler.setData(handler);
            fragmentHandler.setCurrFragment(this);
            fragmentHandler.setScrNo(35);
            mListener.OnChildFragmentInteraction(fragmentHandler);
        } else {
            // Otherwise the document position is -1 and the host chooses the screen after 19; both
            // branches pass a DocumentDataHandler wrapping the task instead of the task itself.
            DocumentDataHandler handler = new DocumentDataHandler();
            handler.setData(task);
            handler.getDocumentData().setDocumentPosition(-1);
            FragmentHandler fragmentHandler = new FragmentHandler();
            fragmentHandler.setTitle(task.getRefNo());
            fragmentHandler.setIsBackFragmentMove(false);
            fragmentHandler.setIsNextFragmentMove(isNext);
            fragmentHandler.setData(handler);
            fragmentHandler.setCurrFragment(this);
            fragmentHandler.setScrNo(mListener.getNextScreen(19));
            mListener.OnChildFragmentInteraction(fragmentHandler);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results are handed to HardwareUtil along with fileUri.
        HardwareUtil.onRequestPermissionsResult(this, fileUri, requestCode, permissions, grantResults);
    }

    /**
     * Switches the screen from camera mode to preview mode, loads the captured bitmap through
     * BitMapUtil from fileUri, and shows it.
     */
    private void previewCapturedImage() {
        try {
            ivItems.setVisibility(View.VISIBLE);
            fabNewPic.setVisibility(View.VISIBLE);
            tvBottom.setText(getString(R.string.next));
            ivNext.setVisibility(View.VISIBLE);
            ivCamera.setVisibility(View.GONE);
            tvSkip.setVisibility(View.GONE);
            Bitmap bitmap = BitMapUtil.saveImgToDevice(fileUri);
            ivItems.setImageBitmap(bitmap);
            // Action status is updated only when the task's acts string is longer than one
            // character; the second status field is then rewritten to "2", e.g. "1_1_3" becomes
            // "1_2_3", and reported to the host.
            if (task.getActs() != null && task.getActs().length() > 1) {
                ActionHandler.getInstance().checkActionStatus
                        (5, false, false);
                mListener.updatedActionStatus();

                final String[] picActs = picActStatus.split("_");
                picActStatus = picActs[0] + "_2_" + picActs[2];
                mListener.OnActionStatus(picActStatus);
            }
            DbHandler dbHandler = new DbHandler(S3Handler.getS3Handler(getActivity().getApplicationContext()), null);

            // The task stores the path from "consgt" onward, e.g. "/files/consgt/a.jpg" becomes
            // "consgt/a.jpg", while the upload gets the full path and the task id.
            String filePath = fileUri.getPath();
            int position = filePath.indexOf("consgt");
            task.setConsgImage(filePath.substring(position, filePath.length()));

            dbHandler.execute(filePath, task.getTaskId());

            FireBaseAnalyticsUtil.getInstance().logEvent("TaskPicture_CAMERA", null);
        } catch (NullPointerException e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Saving fileUri under "file_uri" lets a capture result that arrives after recreation
            // still find its file.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled; a cancelled capture leaves the screen as
        // it was.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String filePath = fileUri.getPath();
                int position = filePath.indexOf("consgt");
                String path = filePath.substring(position, filePath.length());
                // When CommonUtil finds the image by its relative path, fileUri is replaced with a
                // file URI for that file before the preview reads it.
                File file = CommonUtil.getInstance().isImgAvailable(path);
                if (file != null) {
                    fileUri = Uri.fromFile(file);
                }
                previewCapturedImage();
                // isNext is set only after the preview, so the next bottom tap advances.
                isNext = true;
            }
        }
    }

    /**
     * pass data to activity
     */
    public void sendDataToActivity(boolean isNext, int nextFragScrNo) {
        // Sends the same kind of request as the other screens, with the order reference as title
        // and no back screen number.
        if (mListener != null) {
            FragmentHandler fragmentHandler = new FragmentHandler();
            fragmentHandler.setTitle(task.getRefNo());
            fragmentHandler.setIsBackFragmentMove(false);
            fragmentHandler.setIsNextFragmentMove(isNext);
            fragmentHandler.setData(task);
            fragmentHandler.setCurrFragment(this);
            fragmentHandler.setScrNo(nextFragScrNo);
            mListener.OnChildFragmentInteraction(fragmentHandler);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
        }
    }

    private void displayImg() {
        try {
            // An existing image is shown only when the task's image path is non-empty; the
            // placeholder and the lower camera area are then hidden.
            if (task.getConsgImage() != null && task.getConsgImage().length() > 0) {
                mListener.displayImage(task.getConsgImage(), fileUri, ivItems, 0);
                ivItems.setVisibility(View.VISIBLE);
                fabNewPic.setVisibility(View.VISIBLE);
                ivPhoto.setVisibility(View.GONE);
                lvTaskBtm.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Public entry for the host to load an image into the preview; it does nothing when detached.
     */
    public void displayImage(String path) {
        if (mListener != null) {
            mListener.displayImage(path, fileUri, ivItems, 0);
        }
    }

    /**
     * Picture Action Status Checking
     */
    private void checkPicAction() {
        try {
            // Examples: "x_2_y" gives next mode; "1_1_y" gives camera mode with the placeholder
            // and lower area shown; "3_1_y" gives camera mode with skip shown. Any other status
            // changes nothing, and a non-numeric first field throws before any change and is only
            // logged.
            if (!picActStatus.equalsIgnoreCase("")) {
                final String[] picActs = picActStatus.split("_");

                int pic = Integer.parseInt(picActs[0]);
                final String picStatus = picActs[1];
                if (picStatus.equalsIgnoreCase("2")) {
                    isNext = true;
                    tvBottom.setText(getString(R.string.next));
                } else if (picStatus.equalsIgnoreCase("1")) {
                    if (pic == 1) {
                        isNext = false;
                        tvBottom.setText(getString(R.string.camera));
                        ivCamera.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_camera_new));
                        ivItems.setVisibility(View.GONE);
                        fabNewPic.setVisibility(View.GONE);
                        ivPhoto.setVisibility(View.VISIBLE);
                        lvTaskBtm.setVisibility(View.VISIBLE);
                        ivCamera.setVisibility(View.VISIBLE);
                        ivNext.setVisibility(View.INVISIBLE);
                    } else {
                        isNext = false;
                        tvBottom.setText(getString(R.string.camera));
                        ivCamera.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_camera_new));
                        tvSkip.setVisibility(View.VISIBLE);
                        ivCamera.setVisibility(View.VISIBLE);
                        ivNext.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }
}
