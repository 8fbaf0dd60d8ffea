/*
 * Shows one task that arrives as a Parcelable argument and lets the user act on it: accept it,
 * start or complete it, photograph the consignment, call the contacts, print over Bluetooth and
 * scan a barcode tag. The host activity must implement OnChildFragmentInteraction. Navigation goes
 * through sendDataToActivity, which wraps the shared Task and a screen number in a
 * FragmentHandler. onCreate reads the arguments, and onCreateView builds the screen in a fixed
 * order: bind views, attach handlers, dim icons, fill data, set fonts. Callbacks from dialogs, the
 * camera and the scanner then change the same Task object and the views, and completing a task
 * writes status 4 locally and queues a sync record.
 */
package com.solrania.tusker.view.fragment;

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
import android.provider.MediaStore;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.solrania.api.pricing.PricingData;
import com.solrania.tusker.MyApplication;
import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.ActionHandler;
import com.solrania.tusker.controller.ConfigurationHandler;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.controller.LocationHandler;
import com.solrania.tusker.controller.OrderHandler;
import com.solrania.tusker.controller.PrinterController;
import com.solrania.tusker.controller.TaskHandlerUpdate;
import com.solrania.tusker.controller.TaskInteractionController;
import com.solrania.tusker.model.enummanager.PriceBillingType;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.preference.NearByDeliveryPreference;
import com.solrania.tusker.preference.RouteOverridePreference;
import com.solrania.tusker.services.LocationService;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.BitMapUtil;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DisplayUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.HardwareUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NetworkUtil;
import com.solrania.tusker.util.TaskUtil;
import com.solrania.tusker.util.ToastMessageUtil;
import com.solrania.tusker.view.OnChildFragmentInteraction;
import com.solrania.tusker.view.activity.QrcodeActivity;
import com.solrania.tusker.view.adapter.ImagePagerAdapter;
import com.solrania.tusker.view.dialog.GeoLocationWarningDialog;
import com.solrania.tusker.view.dialog.GeoLocationWarningForActionableTaskDialog;
import com.solrania.tusker.view.dialog.SetLocationConfirmationDialog;
import com.solrania.tusker.view.dialog.TaskConfirmationDialog;
import com.solrania.tusker.view.dialog.TaskLockedDialog;
import com.solrania.tusker.wshandler.DbHandler;
import com.solrania.tusker.wshandler.S3Handler;
import com.ngx.BluetoothPrinter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import me.relex.circleindicator.CircleIndicator;

/**
 * The four dialog listener interfaces are served by the overridden startTaskCompletionProcess,
 * completeTask, cancelDialog and navigateToSetLocation. Each dialog gets this fragment as its
 * listener, and these callbacks undo the hidden-detail state that the show*Popup helpers set up.
 */
public class TaskDetailFragment extends Fragment implements GeoLocationWarningDialog.GeoLocationWarningListener, GeoLocationWarningForActionableTaskDialog.GeoLocationWarningForActionableTaskListener, TaskLockedDialog.TaskLockedDialogListener, SetLocationConfirmationDialog.SetLocationConfirmationDialogListener {

    /**
     * Request code that onActivityResult checks for the camera intent started by captureImage. It
     * must stay different from TAG_MAP_TO_ORDER_REQ (3), or photo results and scan results would
     * be mixed up.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 1;
    ArrayAdapter adapter;
    private static final String TAG = TaskDetailFragment.class.getName();
    private OnChildFragmentInteraction mListener;
    private static final String TITLE = "Task Detail";
    /**
     * Argument keys written by newInstance and read back in onCreate. Both sides must use the same
     * constant.
     */
    private static final String FRAGMENT_DATA = "data";
    private static final String PIC_ACT_STATUS = "picSts";
    /**
     * The Java literal is a backslash followed by "status". It is passed as the path argument when
     * sendTaskDataToServer queues the completion record.
     */
    private static final String TASK_PATH = "\\status";
    /**
     * Shared mutable task. Handlers in this class write into it (interaction type, consignment
     * image, barcode, invoice pricing, nearby delivery contact, category), and sendDataToActivity
     * hands this same object to the activity on every call.
     */
    private Task taskDetailView;
    private RelativeLayout rvShip, rvReceiver, rvImgNotAvailable, rvManifest, rvManifestWithInvoice, rvFee;
    private RelativeLayout rvScnd, rvFstCall, rvAlternateDepotTransporter, rvVal, rvTracker, rvScanBarCode;
    private TextView tvTaskTypeLoc, tvNameLoc, tvPhoneLoc, tvAddLoc;
    private TextView tvTaskTypeShip, tvNameShip, tvPhoneShip, tvAddShip;
    private TextView tvNameLblCust, tvNameCust, tvPhnoCust, tvAddCust;
    private TextView tvNameLblRecv, tvNameRecv, tvPhnoRecv, tvAddRecv;
    private TextView tvOrderName, tvOrderNo, tvItems, tvWeights, tvFee, tvItemNotAvail, tvSetLocation, tvFeeLbl;
    private TextView tvRouteOverrideMessage, tvFeeSts, tvLargeLbl, tvLarge, tvNormalLbl, tvNormal, tvCategory, tvOption;
    private TextView tvTotItems, tvTotWeight, tvEmg, tvValLbl, tvVal, tvTaskComp, tvFstLbl, tvScndLbl, tvAlternateDepotTransporter;
    private TextView tvBluetoothStatus, tvManifest, tvManifestWithInvoice, tvTracker, tvScanBarcode, tvBarcode;
    private TextView screenTitle;
    private ImageView ivTaskTypeLoc, ivCallLoc, ivCallShip, ivCallCust, ivCallRecv, ivAddPic, icMenu, ivItems, ivFeeDetail, ivBarcode;
    private ImageView ivCategory, ivManifest, ivManifestWithInvoice, ivTracker, ivScanBarcode;
    private ImageView ivBack;
    private FrameLayout fvBack, fvDetail;
    /**
     * Set to a new provider URI just before each camera launch. onActivityResult may replace it
     * with a file URI, and it is saved and restored across recreation. initUi passes whatever
     * value it holds at that moment to the image pager adapter.
     */
    private Uri fileUri; // file url to store image/video
    private View viewEmg, viewShip, viewFee, viewLocSeparator;
    private LinearLayout lvTaskDetail, lvNearByDelivery, lvFeeDetail, lvManifest, lvTaskBottom;
    private RelativeLayout flTaskComp;
    private LinearLayout rvTaskBottom;
    private ImagePagerAdapter imagePagerAdapter;
    private CircleIndicator circleIndicator;
    private ViewPager viewPager;
    private static final String TASK_GEO_SOURCE_DEFAULT = "default";
    /**
     * Underscore-separated status that comes from the arguments. previewCapturedImage replaces its
     * second segment with 2, so a value such as "a_1_b" becomes "a_2_b". It defaults to empty,
     * which skips that rewrite.
     */
    private String picActStatus = "";
    /**
     * Tag placed on the bottom action button by populateTaskData when a route override name is
     * stored. The button's click handler compares against it and only shows a toast instead of
     * running the task action.
     */
    private String TRANSPORTER_ASSIGNED = "transporter assigned";
    /**
     * Request code for the QrcodeActivity launched by startTagScan. onActivityResult reads the
     * scanned tag back under this code.
     */
    private static final int TAG_MAP_TO_ORDER_REQ = 3;
    /**
     * Puts the task and picture status in the fragment arguments rather than in fields, so the
     * framework can restore them when it recreates the fragment.
     */
    public static TaskDetailFragment newInstance(Task task, String picStatus) {
        TaskDetailFragment fragment = new TaskDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(FRAGMENT_DATA, task);
        args.putString(PIC_ACT_STATUS, picStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the task stays null and picActStatus keeps its empty default.
        if (getArguments() != null) {
            taskDetailView = getArguments().getParcelable(FRAGMENT_DATA);
            picActStatus = getArguments().getString(PIC_ACT_STATUS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Tells the activity that this screen (number 3) is now current, without asking it to
        // move, and hands over the task before any view exists.
        sendDataToActivity(false, 3, null);
        //change the orientation of the activity to portrait
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.fragment_task_detail, container, false);
        // initUi must run first, because every later step dereferences the fields it binds.
        // populateTaskData also relies on the click targets and the default visibilities being in
        // place.
        initUi(view);
        initUiHandlers();
        setUiDesign();
        populateTaskData();
        addUiDesign();
        setHasOptionsMenu(true);
        // Fills the Bluetooth status line only if a printer is already connected. Later changes
        // arrive through the public setBluetoothStatus.
        showBTStatus();
        FireBaseAnalyticsUtil.getInstance().logCurrScreen(TAG);

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // Fails fast if the host does not implement OnChildFragmentInteraction. The rethrown
            // exception carries the context's string form in its message.
            mListener = (OnChildFragmentInteraction) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once the listener is cleared, sendDataToActivity and displayImage do nothing. Other
        // methods in this class call mListener directly without that check.
        mListener = null;
    }


    /**
     * Builds a FragmentHandler with this screen's title, the current task and this fragment as the
     * current fragment. isFrgmntMove asks the activity to move to screen scrNo, and the back-move
     * flag is always false. The data parameter goes in as back-screen data; navigateToSetLocation,
     * for example, passes 0 there.
     */
    public void sendDataToActivity(boolean isFrgmntMove, int scrNo, Object data) {

        if (mListener != null) {
            FragmentHandler handler = new FragmentHandler();
            handler.setTitle(TITLE);
            handler.setIsBackFragmentMove(false);
            handler.setIsNextFragmentMove(isFrgmntMove);
            handler.setData(taskDetailView);
            handler.setCurrFragment(this);
            handler.setScrNo(scrNo);
            handler.setBackScrData(data);
            mListener.OnChildFragmentInteraction(handler);
        }
    }

    private void initUi(View view) {
        rvShip = view.findViewById(R.id.rv_ship);
        rvReceiver = view.findViewById(R.id.rv_receiver);

        // The included blocks reuse the same child ids (tv_name, tv_phone, tv_add and so on). Each
        // lookup is therefore scoped to its own container, because a lookup from the root would
        // return the first match in the tree.
        View rvLoc = view.findViewById(R.id.rv_loc);
        tvTaskTypeLoc = rvLoc.findViewById(R.id.tv_task_type);
        tvNameLoc = rvLoc.findViewById(R.id.tv_name);
        tvPhoneLoc = rvLoc.findViewById(R.id.tv_phone);
        tvAddLoc = rvLoc.findViewById(R.id.tv_add);
        tvRouteOverrideMessage = rvLoc.findViewById(R.id.tv_route_override_message);
        ivTaskTypeLoc = rvLoc.findViewById(R.id.iv_task_type);
        ivCallLoc = rvLoc.findViewById(R.id.iv_call);
        viewShip = view.findViewById(R.id.view_ship);

        // In the shipper block the label view doubles as the task-type label, and the arrow image
        // is the call button.
        tvTaskTypeShip = rvShip.findViewById(R.id.tv_name_lbl);
        tvNameShip = rvShip.findViewById(R.id.tv_name);
        tvPhoneShip = rvShip.findViewById(R.id.tv_phone);
        tvAddShip = rvShip.findViewById(R.id.tv_add);
        ivCallShip = rvShip.findViewById(R.id.iv_arrow);

        View rvCust = view.findViewById(R.id.rv_customer_sort);
        tvNameLblCust = rvCust.findViewById(R.id.tv_name_lbl);
        tvNameCust = rvCust.findViewById(R.id.tv_name);
        tvPhnoCust = rvCust.findViewById(R.id.tv_phone);
        tvAddCust = rvCust.findViewById(R.id.tv_add);
        ivCallCust = rvCust.findViewById(R.id.iv_arrow);

        tvNameLblRecv = rvReceiver.findViewById(R.id.tv_name_lbl);
        tvNameRecv = rvReceiver.findViewById(R.id.tv_name);
        tvPhnoRecv = rvReceiver.findViewById(R.id.tv_phone);
        tvAddRecv = rvReceiver.findViewById(R.id.tv_add);
        ivCallRecv = rvReceiver.findViewById(R.id.iv_arrow);

        tvOrderName = view.findViewById(R.id.tv_order_name);
        tvOrderNo = view.findViewById(R.id.tv_order_no);
        tvItems = view.findViewById(R.id.tv_items);
        tvWeights = view.findViewById(R.id.tv_weights);
        tvFeeLbl = view.findViewById(R.id.tv_fee_lbl);
        tvFeeSts = view.findViewById(R.id.tv_fee_sts);
        tvLargeLbl = view.findViewById(R.id.tv_large_lbl);
        tvLarge = view.findViewById(R.id.tv_large);
        tvNormalLbl = view.findViewById(R.id.tv_normal_lbl);
        tvNormal = view.findViewById(R.id.tv_normal);
        tvTotWeight = view.findViewById(R.id.tv_tot_weight);
        tvTotItems = view.findViewById(R.id.tv_tot_items);
        tvValLbl = view.findViewById(R.id.tv_val_lbl);
        tvVal = view.findViewById(R.id.tv_val);
        icMenu = view.findViewById(R.id.ic_menu);
        screenTitle = view.findViewById(R.id.tv_order_lbl);
        tvFee = view.findViewById(R.id.tv_fee);
        tvItemNotAvail = view.findViewById(R.id.tv_item_not_avail);
        ivItems = view.findViewById(R.id.iv_items);
        ivBack = view.findViewById(R.id.iv_back);
        fvBack = view.findViewById(R.id.fv_back);
        rvImgNotAvailable = view.findViewById(R.id.rv_img_not_available);
        ivAddPic = view.findViewById(R.id.iv_add_pic);
        tvEmg = view.findViewById(R.id.tv_emg);
        viewEmg = view.findViewById(R.id.view_emg);
        tvCategory = view.findViewById(R.id.tv_category);
        lvTaskDetail = view.findViewById(R.id.lv_task_detail);
        fvDetail = view.findViewById(R.id.fv_detail);
        flTaskComp = view.findViewById(R.id.rv_bottom);
        tvTaskComp = view.findViewById(R.id.tv_bottom);
        rvTaskBottom = view.findViewById(R.id.rv_task_bottom);
        ivFeeDetail = view.findViewById(R.id.iv_fee_detail);
        lvFeeDetail = view.findViewById(R.id.lv_fee_detail);
        rvFee = view.findViewById(R.id.rv_fee);
        viewFee = view.findViewById(R.id.view_fee);
        ivCategory = view.findViewById(R.id.iv_category);
        rvVal = view.findViewById(R.id.rv_val);
        tvSetLocation = view.findViewById(R.id.tv_set_location);
        tvOption = view.findViewById(R.id.tv_bottom_skip);
        // The option button's text is upper-cased at runtime, and a start-side icon with 5 pixels
        // of padding is added in code rather than in the layout.
        tvOption.setText(getString(R.string.option).toUpperCase());
        tvOption.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.mipmap.ic_option_white), null, null, null);
        tvOption.setCompoundDrawablePadding(5);
        lvNearByDelivery = view.findViewById(R.id.lv_nearby_delivery);
        tvFstLbl = view.findViewById(R.id.tv_fst_lbl);
        tvScndLbl = view.findViewById(R.id.tv_scnd_lbl);
        tvAlternateDepotTransporter = view.findViewById(R.id.tv_alternate_depot_transporter);
        rvScnd = view.findViewById(R.id.rv_scnd);
        rvFstCall = view.findViewById(R.id.rv_fst_call);
        rvAlternateDepotTransporter = view.findViewById(R.id.rv_alternate_depot_transporter);

        // The adapter starts with no image list. showConsigImgs fills it later through
        // updateImagesList and then reattaches it to the pager.
        imagePagerAdapter = new ImagePagerAdapter(getContext(), mListener, null, fileUri);
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.setAdapter(imagePagerAdapter);
        circleIndicator = view.findViewById(R.id.circle);
        // The indicator must be bound after the adapter is set. showConsigImgs binds it again
        // after it changes the image list.
        circleIndicator.setViewPager(viewPager);
        circleIndicator.setClickable(true);
        tvBluetoothStatus = view.findViewById(R.id.tv_bluetooth_status);

        // The manifest, manifest-with-invoice, tracker and scan rows reuse one row layout with the
        // tv_manifest and iv_manifest ids. Their labels and icons are assigned in
        // populateTaskData.
        rvManifest = view.findViewById(R.id.rv_manifest);
        tvManifest = rvManifest.findViewById(R.id.tv_manifest);
        ivManifest = rvManifest.findViewById(R.id.iv_manifest);

        rvManifestWithInvoice = view.findViewById(R.id.rv_manifest_with_invoice);
        tvManifestWithInvoice = rvManifestWithInvoice.findViewById(R.id.tv_manifest);
        ivManifestWithInvoice = rvManifestWithInvoice.findViewById(R.id.iv_manifest);

        rvTracker = view.findViewById(R.id.rv_tracker);
        tvTracker = rvTracker.findViewById(R.id.tv_manifest);
        ivTracker = rvTracker.findViewById(R.id.iv_manifest);

        rvScanBarCode = view.findViewById(R.id.rv_scan);
        tvScanBarcode = rvScanBarCode.findViewById(R.id.tv_manifest);
        ivScanBarcode = rvScanBarCode.findViewById(R.id.iv_manifest);

        ivBarcode=view.findViewById(R.id.iv_barcode);
        tvBarcode=view.findViewById(R.id.tv_barcode);
        viewLocSeparator = view.findViewById(R.id.view_loc_separator);
        lvManifest = view.findViewById(R.id.lv_manifest);
        lvTaskBottom = view.findViewById(R.id.lv_task_bottom);
		
        //Check for the BT printer is active or not
        if (!ConfigPreference.getInstance().getBoolValue(MyApplication.getInstance().getApplicationContext(), "bt_printer_active")) {
            rvManifest.setVisibility(View.GONE);
            rvManifestWithInvoice.setVisibility(View.GONE);
            rvTracker.setVisibility(View.GONE);
            view.findViewById(R.id.view_sep_manifest).setVisibility(View.GONE);
            view.findViewById(R.id.view_sep_manifest_invoice).setVisibility(View.GONE);
            view.findViewById(R.id.view_sep_tracker).setVisibility(View.GONE);
        }
    }

    /**
     * Applies FontUtil typefaces by index: the order name uses 2, the location address and the
     * not-available text use 1, and the rest use 0. It runs after populateTaskData, so it styles
     * views that already hold their text.
     */
    private void addUiDesign() {
        tvOrderName.setTypeface(FontUtil.getInstance().getFont(2));
        tvOrderNo.setTypeface(FontUtil.getInstance().getFont(0));
        tvFeeLbl.setTypeface(FontUtil.getInstance().getFont(0));
        tvFee.setTypeface(FontUtil.getInstance().getFont(0));
        tvFeeSts.setTypeface(FontUtil.getInstance().getFont(0));
        tvLargeLbl.setTypeface(FontUtil.getInstance().getFont(0));
        tvLarge.setTypeface(FontUtil.getInstance().getFont(0));
        tvNormalLbl.setTypeface(FontUtil.getInstance().getFont(0));
        tvNormal.setTypeface(FontUtil.getInstance().getFont(0));
        tvTotWeight.setTypeface(FontUtil.getInstance().getFont(0));
        tvTotItems.setTypeface(FontUtil.getInstance().getFont(0));
        tvCategory.setTypeface(FontUtil.getInstance().getFont(0));
        tvEmg.setTypeface(FontUtil.getInstance().getFont(0));
        tvValLbl.setTypeface(FontUtil.getInstance().getFont(0));
        tvTaskTypeLoc.setTypeface(FontUtil.getInstance().getFont(0));
        tvNameLoc.setTypeface(FontUtil.getInstance().getFont(0));
        tvPhoneLoc.setTypeface(FontUtil.getInstance().getFont(0));
        tvAddLoc.setTypeface(FontUtil.getInstance().getFont(1));
        tvTaskTypeShip.setTypeface(FontUtil.getInstance().getFont(0));
        tvNameShip.setTypeface(FontUtil.getInstance().getFont(0));
        tvPhoneShip.setTypeface(FontUtil.getInstance().getFont(0));
        tvAddShip.setTypeface(FontUtil.getInstance().getFont(0));
        tvNameLblCust.setTypeface(FontUtil.getInstance().getFont(0));
        tvNameCust.setTypeface(FontUtil.getInstance().getFont(0));
        tvAddCust.setTypeface(FontUtil.getInstance().getFont(0));
        tvNameLblRecv.setTypeface(FontUtil.getInstance().getFont(0));
        tvNameRecv.setTypeface(FontUtil.getInstance().getFont(0));
        tvAddRecv.setTypeface(FontUtil.getInstance().getFont(0));
        tvRouteOverrideMessage.setTypeface(FontUtil.getInstance().getFont(0));
        tvItemNotAvail.setTypeface(FontUtil.getInstance().getFont(1));
        tvFee.setTypeface(FontUtil.getInstance().getFont(0));
        screenTitle.setTypeface(FontUtil.getInstance().getFont(0));
        tvEmg.setTypeface(FontUtil.getInstance().getFont(0));
        // Dims the add-picture icon to 138 out of 255 alpha by changing its drawable.
        ivAddPic.getDrawable().setAlpha(138);
        tvCategory.setTypeface(FontUtil.getInstance().getFont(0));
        tvTaskComp.setTypeface(FontUtil.getInstance().getFont(0));
        tvSetLocation.setTypeface(FontUtil.getInstance().getFont(0));
        tvFstLbl.setTypeface(FontUtil.getInstance().getFont(0));
        tvScndLbl.setTypeface(FontUtil.getInstance().getFont(0));
        tvAlternateDepotTransporter.setTypeface(FontUtil.getInstance().getFont(0));
        tvOption.setTypeface(FontUtil.getInstance().getFont(0));
        tvBluetoothStatus.setTypeface(FontUtil.getInstance().getFont(0));
        tvManifest.setTypeface(FontUtil.getInstance().getFont(0));
        tvManifestWithInvoice.setTypeface(FontUtil.getInstance().getFont(0));
        tvTracker.setTypeface(FontUtil.getInstance().getFont(0));
        tvScanBarcode.setTypeface(FontUtil.getInstance().getFont(0));
        tvBarcode.setTypeface(FontUtil.getInstance().getFont(0));
    }

    /**
     * Dims the back and menu icons to alpha 137. The try block means a view without a drawable is
     * only logged and does not stop onCreateView.
     */
    private void setUiDesign() {

        try {
            ivBack.getDrawable().setAlpha(137);
            icMenu.getDrawable().setAlpha(137);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * all click handling is done here
     */
    private void initUiHandlers() {

        // The bottom button's behaviour depends on its state. With the route-override tag it only
        // toasts the assigned name. Otherwise its current label decides between accepting and
        // fulfilling the task, and that label is set by populateTaskData and changed again by
        // taskAccept.
        flTaskComp.setOnClickListener(view -> {
                String tag = (String) view.getTag();
                // Despite the variable name, this holds the assigned name from
                // RouteOverridePreference, which is shown in the toast.
                String pairTaskId = RouteOverridePreference.getInstance(getContext()).getAssignedName(taskDetailView.getTaskId());
                if (Objects.equals(TRANSPORTER_ASSIGNED, tag)) {
                    ToastMessageUtil.showToast(getContext(), getString(R.string.drop_change_requested_to, pairTaskId));
                } else {
                    // Tested with contains on the displayed text, so a custom task label that
                    // includes the accept string also routes to taskAccept. Renaming the accept
                    // string resource changes which path runs.
                    if (tvTaskComp.getText().toString().contains(getString(R.string.menu_accept_task)))
                        taskAccept();
                    else
                        startTaskSeqFulfillMent();
                }
        });
        // The back frame and the back icon both finish the whole activity instead of popping a
        // fragment.
        fvBack.setOnClickListener(v -> {
            backScreen();
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskDetail_Back", null);
        });

        ivBack.setOnClickListener(v -> {
            backScreen();
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskDetail_Back", null);
        });
        // check if device supports tel phany for making call
        DisplayUtil.registerTelPhonyListener(getContext());
        // Each call icon opens the dialer pre-filled with the matching phone field of the task:
        // location, shipper, customer order mobile or receiver.
        ivCallLoc.setOnClickListener(v -> {
            makeCall(taskDetailView.getPhNo());
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskDetail_Loc_Call", null);
        });

        ivCallShip.setOnClickListener(v -> {
            makeCall(taskDetailView.getShipPhNo());
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskDetail_Shipper_Call", null);
        });

        ivCallCust.setOnClickListener(v -> {
            makeCall(taskDetailView.getOrderMobileNo());
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskDetail_Customer_Call", null);
        });

        ivCallRecv.setOnClickListener(v -> {
            makeCall(taskDetailView.getRecvPhNo());
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskDetail_Receiver_Call", null);
        });

        // The not-available placeholder and the add-picture icon both go through startCamera, so
        // the device check and the permission check apply to both.
        rvImgNotAvailable.setOnClickListener(v -> startCamera());

        ivAddPic.setOnClickListener(v -> startCamera());

        //Launch the link with the filter dl to mentioned that it is downloadable file.
        icMenu.setOnClickListener(v -> {
            // Builds the invoice address from the task's invoice token plus the dl=true query,
            // then opens it with ACTION_VIEW so an installed app that handles the link shows it.
            String linkCommon = "https://app.example/service/orders/invoices/";
            String invoiceLink = linkCommon + taskDetailView.getInvoiceToken() + "?dl=true";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(invoiceLink));
            startActivity(intent);
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskDetail_Invoice", null);
        });

        // The fee-detail icon and the fee-detail row both make sure pricing is cached on the task
        // before asking the activity for screen 25, which receives the task.
        ivFeeDetail.setOnClickListener(v -> {
            setPricingDetailsInTask();
            sendDataToActivity(true, 25, null);
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskDetail_Fee_Detail", null);
        });

        lvFeeDetail.setOnClickListener(v -> {
            setPricingDetailsInTask();
            sendDataToActivity(true, 25, null);
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskDetail_Fee_Detail", null);
        });

        tvSetLocation.setOnClickListener(v -> showSetLocationPopup());
        tvOption.setOnClickListener(v -> {
            // Uses the same condition as the option-button branch in populateTaskData. Tasks that
            // don't meet it fall through to showNearByDelivery, which serves route override.
            if (taskDetailView.getActs() != null && taskDetailView.getActs().length() > 1 && taskDetailView.isTaskActionable()) {
                // A saved contact is stored as "name,phone". For "A,123", the name becomes "A" and
                // the phone "123", and the overlay is skipped in favour of screen 32. The value
                // must contain a comma for index 1 to exist.
                String nearByDelivery = NearByDeliveryPreference.getInstance(getContext()).getNearByDelivery(taskDetailView.getCustId());
                if (nearByDelivery == null) {
                    showNearByDelivery();
                }else {
                    taskDetailView.setNearByDeliveryName(nearByDelivery.split(",")[0]);
                    taskDetailView.setNearByDeliveryPhno(nearByDelivery.split(",")[1]);
                    sendDataToActivity(true, 32, null);
                }
            } else {
                //Route Override
                showNearByDelivery();
            }
        });
		
        //Handle the click to print travel manifest 
        //without the invoice
        rvManifest.setOnClickListener(v -> {
            // State 3 is the value showBTStatus treats as connected. When the printer isn't in
            // that state and printing is configured, the user gets a toast and the activity is
            // asked to set up the printer. When printing isn't configured, nothing happens.
            if (BluetoothPrinter.INSTANCE.getState() != 3) {
                if (ConfigPreference.getInstance().getBoolValue(getContext(), "bt_printer_active")) {
                    Toast.makeText(getContext(), getContext().getString(R.string.printer_not_connected), Toast.LENGTH_SHORT).show();
                    mListener.initBTPrinter();
                }
            } else {
                // The plain manifest computes and caches the pricing before printing. The invoice
                // variant passes true to print and does not call setPricingDetailsInTask here.
                setPricingDetailsInTask();
                new PrinterController().print(getContext(), BluetoothPrinter.INSTANCE, taskDetailView, false);
            }
        });

        //Handle the click to print travel manifest 
        //with the invoice
        rvManifestWithInvoice.setOnClickListener(v -> {
            if (BluetoothPrinter.INSTANCE.getState() != 3) {
                if (ConfigPreference.getInstance().getBoolValue(getContext(), "bt_printer_active")) {
                    Toast.makeText(getContext(), getContext().getString(R.string.printer_not_connected), Toast.LENGTH_SHORT).show();
                    mListener.initBTPrinter();
                }
            } else {
                new PrinterController().print(getContext(), BluetoothPrinter.INSTANCE, taskDetailView, true);
            }
        });

        //Handle the click to print Tracker
        rvTracker.setOnClickListener(v -> {
            if (BluetoothPrinter.INSTANCE.getState() != 3) {
                if (ConfigPreference.getInstance().getBoolValue(getContext(), "bt_printer_active")) {
                    Toast.makeText(getContext(), getContext().getString(R.string.printer_not_connected), Toast.LENGTH_SHORT).show();
                    mListener.initBTPrinter();
                }
            } else {
                new PrinterController().printTracker(getContext(), BluetoothPrinter.INSTANCE, taskDetailView);
            }
        });

        //Handle the scanning the tagId
        rvScanBarCode.setOnClickListener(v -> {
            // The scan starts only when grantCamera returns true, and only then is the analytics
            // event logged.
            if (HardwareUtil.grantCamera(getActivity())) {
                startTagScan();
                FireBaseAnalyticsUtil.getInstance().logEvent("TaskTag_Scan", null);
            }
        });

    }

    /**
     * method use to calculate the price and set details to task
     */
    private void setPricingDetailsInTask() {
        // Computes the price once and caches it on the task. Later prints and the fee screen reuse
        // the cached value until something clears it, and a null value triggers a new calculation.
        if (taskDetailView.getInvoicePriceDetails() == null) {
            PricingData priceDetails = TaskUtil.INSTANCE.calculatePrice(taskDetailView, getContext());
            taskDetailView.setInvoicePriceDetails(priceDetails);
        }
    }

    /**
     * Update the status of task to backend
     */
    private void taskAccept() {
        try {

            HashSet<String> updTaskIds = new HashSet<>();
            StringBuilder taskAcceptMsg = new StringBuilder();

            // This condition holds for every interaction type except 17, including 9 and 13. For a
            // task already at 17, updTaskIds stays empty, and the sync and DB calls below receive
            // an empty set.
            if (taskDetailView.getIntrectionType() == 9
                    || taskDetailView.getIntrectionType() == 13
                    || taskDetailView.getIntrectionType() != 17) {

                updTaskIds.add(taskDetailView.getTaskId());
                // The paired task is looked up by task id and pr id and, if found, is accepted
                // together with this one. The HashSet keeps an id from being sent twice.
                String pairTaskId = TaskHandlerUpdate.getTaskHandler().getPairTaskId(getContext(), taskDetailView.getTaskId(), taskDetailView.getPrId());
                if (pairTaskId != null)
                    updTaskIds.add(pairTaskId);

                // 17 is the value populateTaskData checks before offering the accept label.
                // Setting it here means a recreated screen shows the fulfilment label instead.
                taskDetailView.setIntrectionType(17);
                taskAcceptMsg.append("accept from task detail orderNo " + taskDetailView.getRefNo() + " pickup Task " + taskDetailView.getTaskId() + ", drop task"
                        + pairTaskId + ", prv intr type " + taskDetailView.getIntrectionType());

            }
            // Resets the bottom label with the same rules populateTaskData uses outside the accept
            // case. Because the new label no longer contains the accept text, the next click goes
            // to startTaskSeqFulfillMent.
            if (taskDetailView.getTaskLbl() != null && !taskDetailView.getTaskLbl().equalsIgnoreCase("")) {
                tvTaskComp.setText(taskDetailView.getTaskLbl());
            } else {
                if (taskDetailView.getType() == 2)
                    tvTaskComp.setText(R.string.task_pickup_order);// Pickup Order
                else if (taskDetailView.getoSts() == 21
                        && taskDetailView.getTaskUserType() == 4)
                    tvTaskComp.setText(getString(R.string.receiver_walk_in));

                else if (taskDetailView.getoSts() == 6
                        && taskDetailView.getTaskUserType() == 4)
                    tvTaskComp.setText(getString(R.string.shipper_walk_in));
                else
                    tvTaskComp.setText(R.string.task_drop_order);// Drop Order

            }

            // The same id set goes to the sync queue and to the local task table with value 17.
            // The sync entry is queued first, then the local rows are updated.
            TaskHandlerUpdate.getTaskHandler().addTaskMobStsToSync(getContext(), 17, updTaskIds);
            TaskInteractionController taskController = new TaskInteractionController();
            taskController.updateTaskToDB(getContext(), updTaskIds, 17);
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskDetail_Accept", null);
            Logger.getInstance().info(TAG, taskAcceptMsg.toString());

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }

    }

    /**
     * Shows a long toast when HardwareUtil reports no camera. Otherwise it opens the camera only
     * when grantCamera returns true, after first storing the new target URI in fileUri so
     * onActivityResult can find the file.
     */
    private void startCamera() {
        //check for device capability to open a camera
        if (!HardwareUtil.isDeviceSupportCamera(getContext())) {
            Toast.makeText(getActivity().getApplicationContext(), "Sorry! Device doesn't support camera", Toast.LENGTH_LONG).show();
        }

        // check if permission is available and open camera
        else if (HardwareUtil.grantCamera(getActivity())) {
            // The "consgt" segment of this URI is located again in onActivityResult and
            // previewCapturedImage to cut out the relative image path.
            fileUri = CommonUtil.getInstance().getFileProviderUri(1, "consgt");
            HardwareUtil.captureImage(TaskDetailFragment.this, fileUri);
        }
    }

    /**
     * method used to populate all the associated task data
     */
    private void populateTaskData() {

        try {
            int taskType, taskUserType;
            taskType = taskDetailView.getType();
            taskUserType = taskDetailView.getTaskUserType();
            CommonUtil utilObj = CommonUtil.getInstance();

            ConfigurationHandler cfgHandler = new ConfigurationHandler(getContext());

            // The accept label appears only when the "task.intr" feature is on, the order status
            // is 6 and the interaction type isn't 17. In that case the option-button and
            // alternate-depot setup below is skipped, and a custom task label does not override
            // it.
            if (cfgHandler.isFeatureEnable("task.intr") && taskDetailView.getoSts() == 6
                    && taskDetailView.getIntrectionType() != 17) {
                String taskLabel = getString(R.string.menu_accept_task);
                tvTaskComp.setText(taskLabel);
            } else {

                if (taskType == 2)
                    tvTaskComp.setText(R.string.task_pickup_order);// Pickup Order
                else {
                    // For non-pickup types, walk-in labels are chosen for user type 4 at order
                    // status 21 (receiver) or 6 (shipper). Every other case gets the drop label.
                    if (taskDetailView.getoSts() == 21
                            && taskDetailView.getTaskUserType() == 4) {
                        tvTaskComp.setText(getString(R.string.receiver_walk_in));

                    } else if (taskDetailView.getoSts() == 6 && taskDetailView.getTaskUserType() == 4)
                        tvTaskComp.setText(getString(R.string.shipper_walk_in));
                    else
                        tvTaskComp.setText(R.string.task_drop_order);
                    // Every time the screen opens with a saved nearby contact for this customer,
                    // the contact is copied onto the task and sent again through OrderHandler.
                    if (taskDetailView.getActs() != null && taskDetailView.getActs().length() > 1 && taskDetailView.isTaskActionable()) {
                        tvOption.setVisibility(View.VISIBLE);
                        String nearByDelivery = NearByDeliveryPreference.getInstance(getContext()).getNearByDelivery(taskDetailView.getCustId());
                        if (nearByDelivery != null) {
                            String nearByDeliveryName = nearByDelivery.split(",")[0];
                            String nearByDeliveryPhno = nearByDelivery.split(",")[1];
                            taskDetailView.setNearByDeliveryName(nearByDeliveryName);
                            taskDetailView.setNearByDeliveryPhno(nearByDeliveryPhno);
                            new OrderHandler(getContext()).sendNearByDelivery(taskDetailView.getTaskId(), taskDetailView.getOrderId(),
                                    nearByDeliveryName, nearByDeliveryPhno);
                        }
                    } else if (taskDetailView.getType() == 4 && taskUserType == 8 && taskDetailView.isTaskActionable()) {
                        tvOption.setVisibility(View.VISIBLE);
                        rvFstCall.setVisibility(View.GONE);
                        rvAlternateDepotTransporter.setVisibility(View.VISIBLE);
                    }
                }
                // A non-empty custom task label replaces whatever label the type rules chose
                // above.
                if (taskDetailView.getTaskLbl() != null && !taskDetailView.getTaskLbl().equalsIgnoreCase(""))
                    tvTaskComp.setText(taskDetailView.getTaskLbl());
            }

            tvOrderNo.setText(taskDetailView.getRefNo());
            String items;
            // The count adds small and large items and uses the plural string only above 1. For
            // example, 2 small plus 1 large gives "3" with the plural string, while 1 or 0 items
            // use the singular string.
            int totalItems = taskDetailView.getItemSmall() + taskDetailView.getItemsLarge();
            items = String.valueOf(totalItems);

            if (totalItems > 1)
                items += (" " + getString(R.string.itemsStr));
            else
                items += (" " + getString(R.string.itemStr));


            tvItems.setText(items);
            String weights;
            weights = taskDetailView.getAllWeight();
            // The weight string is parsed as a double, and above 1 the unit symbol is pluralised
            // with "s" and upper-cased. For a weight of "2.5" and a symbol of "kg" the text is
            // "2.5 KGS". A non-numeric weight throws and skips the rest of this method.
            if (Double.parseDouble(taskDetailView.getAllWeight()) > 1)
                weights += (" " + (taskDetailView.getWeightUnit().getSymbol() + "s").toUpperCase());
            else
                weights += (" " + taskDetailView.getWeightUnit().getSymbol().toUpperCase());
            tvWeights.setText(weights);

            // Volumetric weight is appended only when it is larger than the actual weight. It is
            // formatted by twoDigitRoundOff and followed by the symbol plus "s", which is not
            // upper-cased here.
            if (taskDetailView.getVolWeight() > Double.parseDouble(taskDetailView.getAllWeight())) {
                String vol = " (" + CommonUtil.twoDigitRoundOff(taskDetailView.getVolWeight()) + " " +
                        taskDetailView.getWeightUnit().getSymbol() + "s)";
                tvWeights.append(vol);
            }

            String fee;
            String currencySymbol = taskDetailView.getCurrencyUnit().getSymbol();

            // The actual price is preferred, and the estimate is shown only when no actual price
            // is set. Both are prefixed with the currency symbol and a space.
            if (taskDetailView.getPriceActual() != null) {
                fee = currencySymbol + " " + taskDetailView.getPriceActual();
                tvFee.setText(fee);
            } else {
                fee = currencySymbol + " " + taskDetailView.getPriceEstemtd();
                tvFee.setText(fee);
            }

            tvLarge.setText(String.valueOf(taskDetailView.getItemsLarge()));
            tvNormal.setText(String.valueOf(taskDetailView.getItemSmall()));
            // The fee-detail block repeats the item and weight strings computed above, including
            // the same volumetric suffix check.
            tvTotItems.setText(items);
            tvTotWeight.setText(weights);
            if (taskDetailView.getVolWeight() > Double.parseDouble(taskDetailView.getAllWeight())) {
                String str = " (" + CommonUtil.twoDigitRoundOff(taskDetailView.getVolWeight()) + " " +
                        taskDetailView.getWeightUnit().getSymbol() + "s)";
                tvTotWeight.append(str);
            }

            // The emergency marker shows only when the time-surcharge flag is 1 and P2P is
            // enabled. Every other combination hides both the tag and its divider.
            if (taskDetailView.getPriceTimeSurcharge() == 1) {
                if (taskDetailView.isP2PEnable()) {
                    tvEmg.setVisibility(View.VISIBLE);
                    viewEmg.setVisibility(View.VISIBLE);
                } else {
                    tvEmg.setVisibility(View.GONE);
                    viewEmg.setVisibility(View.GONE);
                }
            } else {
                tvEmg.setVisibility(View.GONE);
                viewEmg.setVisibility(View.GONE);
            }

            // A declared value of 0 hides the value row. Any other value is shown with the
            // currency symbol, formatted by getRoundOffFromDouble.
            if (taskDetailView.getValueDeclr() == 0) {
                rvVal.setVisibility(View.GONE);
            } else {
                String str = currencySymbol + " " + CommonUtil.getInstance().getRoundOffFromDouble(taskDetailView.getValueDeclr());
                tvVal.setText(str);
            }

            // Pickups (type 2) get the pickup icon and the "from" label. Every other type keeps
            // the layout's icon and gets the "to" label.
            if (taskDetailView.getType() == 2) {
                ivTaskTypeLoc.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_pickup_s_copy));
                tvTaskTypeLoc.setText(getString(R.string.from));
            } else//drop
            {
                tvTaskTypeLoc.setText(getString(R.string.to));
            }

            showConsigImgs();

            tvNameLoc.setText(utilObj.toFirstLtrUprCase(taskDetailView.getName()));
            tvPhoneLoc.setText(taskDetailView.getPhNo());
            String address = utilObj.toFirstLetterUprCaseAdd(taskDetailView.getAddressLine1() + ", " + taskDetailView.getPin()) + ", " + taskDetailView.getCity();
            tvAddLoc.setText(address);

            tvNameLblCust.setText(getString(R.string.label_customer));

            // The last name is appended as it is, and only when it is non-null. The first name
            // goes through toFirstLtrUprCase in both branches.
            if (taskDetailView.getOrderLastName() != null) {
                String name = utilObj.toFirstLtrUprCase(taskDetailView.getOrderFstName()) + " " + taskDetailView.getOrderLastName();
                tvNameCust.setText(name);
            } else {
                String name = utilObj.toFirstLtrUprCase(taskDetailView.getOrderFstName());
                tvNameCust.setText(name);
            }
            tvPhnoCust.setText(utilObj.toFirstLetterUprCaseAdd(taskDetailView.getOrderMobileNo()));

            tvNameLblRecv.setText(getString(R.string.label_recv));

            tvNameRecv.setText(utilObj.toFirstLtrUprCase(taskDetailView.getRecvName()));
            tvPhnoRecv.setText(taskDetailView.getRecvPhNo());
            String address1 = utilObj.toFirstLetterUprCaseAdd(taskDetailView.getRecvAdd()) + ", " + utilObj.toFirstLtrUprCase(taskDetailView.getRecvCity());
            tvAddRecv.setText(address1);


            // The shipper block starts hidden. od_seq 1 shows only the receiver, and user type 4
            // shows the receiver and the shipper. Any other case leaves the receiver at its layout
            // visibility.
            rvShip.setVisibility(View.GONE);
            viewShip.setVisibility(View.GONE);

            if (taskDetailView.getOd_seq() == 1)
                rvReceiver.setVisibility(View.VISIBLE);

            else if (taskDetailView.getTaskUserType() == 4) {

                rvReceiver.setVisibility(View.VISIBLE);
                rvShip.setVisibility(View.VISIBLE);
                viewShip.setVisibility(View.VISIBLE);
                tvPhoneShip.setText(taskDetailView.getShipPhNo());
                tvNameShip.setText(utilObj.toFirstLtrUprCase(taskDetailView.getShipName()));
                String address2 = utilObj.toFirstLetterUprCaseAdd(taskDetailView.getShipAdd()) + ", " + utilObj.toFirstLtrUprCase(taskDetailView.getShipCity());
                tvAddShip.setText(address2);

                tvTaskTypeShip.setText(getString(R.string.label_ship));

            }
            // Fee show logic as below
            String priceBillingType = PriceBillingType.fromInteger(taskDetailView.getPriceBillType()).toString();
            if (taskDetailView.getoSts() == 6 && taskDetailView.getShipperPay() == 1
                    && taskDetailView.getType() == 2
                    && taskDetailView.getTaskUserType() == 4) {

                tvFeeSts.setText(getString(R.string.to_pay));
                if (!priceBillingType.equalsIgnoreCase(""))
                    tvFeeSts.append("( " + priceBillingType + " )");

            } else if (taskDetailView.getShipperPay() == 1 && (taskDetailView.getoSts() != 6 && taskDetailView.getoSts() != 3))
                tvFeeSts.setText(getString(R.string.paid));

            else if (taskDetailView.getsType() == 30) {
                if (taskDetailView.getShipperPay() == 1) {
                    tvFeeSts.setText(getString(R.string.to_pay));
                    if (!priceBillingType.equalsIgnoreCase(""))
                        tvFeeSts.append("( " + priceBillingType + " )");
                }
            } else if (taskDetailView.getsType() == 34 && taskDetailView.getShipperPay() == 0) {
                tvFeeSts.setText(getString(R.string.to_pay));
                if (!priceBillingType.equalsIgnoreCase(""))
                    tvFeeSts.append("( " + priceBillingType + " )");
            }

            // When pricing is disabled, the fee row and its divider are hidden here, and the
            // invoice menu icon is hidden further down.
            if (!taskDetailView.isPriceEnable()) {
                rvFee.setVisibility(View.GONE);
                viewFee.setVisibility(View.GONE);
            }

            if (taskDetailView.getCategoryView() != null)
                tvCategory.setText(utilObj.toFirstLtrUprCase(taskDetailView.getCategoryView().getName()));
            else {
                // When the task has no category yet, it is resolved from the "consg_cat"
                // configuration by category id and cached on the task. The icon below and
                // displayImage(2) rely on it being non-null.
                taskDetailView.setCategoryView(new ConfigurationHandler(getContext()).getCategory("consg_cat", taskDetailView.getCat()));
                tvCategory.setText(utilObj.toFirstLtrUprCase(taskDetailView.getCategoryView().getName()));
            }
            mListener.displayImage(taskDetailView.getCategoryView().getIcon(), fileUri, ivCategory, 2);

            if (!taskDetailView.isPriceEnable())
                icMenu.setVisibility(View.GONE);

            // The set-location link appears only for user type 8 with an acts string longer than
            // one character.
            if (taskDetailView.getTaskUserType() == 8
                    && taskDetailView.getActs() != null
                    && taskDetailView.getActs().length() > 1) {

                tvSetLocation.setVisibility(View.VISIBLE);
            }

            // Expects a non-null string from the preference. An empty string means no override.
            // Any other value shows the override message and tags the bottom button so its click
            // only repeats that message.
            String pairTaskId = RouteOverridePreference.getInstance(getContext()).getAssignedName(taskDetailView.getTaskId());
            if (!pairTaskId.equalsIgnoreCase("")) {
                tvRouteOverrideMessage.setVisibility(View.VISIBLE);
                String message = getString(R.string.drop_change_requested_to, pairTaskId);
                tvRouteOverrideMessage.setText(message);
                flTaskComp.setTag(TRANSPORTER_ASSIGNED);
            }

            //set the labels for the bottom task option for print 
            //manifest,manifest with invoice,Tracker & scan barcode 
            tvManifest.setText(getString(R.string.print_manifest));
            tvManifestWithInvoice.setText(getString(R.string.print_manifest_with_invoice));
            tvTracker.setText(getString(R.string.print_tracker));
            tvScanBarcode.setText(getString(R.string.scan_barcode));

            //get the icons for print manifest,Tracker,manifest with invoice & scan barcode
            ivManifest.setImageDrawable(getResources().getDrawable(R.drawable.ic_printer));
            ivManifestWithInvoice.setImageDrawable(getResources().getDrawable(R.drawable.ic_printer));
            ivTracker.setImageDrawable(getResources().getDrawable(R.drawable.ic_delivery));
            ivScanBarcode.setImageDrawable(getResources().getDrawable(R.drawable.ic_barcode));

            // if a barcode number is present, generate the bar code & show it against the tagId
            if (taskDetailView.getBarcodeNumber()!= null && !taskDetailView.getBarcodeNumber().equalsIgnoreCase("")){
                generateBarCode(taskDetailView.getBarcodeNumber());
                tvBarcode.setText(taskDetailView.getBarcodeNumber());
            }

            // Status 4 is the value updateTaskDataToDB writes on completion. For such a task the
            // print section shows and the location separator goes away.
            if (taskDetailView.getStatus()==4){
                viewLocSeparator.setVisibility(View.GONE);
                lvManifest.setVisibility(View.VISIBLE);
            }
            // For a completed task the bottom action bar is removed, and the detail list's layout
            // params are changed in place to fill the parent with no bottom margin. They take
            // effect at the first layout pass, because this still runs inside onCreateView.
            if (taskDetailView.getStatus() == 4) {
                rvTaskBottom.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) lvTaskDetail.getLayoutParams();
                marginParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                marginParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                marginParams.bottomMargin = 0;
            }

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * @param imgTag --- 0-item,2-category
     */
    public void displayImage(int imgTag) {
        if (mListener != null) {
            if (imgTag == 0)
                mListener.displayImage(taskDetailView.getConsgImage(), fileUri, ivItems, imgTag);

            else if (imgTag == 2)
                mListener.displayImage(taskDetailView.getCategoryView().getIcon(), fileUri, ivCategory, imgTag);
        }
    }

    /**
     * The payload replaces the task's image field with either a single name or a bracketed list
     * and then redraws it, following the rules in showConsigImgs.
     */
    public void processConsigImgsName(String payload) {
        try {
            taskDetailView.setConsgImage(payload);
            showConsigImgs();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if the result is capturing Image
        super.onActivityResult(requestCode, resultCode, data);
        // Camera results are acted on only when the result is OK. A cancelled capture leaves
        // fileUri pointing at the unused provider URI.
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {

            if (resultCode == Activity.RESULT_OK) {
                // preview the image which is captured
                String relativePath = fileUri.getPath().substring(fileUri.getPath().indexOf("consgt"), fileUri.getPath().length());
                File file = CommonUtil.getInstance().isImgAvailable(relativePath);
                if (file != null)
                    fileUri = Uri.fromFile(file);
                previewCapturedImage();

            }
        } else if (requestCode == TAG_MAP_TO_ORDER_REQ && data != null) {
            try {
                String[] split = data.getStringExtra("rfId").split(",");
                //Save the tag against that particular order and send that to server.
                String tagId = split[0];
                sendTagToServer(tagId);
                generateBarCode(tagId);
                tvBarcode.setText(tagId);
                Logger.getInstance().info(TAG, "Tag Association : " + tagId + "\norder no: " + taskDetailView.getRefNo());
            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
        }
    }

    /**
     * here we are opening camera app to capture an image
     */
    private void captureImage() {

        // Creates a new provider URI for each launch, hands it to the camera app as the output
        // target and grants it read access. It is started from onRequestPermissionsResult after
        // request 101 is granted.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // set picture mode file name
        fileUri = CommonUtil.getInstance().getFileProviderUri(1, "consgt");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //Flag for grant permission for write images to image path of external dir
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            intent.setClipData(ClipData.newRawUri("", fileUri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        // start the camera
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }


    /**
     * Shows the captured photo in place of the placeholder, then records the image on the task and
     * starts the upload. Only NullPointerException is caught here, so any other exception reaches
     * onActivityResult.
     */
    private void previewCapturedImage() {
        try {
            ivItems.setVisibility(View.VISIBLE);
            rvImgNotAvailable.setVisibility(View.GONE);
            Bitmap bitmap = BitMapUtil.saveImgToDevice(fileUri);
            ivItems.setImageBitmap(bitmap);
            // With an acts string, the action status is refreshed in ActionHandler and the
            // activity is told about it. A non-empty picActStatus is rewritten so its middle
            // segment is 2 and sent to the activity; it needs at least three underscore-separated
            // parts.
            if (taskDetailView.getActs() != null && taskDetailView.getActs().length() > 1) {
                ActionHandler.getInstance().checkActionStatus(5, false, false);
                mListener.updatedActionStatus();
                if (!picActStatus.equalsIgnoreCase("")) {
                    String actPic = picActStatus.split("_")[0];
                    String actTasktype = picActStatus.split("_")[2];
                    picActStatus = actPic + "_2_" + actTasktype;
                    mListener.OnActionStatus(picActStatus);
                }
            }

            // The relative path from "consgt" onward is stored on the task. The absolute path and
            // the task id are passed to DbHandler.execute.
            DbHandler handler = new DbHandler(S3Handler.getS3Handler(MyApplication.getInstance().getApplicationContext()), null);

            String relathfilePath = fileUri.getPath();
            taskDetailView.setConsgImage(relathfilePath.substring(relathfilePath.indexOf("consgt"), relathfilePath.length()));
            handler.execute(fileUri.getPath(), taskDetailView.getTaskId());
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskDetail_Pic_taken", null);

        } catch (NullPointerException e) {
            Logger.getInstance().error(TAG, e);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // save file url in bundle as it will be null on screen orientation changes
            outState.putParcelable("file_uri", fileUri);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // onViewStateRestored runs after onCreateView, so the image pager adapter built in initUi
        // has already received the value fileUri held before this restore.
        if (savedInstanceState != null) {
            try {
                // get the file url
                fileUri = savedInstanceState.getParcelable("file_uri");

            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
        }
    }

    private void makeCall(String phnoStr) {

        // ACTION_DIAL only opens the dialer with the number filled in. The user still places the
        // call, so no call permission is needed. A null number becomes "tel:null".
        Intent viewIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phnoStr));
        startActivity(viewIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            // Request 101 leads to the camera. A denied or cancelled request, where the arrays are
            // empty, finishes the activity and calls DisplayUtil.quit.
            case 101:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    captureImage();
                } else {
                    getActivity().finish();
                    DisplayUtil.getInstance().quit();
                }
                return;
            case 103:
                if (grantResults.length > 0) {
                    int value = grantResults[0];
                }
                return;
        }
    }

    /**
     * Ends the whole activity, not just this screen, so every screen in it closes.
     */
    private void backScreen() {
        getActivity().finish();
    }

    /**
     * Logic for sequence fulfilment of task
     */
    private void startTaskSeqFulfillMent() {

        try {

            // Any type other than 2 (pickup) counts as a drop for the order-sequence check.
            boolean isDrop = taskDetailView.getType() != 2;

            // The task proceeds only when isTaskDoneInOdSeq reports the sequence satisfied for
            // this order and od_seq and the task is actionable. With an acts string longer than
            // one character the flow moves to the next screen, and otherwise the task is completed
            // right here.
            if (TaskHandlerUpdate.getTaskHandler().isTaskDoneInOdSeq(MyApplication.getInstance().getApplicationContext(), taskDetailView.getOrderId(), taskDetailView.getOd_seq(), 2, isDrop) && taskDetailView.isTaskActionable()) {
                if (taskDetailView.getActs() != null && taskDetailView.getActs().length() > 1)
                    navigateToNextScreen();
                 else
                    finishTask();
            } else if (!(taskDetailView.isTaskActionable()))
            {
                if (taskDetailView.getType() == 4)
                    showTaskLockedMsg();
                else if (taskDetailView.getType() == 2)
                    showTaskLockedMsg();
            }
            else
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.task_seq), Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }


    }

    /**
     * this is used to check for the tusker is at right location to do task fullfillment
     */
    private void checkLocBeforeTaskComp(boolean isDrop) {

        // Every call starts LocationService and reads the current geo code. A task whose geo
        // source is "default" is sent to screen 31. A task at the wrong location gets the
        // actionable warning dialog, and otherwise fulfilment starts.
        try {

            LocationHandler locServcHandler = new LocationHandler(MyApplication.getInstance().getApplicationContext());
            String geoCode = locServcHandler.getCurrentGeoLocation();
            MyApplication.getInstance().getApplicationContext().startService(new Intent(getActivity().getApplicationContext(), LocationService.class));

            // check if task location is set by checking the geo source
            if (taskDetailView.getGeoSource().equalsIgnoreCase(TASK_GEO_SOURCE_DEFAULT)) {
                sendDataToActivity(true, 31, null);
                FireBaseAnalyticsUtil.getInstance().logEvent("TaskDetail_Set_Task_Loc", null);
            } else if (!locServcHandler.isRightTaskLoc(taskDetailView.getLat(), taskDetailView.getLongitude())) {
                //show the popup to let tusker know that this is not the desired location & based on the need to start the task
                showLocPopupForActionableTask(geoCode, isDrop);

                FireBaseAnalyticsUtil.getInstance().logEvent("TaskDetail_Wrong_Loc", null);
            } else {
                //correct loc so can do directly task fullfillment
                goToTaskFullfillmentProc(isDrop);
            }

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * this is used to get based on the task type navigate user to correct screen
     */
    private void navigateToNextScreen() {
        // Asks the activity which screen follows a base number. Pickups (type 2) use 3. Drops with
        // an RFID use 17, and drops without one use 18.
        if (taskDetailView.getType() == 2)
            sendDataToActivity(true, mListener.getNextScreen(3), null);
        else { // drop type
            if (taskDetailView.getRfId() != null && !taskDetailView.getRfId().equalsIgnoreCase("")) {
                sendDataToActivity(true, mListener.getNextScreen(17), null);
            } else {
                sendDataToActivity(true, mListener.getNextScreen(18), null);
            }
        }
    }

    /**
     * this is used to navigate user to task fullfillment screen & finally done the task
     */
    private void goToTaskFullfillmentProc(boolean isDrop) {
        // Uses the same screen mapping as navigateToNextScreen, but chooses the branch from the
        // isDrop flag instead of reading the task type.
        if (!isDrop)
            sendDataToActivity(true, mListener.getNextScreen(3), null);
        else {
            if (taskDetailView.getRfId() != null && !taskDetailView.getRfId().equalsIgnoreCase("")) {
                sendDataToActivity(true, mListener.getNextScreen(17), null);
            } else {
                sendDataToActivity(true, mListener.getNextScreen(18), null);
            }
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Can run before the fragment is attached, hence the null check on the activity before
        // locking portrait.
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

    /**
     * this does the operation for completion of task
     */
    private void finishTask() {
        // Starts LocationService and reads the current geo code before the location check, so the
        // geo code is sent with the completion.
        try {

            LocationHandler locationHandler = new LocationHandler(MyApplication.getInstance().getApplicationContext());
            String geoCode = locationHandler.getCurrentGeoLocation();
            MyApplication.getInstance().getApplicationContext().startService(new Intent(MyApplication.getInstance().getApplicationContext(), LocationService.class));

            // the location warning is shown only for task user type 8
            if (!locationHandler.isRightTaskLoc(taskDetailView.getLat(), taskDetailView.getLongitude())) {
                if (taskDetailView.getTaskUserType() == 8) {
                    //show the popup to let tusker know that this is not the desired location & based on the need to start the task
                    showLocPopup(geoCode);
                    FireBaseAnalyticsUtil.getInstance().logEvent("TaskDetail_Wrong_Loc", null);
                } else {
                    updateTaskDataToDB();
                    sendTaskDataToServer(geoCode);
                    // now move to task completion popup
                    showTaskCnfPopup();
                }
            } else {
                //correct loc so can do directly task fullfillment

                updateTaskDataToDB();
                sendTaskDataToServer(geoCode);
                // now move to task completion popup
                showTaskCnfPopup();
            }

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }


    /**
     * this is used to make the changes to task DB once task is completed
     */
    private void updateTaskDataToDB() {
        // Marks the task done in the local table with status 4 and the current time in epoch
        // milliseconds. populateTaskData treats status 4 as completed.
        String taskId = taskDetailView.getTaskId();
        ContentValues cv = new ContentValues();
        cv.put("status", 4);
        Date currDate = new Date();
        cv.put("datetime", currDate.getTime());
        TaskHandlerUpdate.getTaskHandler().updateTaskDataToDB(MyApplication.getInstance().getApplicationContext(), cv, taskId);
    }

    /**
     * this is used to send the information of task db task to server
     */
    private void sendTaskDataToServer(String geoCode) {

        try {
            TaskHandlerUpdate handler = new TaskHandlerUpdate();
            String scannedTags = handler.getTagsScan(MyApplication.getInstance().getApplicationContext(), taskDetailView);
            String rfid = null;
            // Scanned tags come back slash-separated, and only the first one is sent. For "A/B"
            // the rfid is "A". A null result means no scan and a different analytics event.
            if (scannedTags != null) {
                String[] split = scannedTags.split("/");
                rfid = split[0];
            }

            if (rfid != null)
                FireBaseAnalyticsUtil.getInstance().logEvent("TaskDetail_Tasks_Scanned_Complete", null);
            else
                FireBaseAnalyticsUtil.getInstance().logEvent("TaskDetail_Tasks_Complete", null);

            // Remove the task from the selected tasks
            ArrayMap<Integer, String> selTasks = CommonUtil.getInstance().getSelTaskMap();
            // Takes the task out of the shared selection maps before queuing the sync, so other
            // screens that use them drop it.
            if (selTasks != null) {
                if (selTasks.containsValue(taskDetailView.getTaskId()))
                    removeSelTask(selTasks, taskDetailView.getTaskId());
            }
            // update the temp order data to sync order data for sending to server
            new OrderHandler(MyApplication.getInstance().getApplicationContext()).sendOrderDataFromTempToSyncDb(taskDetailView.getTaskId());
            // as it task dn update now adding  updated data in sync db and sending it to server

            TaskHandlerUpdate.getTaskHandler().addTaskUpdReqToSyncDB(MyApplication.getInstance().getApplicationContext(), TASK_PATH, 4, taskDetailView.getTaskId(), geoCode, rfid,false);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    private void removeSelTask(Map<Integer, String> map, String taskId) {
        try {
            // Uses the iterator's remove so entries can be deleted during the loop. Every entry
            // whose value equals taskId is removed, together with the view stored under the same
            // integer key in the selection view map.
            Iterator<Map.Entry<Integer, String>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, String> entry = iterator.next();
                if (taskId.equals(entry.getValue())) {
                    int selVal = entry.getKey();
                    iterator.remove();
                    ArrayMap<Integer, View> views = CommonUtil.getInstance().getSelTaskView();
                    // check the sel view and remove the same
                    if (views != null) {
                        if (views.containsKey(selVal))
                            views.remove(selVal);
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Like the other show*Popup helpers, this hides the detail list and the bottom bar and tints
     * the background. The dialog's listener callbacks on this fragment restore them.
     */
    private void showTaskLockedMsg() {
        lvTaskDetail.setVisibility(View.GONE);
        fvDetail.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ic_task_comp_popup));
        rvTaskBottom.setVisibility(View.GONE);
        TaskLockedDialog dialog = new TaskLockedDialog(TaskDetailFragment.this, getContext(), taskDetailView);
        dialog.initDialog();
    }

    private void showTaskCnfPopup() {
        lvTaskDetail.setVisibility(View.GONE);
        fvDetail.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ic_task_comp_popup));
        rvTaskBottom.setVisibility(View.GONE);
        // This dialog gets the activity, not this fragment, so closing it does not restore the
        // hidden detail views here.
        TaskConfirmationDialog dialog = new TaskConfirmationDialog(getActivity(), taskDetailView);
        dialog.initDialog();
    }

    private void showLocPopupForActionableTask(String geoCode, boolean isDrop) {

        lvTaskDetail.setVisibility(View.GONE);
        fvDetail.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ic_task_comp_popup));
        rvTaskBottom.setVisibility(View.GONE);
        GeoLocationWarningForActionableTaskDialog dialog = new GeoLocationWarningForActionableTaskDialog(TaskDetailFragment.this, getContext(), geoCode, taskDetailView, isDrop);
        dialog.initDialog();
    }

    private void showLocPopup(String geoCode) {

        lvTaskDetail.setVisibility(View.GONE);
        fvDetail.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ic_task_comp_popup));
        rvTaskBottom.setVisibility(View.GONE);
        GeoLocationWarningDialog dialog = new GeoLocationWarningDialog(TaskDetailFragment.this, getContext(), geoCode, taskDetailView);
        dialog.initDialog();
    }

    private void showSetLocationPopup() {

        lvTaskDetail.setVisibility(View.GONE);
        fvDetail.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ic_task_comp_popup));
        rvTaskBottom.setVisibility(View.GONE);
        SetLocationConfirmationDialog dialog = new SetLocationConfirmationDialog(TaskDetailFragment.this, getContext(), taskDetailView);
        dialog.initDialog();
    }


    @Override
    public void startTaskCompletionProcess(boolean isdrop) {
        // The detail views are restored only while attached. The move to screen 31 is requested
        // either way, and sendDataToActivity does nothing once detached.
        if (getActivity() != null) {
            lvTaskDetail.setVisibility(View.VISIBLE);
            fvDetail.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.transparent));
            rvTaskBottom.setVisibility(View.VISIBLE);
        }
        sendDataToActivity(true, 31, null);
        FireBaseAnalyticsUtil.getInstance().logEvent("TaskDetail_Set_Task_Loc", null);
    }

    @Override
    public void completeTask(String geoCode) {

        // Same completion order as finishTask's direct path. The detail views are restored here
        // and then hidden again by showTaskCnfPopup.
        updateTaskDataToDB();
        sendTaskDataToServer(geoCode);
        lvTaskDetail.setVisibility(View.VISIBLE);
        fvDetail.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.transparent));
        rvTaskBottom.setVisibility(View.VISIBLE);
        // now move to task completion popup
        showTaskCnfPopup();
    }

    @Override
    public void cancelDialog() {
        // if cancel button click
        lvTaskDetail.setVisibility(View.VISIBLE);
        // Undoes the hidden-detail state that the show*Popup helpers set up, without any task
        // action.
        fvDetail.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.transparent));
        rvTaskBottom.setVisibility(View.VISIBLE);
    }

    @Override
    public void navigateToSetLocation() {
        // Unlike startTaskCompletionProcess, this passes 0 as the back-screen data when it moves
        // to screen 31.
        sendDataToActivity(true, 31, 0);
        FireBaseAnalyticsUtil.getInstance().logEvent("TaskDetail_Set_Task_Loc", null);
    }

    private void showNearByDelivery() {

        try {
            // The overlay's listeners are set again on each call, replacing the earlier ones. The
            // first option goes to screen 32. The alternate depot entries need a network
            // connection before moving to screen 34. The second option closes the overlay.
            fvDetail.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_gray_84));
            lvTaskDetail.setVisibility(View.GONE);
            lvNearByDelivery.setVisibility(View.VISIBLE);
            tvFstLbl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendDataToActivity(true, 32, null);
                    FireBaseAnalyticsUtil.getInstance().logEvent("TaskDetail_NearBy_Delivery", null);
                }
            });

            rvFstCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendDataToActivity(true, 32, null);
                    FireBaseAnalyticsUtil.getInstance().logEvent("TaskDetail_NearBy_Delivery", null);
                }
            });

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isConnected(getContext()))
                        ToastMessageUtil.showToast(getContext(), getString(R.string.internet_not_avail_msg));
                    else {
                        sendDataToActivity(true, 34, null);
                        FireBaseAnalyticsUtil.getInstance().logEvent("TaskDetail_Route_Override", null);
                    }
                }
            };
            tvAlternateDepotTransporter.setOnClickListener(onClickListener);
            rvAlternateDepotTransporter.setOnClickListener(onClickListener);

            tvScndLbl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fvDetail.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                    lvTaskDetail.setVisibility(View.VISIBLE);
                    lvNearByDelivery.setVisibility(View.GONE);
                }
            });

            rvScnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fvDetail.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                    lvTaskDetail.setVisibility(View.VISIBLE);
                    lvNearByDelivery.setVisibility(View.GONE);
                }
            });


        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }

    }

    private void downloadMedia() {

        // Asks SyncUtils for sync request 31 with the order id. showConsigImgs calls it after
        // showing a single stored image.
        SyncUtils.dataSyncReq(31, taskDetailView.getOrderId());
    }

    /**
     * method use to display the images of item
     */
    private void showConsigImgs() {
        // A null or empty field leaves the layout defaults. A bracketed value is treated as a
        // list: "[a, b]" gives the ids "a" and "b" in the pager, and "[]" gives a single empty id.
        // Any other value is shown as one image through the activity, followed by a media
        // download.
        if (taskDetailView.getConsgImage() != null && taskDetailView.getConsgImage().length() > 0) {
            String consigimgIds = taskDetailView.getConsgImage();
            if (consigimgIds.startsWith("[")) {
                ArrayList<String> consgIdList = new ArrayList<>();
                consigimgIds = consigimgIds.substring(1, consigimgIds.length() - 1);
                for (String id : consigimgIds.split(",")) {
                    consgIdList.add(id.trim());
                }

                imagePagerAdapter.updateImagesList(consgIdList);
                ivItems.setVisibility(View.GONE);
                rvImgNotAvailable.setVisibility(View.GONE);
                viewPager.setAdapter(imagePagerAdapter);
                circleIndicator.setViewPager(viewPager);
            } else {
                mListener.displayImage(taskDetailView.getConsgImage(), fileUri, ivItems, 0);
                ivItems.setVisibility(View.VISIBLE);
                rvImgNotAvailable.setVisibility(View.GONE);
                downloadMedia();
            }
        }
    }

    /**
     * Public, so the activity can push printer status text into the view.
     */
    public void setBluetoothStatus(String sts) {
        tvBluetoothStatus.setText(sts);
    }

    private void showBTStatus() {
        // Writes the connected string followed by the device name, but only when the application
        // holds a printer in state 3. Otherwise the layout text stays.
        if (MyApplication.getInstance().getmBtp() != null) {
            if (MyApplication.getInstance().getmBtp().getState() == 3) {
                setBluetoothStatus(getString(R.string.connected) + MyApplication.getInstance().getBTDeviceName());
            }
        }
    }

    private void startTagScan() {
        try {
            // Sends the order reference and a barCodeNo flag of true to QrcodeActivity. The result
            // comes back to onActivityResult under TAG_MAP_TO_ORDER_REQ.
            Intent intent = new Intent(getActivity(), QrcodeActivity.class);
            intent.putExtra("orderNo", taskDetailView.getRefNo());
            intent.putExtra("barCodeNo", true);
            startActivityForResult(intent, TAG_MAP_TO_ORDER_REQ);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Method use to send the tagId to server against each order
     *
     * @param tagId scanned by mobile
     */
    private void sendTagToServer(String tagId) {
        try {
            // A null or empty tag does nothing. Otherwise the local order row gets the barcode and
            // status 6, an order update of type 14 is queued with the tag, and the task keeps the
            // barcode for later redraws.
            if (tagId != null && !tagId.equalsIgnoreCase("")) {
                OrderHandler handler = new OrderHandler(MyApplication.getInstance().getApplicationContext());
                ContentValues cv = new ContentValues();
                cv.put("barcode", tagId);
                cv.put("status", 6);
                handler.updateOrderDataToDB(cv, taskDetailView.getOrderId());
                handler.sendOrderUpdateToServer(14, tagId, taskDetailView.getOrderId());
                taskDetailView.setBarcodeNumber(tagId);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Method generates the bar code for provided string &
     * shows generated bar code on the bar code image view.
     *
     * @param barCodeStr bar code string specific to particular task
     */
    private void generateBarCode(String barCodeStr) {

        try {
            // Encodes the string as a CODE_128 bitmap of 550 by 130. A null bitmap leaves the
            // previous image in place, and encoding errors are only logged.
            Bitmap bitmap = new PrinterController().encodeAsBitmap(barCodeStr, BarcodeFormat.CODE_128,550, 130);
            if (bitmap != null) {
                ivBarcode.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }
}
