/*
 * Shows one task's order reference and barcode, and lets the user print a manifest with invoice or
 * a tracker on a Bluetooth printer, or scan a barcode, before going on to the next screen. The
 * arguments carry the task and a "priority_status_extra" string. onCreateView looks up the views,
 * wires the click handlers and fills the views from the task, then checkAction sets the bottom bar
 * from that string. The isNext flag decides whether the bottom Next bar advances; checkAction or
 * enableNextClick sets it. enableNextClick runs after a print or scan succeeds and also reports
 * the new status to the host through the OnChildFragmentInteraction listener.
 */
package com.solrania.tusker.view.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.solrania.tusker.MyApplication;
import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.ActionHandler;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.controller.OrderHandler;
import com.solrania.tusker.controller.PrinterController;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.util.DisplayUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.HardwareUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.view.OnChildFragmentInteraction;
import com.solrania.tusker.view.activity.QrcodeActivity;
import com.solrania.tusker.view.animation.AnimationUi;
import com.solrania.tusker.view.dialog.PrintConfirmationDialog;
import com.ngx.BluetoothPrinter;

public class TaskManifestFragment extends Fragment implements PrintConfirmationDialog.SetManifestPrinterDialogListener {
    /**
     * Argument keys shared by newInstance and onCreate; both sides must use the same strings.
     */
    private static final String TASK_DATA = "task";
    private static final String BARCODE_ACT_STATUS = "barcodeSts";
    private final String TAG = getClass().getName();
    /**
     * Request code for the QrcodeActivity scan; onActivityResult only handles results that carry
     * this value.
     */
    private static final int TAG_MAP_TO_ORDER_REQ = 3;
    private OnChildFragmentInteraction mListener;
    private Task task;
    private FrameLayout fvBack;
    private RelativeLayout rvBottom;
    private TextView tvBottom, tvOrderLbl, tvOrderNo, tvManifest, tvManifestWithInvoice, tvTracker,
            tvScanBarcode,tvBarcode, tvSkip;
    private ImageView ivManifest, ivManifestWithInvoice, ivTracker, ivBarcode, ivScan, ivNext, ivScanBarcode ;
    private RelativeLayout rvManifest, rvManifestWithInvoice, rvTracker,rvScanBarCode;
    private View viewBottom, viewManifest, viewManifestWithInvoice;
    /**
     * Static, so the value parsed by the most recent checkAction is shared by every instance of
     * this fragment.
     */
    private static int priority = 0;
    private String barCodeActSts = "";
    /**
     * Gates the bottom bar: while false, a tap shows a warning toast instead of advancing.
     */
    boolean isNext = false;

    /**
     * Puts the task and status string in the fragment arguments, so the framework restores them if
     * it recreates the fragment.
     */
    public static TaskManifestFragment newInstance(Task task, String barcodeStatus) {
        TaskManifestFragment fragment = new TaskManifestFragment();
        Bundle args = new Bundle();
        args.putParcelable(TASK_DATA, task);
        args.putString(BARCODE_ACT_STATUS,barcodeStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only here, so task and barCodeActSts come only from what newInstance
        // stored.
        if (getArguments() != null) {
            task = getArguments().getParcelable(TASK_DATA);
            barCodeActSts = getArguments().getString(BARCODE_ACT_STATUS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Announces screen 21 to the host with isNextFragmentMove false before the view is built;
        // onAttach has already set mListener by this point.
        sendDataToActivity(false, 21);
        View view = inflater.inflate(R.layout.fragment_task_manifest, container, false);
        // Locks the host activity to portrait while this screen is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initUi(view);
        initFont();
        initHandler();
        // Must run after initUi and initFont because it writes into the views they looked up.
        populateManifest();
        initHandler();
        FireBaseAnalyticsUtil.getInstance().logCurrScreen(TAG);
        // Runs last so that its bottom-bar state overrides the defaults set above, and so it can
        // open the print dialog at once.
        checkAction();
        return view;
    }

    private void initUi(View view) {
        fvBack = view.findViewById(R.id.fv_back);
        rvBottom = view.findViewById(R.id.rv_bottom);
        tvBottom = view.findViewById(R.id.tv_bottom);
        tvOrderLbl = view.findViewById(R.id.tv_order_lbl);
        tvOrderNo = view.findViewById(R.id.tv_order_no);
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
        ivBarcode = view.findViewById(R.id.iv_barcode);
        tvBarcode = view.findViewById(R.id.tv_barcode);
        viewBottom = view.findViewById(R.id.view_bottom);
        viewManifest = view.findViewById(R.id.view_manifest);
        viewManifestWithInvoice = view.findViewById(R.id.view_manifest_with_invoice);
        // hide manifest print if Bluetooth Printer  inactive
        if (!ConfigPreference.getInstance().getBoolValue(MyApplication.getInstance().getApplicationContext(), "bt_printer_active")) {
            rvManifest.setVisibility(View.GONE);
            rvManifestWithInvoice.setVisibility(View.GONE);
            rvTracker.setVisibility(View.GONE);
            viewManifest.setVisibility(View.GONE);
            viewManifestWithInvoice.setVisibility(View.GONE);
            view.findViewById(R.id.view_sep_manifest).setVisibility(View.GONE);
            view.findViewById(R.id.view_sep_manifest_invoice).setVisibility(View.GONE);
            view.findViewById(R.id.view_sep_tracker).setVisibility(View.GONE);
        }
        // Whatever the printer flag says, the plain manifest row, its divider and the manifest and
        // tracker separators stay hidden; only the with-invoice, tracker and scan rows can still
        // show.
        rvManifest.setVisibility(View.GONE);
        viewManifest.setVisibility(View.GONE);
        view.findViewById(R.id.view_sep_manifest).setVisibility(View.GONE);
        view.findViewById(R.id.view_sep_tracker).setVisibility(View.GONE);
        tvSkip = view.findViewById(R.id.tv_bottom_skip);
        ivScan = view.findViewById(R.id.iv_sig);
        ivNext = view.findViewById(R.id.iv_bottom_right);
    }

    private void initFont() {
        // The order label and number use font index 1; every other text view here uses index 0.
        tvOrderLbl.setTypeface(FontUtil.getInstance().getFont(1));
        tvOrderNo.setTypeface(FontUtil.getInstance().getFont(1));
        tvBottom.setTypeface(FontUtil.getInstance().getFont(0));
        tvManifest.setTypeface(FontUtil.getInstance().getFont(0));
        tvManifestWithInvoice.setTypeface(FontUtil.getInstance().getFont(0));
        tvTracker.setTypeface(FontUtil.getInstance().getFont(0));
        tvScanBarcode.setTypeface(FontUtil.getInstance().getFont(0));
        tvBarcode.setTypeface(FontUtil.getInstance().getFont(0));
        tvSkip.setTypeface(FontUtil.getInstance().getFont(0));
    }

    private void populateManifest() {
        tvOrderNo.setText(task.getRefNo());
        tvBottom.setText(getString(R.string.next));
        tvManifest.setText(getString(R.string.print_manifest));
        tvManifestWithInvoice.setText(getString(R.string.print_manifest_with_invoice));
        tvTracker.setText(getString(R.string.print_tracker));
        tvScanBarcode.setText(getString(R.string.scan_barcode));
        ivManifest.setImageDrawable(getResources().getDrawable(R.drawable.ic_printer));
        ivManifestWithInvoice.setImageDrawable(getResources().getDrawable(R.drawable.ic_printer));
        ivTracker.setImageDrawable(getResources().getDrawable(R.drawable.ic_delivery));
        ivScanBarcode.setImageDrawable(getResources().getDrawable(R.drawable.ic_barcode));
        // The barcode image and text are filled only when the task already has a non-empty
        // barcode; otherwise they keep their layout defaults until a scan.
        if (task.getBarcodeNumber() != null && !task.getBarcodeNumber().equalsIgnoreCase("")) {
            generateBarCode(task.getBarcodeNumber());
            tvBarcode.setText(task.getBarcodeNumber());
        }
        // Tasks of type 4 hide the scan row and the divider under it.
        if (task.getType() == 4) {
            rvScanBarCode.setVisibility(View.GONE);
            viewBottom.setVisibility(View.GONE);
        }
        viewManifest.setVisibility(View.GONE);
        AnimationUi animation = new AnimationUi();
        // Starts the flashing border on the divider next to the manifest-with-invoice row.
        animation.startBrdrFlashAnimation(viewManifestWithInvoice);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement OnChildFragmentInteraction, otherwise attaching fails
        // with ClassCastException.
        if (context instanceof OnChildFragmentInteraction) {
            mListener = (OnChildFragmentInteraction) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so sendDataToActivity and the guarded click handlers do nothing once
        // the fragment is detached.
        mListener = null;
    }

    /**
     * Builds a FragmentHandler (title from the task reference, back move always false, the given
     * next flag and screen number, the task and this fragment) and hands it to the host; does
     * nothing while detached.
     */
    public void sendDataToActivity(boolean isNextFragmentMove, int screenNo) {
        if (mListener != null) {
            FragmentHandler fragData = new FragmentHandler();
            fragData.setTitle(task.getRefNo());
            fragData.setIsBackFragmentMove(false);
            fragData.setIsNextFragmentMove(isNextFragmentMove);
            fragData.setData(task);
            fragData.setCurrFragment(this);
            fragData.setScrNo(screenNo);
            mListener.OnChildFragmentInteraction(fragData);
        }
    }

    private void initHandler() {
        rvBottom.setOnClickListener(view -> {
            if (mListener != null) {
                // Advances only once isNext is set; otherwise the toast text depends on whether
                // the Bluetooth printer is enabled in preferences.
                if(isNext) {
                    // move to next screen
                    sendDataToActivity(true, mListener.getNextScreen(21));
                    FireBaseAnalyticsUtil.getInstance().logEvent("TaskManifest_Next", null);
                }else {
                    // setting Toast to tell the user to first Print and confirm before next
                    if(ConfigPreference.getInstance().getBoolValue(MyApplication.getInstance().getApplicationContext(), "bt_printer_active")) {
                        Toast.makeText(getContext(), getText(R.string.manifest_printer_barcode_msg), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), getText(R.string.barcode_scan_warning), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // Skip advances without checking isNext; checkAction shows it only for a priority other
        // than 1, and enableNextClick hides it again.
        tvSkip.setOnClickListener(view -> {
            if (mListener != null) {
                sendDataToActivity(true, mListener.getNextScreen(21));
                FireBaseAnalyticsUtil.getInstance().logEvent("TaskTag_Skip", null);
            }
        });
        // Asks the host for the screen before 21 but still sends isNextFragmentMove true.
        fvBack.setOnClickListener(view -> {
            sendDataToActivity(true, mListener.getBackScreen(21));
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskManifest_Back", null);
        });
        rvManifest.setOnClickListener(view -> {
            // The printer state is compared with 3; on any other state, a toast is shown and the
            // host is asked to set up the printer, but only if the printer is enabled in
            // preferences, otherwise the tap does nothing.
            if (BluetoothPrinter.INSTANCE.getState() != 3 ) {
                if(ConfigPreference.getInstance().getBoolValue(getContext(), "bt_printer_active")){
                    Toast.makeText(getContext(), getContext().getString(R.string.printer_not_connected), Toast.LENGTH_SHORT).show();
                    mListener.initBTPrinter();
                }
            }
            else {
                // Prints with the false flag, whereas startManifestPrint passes true; after
                // printing, Next is enabled.
                new PrinterController().print(getContext(),BluetoothPrinter.INSTANCE,task,false);
                enableNextClick();
                FireBaseAnalyticsUtil.getInstance().logEvent("TaskManifest_Print_LR_Copy", null);
            }
        });

        // Goes through PrintConfirmationDialog with this fragment as its listener; the print
        // itself is done in startManifestPrint.
        rvManifestWithInvoice.setOnClickListener(view -> initManifestPrinter());

        rvTracker.setOnClickListener(view -> {
            new PrintConfirmationDialog(this, getContext()).initDialog(getString(R.string.manifest_print_tracker),
                    PrintConfirmationDialog.PrintType.PRINT_TRACKER);
        });

        rvScanBarCode.setOnClickListener(view -> {
            // When grantCamera returns false no scan starts here; onRequestPermissionsResult
            // starts it for request code 101 once permission is granted.
            if (HardwareUtil.grantCamera(getActivity())) {
                startTagScan();
                FireBaseAnalyticsUtil.getInstance().logEvent("TaskManifest_Scan", null);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // camera permission request
            case 101: {
                // An empty result array, as when the request is cancelled, counts as a denial and
                // leads to DisplayUtil quit.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startTagScan();
                } else {
                    DisplayUtil.getInstance().quit();
                }
            }
        }
    }

    private void startTagScan(){
        try {
            Intent barcodeIntent = new Intent(getActivity(), QrcodeActivity.class);
            // The scan screen gets the order reference and a barCodeNo flag set to true.
            barcodeIntent.putExtra("orderNo", task.getRefNo());
            barcodeIntent.putExtra("barCodeNo", true);
            startActivityForResult(barcodeIntent, TAG_MAP_TO_ORDER_REQ);
        }catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked. Only the first comma-separated field of the "rfId" extra
        // is used, e.g. "ABC123,XYZ" gives "ABC123". If data or that extra is null, the exception
        // is caught and logged before enableNextClick, so Next stays as it was.
        if (requestCode == TAG_MAP_TO_ORDER_REQ) {
            try {
                String barcodeString = data.getStringExtra("rfId").split(",")[0];
                // The barcode is saved before it is drawn and before Next is enabled.
                sendTagToServer(barcodeString);
                generateBarCode(barcodeString);
                tvBarcode.setText(barcodeString);
                enableNextClick();
                Logger.getInstance().info(TAG, "Tag Association : " + barcodeString + "\norder no: " + task.getRefNo());
            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
        }
    }

    private void sendTagToServer(String barcodeString) {
        try {
            // Null or empty barcodes are ignored, so nothing is written.
            if (barcodeString != null && !barcodeString.equalsIgnoreCase("")) {
                OrderHandler orderHandler = new OrderHandler(MyApplication.getInstance().getApplicationContext());
                ContentValues orderValues = new ContentValues();
                orderValues.put("barcode", barcodeString);
                orderValues.put("status", Integer.valueOf(6));
                // Writes the barcode and status 6 into the order row, then records an update of
                // type 14 with the order and task ids.
                orderHandler.updateOrderDataToDB(orderValues, task.getOrderId());
                orderHandler.saveOrderUpdateToTempDb(14, barcodeString, task.getOrderId(), task.getTaskId());
                // Set last, so if a database call throws, the in-memory task keeps its old
                // barcode.
                task.setBarcodeNumber(barcodeString);
            }
        }catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    private void generateBarCode(String barcode) {
        try {
            // Encodes as a 550 by 130 CODE_128 bitmap; a null bitmap or an exception leaves the
            // previous image in place.
            Bitmap bitmap = new PrinterController().encodeAsBitmap(barcode, BarcodeFormat.CODE_128, 550, 130);
            if(bitmap != null) {
                ivBarcode.setImageBitmap(bitmap);
            }
        }catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    // barCodeActSts has the form "<priority>_<status>_<extra>"
    private void checkAction() {
        try {
            // An empty status string skips everything and leaves isNext false.
            if(!barCodeActSts.equalsIgnoreCase("")) {
                String[] priority_status = barCodeActSts.split("_");
                // For example "1_1_x" gives priority 1 and status "1": grey bar, Next icon shown,
                // no Skip. "2_1_x" is the same but also shows Skip. Status "2" sets isNext so Next
                // works at once. Any other status keeps the defaults. A non-numeric first field
                // throws NumberFormatException, which is logged.
                priority = Integer.parseInt(priority_status[0]);
                String barCodeSts = priority_status[1];
                if (barCodeSts.equalsIgnoreCase("2")) {
                    isNext = true;
                    tvBottom.setText(getString(R.string.next));
                } else if (barCodeSts.equalsIgnoreCase("1")) {
                    if (priority == 1) {
                        isNext = false;
                        tvBottom.setText(getString(R.string.next));
                        ivScan.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_barcode_white));
                        ivNext.setVisibility(View.VISIBLE);
                        ivScan.setVisibility(View.INVISIBLE);
                        rvBottom.setBackgroundColor(getResources().getColor(R.color.ic_grey));
                    } else {
                        isNext = false;
                        tvBottom.setText(getString(R.string.next));
                        ivScan.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_barcode_white));
                        tvSkip.setVisibility(View.VISIBLE);
                        ivScan.setVisibility(View.INVISIBLE);
                        ivNext.setVisibility(View.VISIBLE);
                        rvBottom.setBackgroundColor(getResources().getColor(R.color.ic_grey));
                    }
                    // With status "1" and the printer enabled, the manifest-with-invoice
                    // confirmation dialog opens straight away.
                    if (ConfigPreference.getInstance().getBoolValue(MyApplication.getInstance().getApplicationContext(), "bt_printer_active")) {
                        initManifestPrinter();

                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    private void updateAction(boolean status) {
        // Runs only when the task's acts string has more than one character; it updates action 22
        // through ActionHandler and then tells the host.
        if (task.getActs() != null && task.getActs().length() > 1) {
            ActionHandler.getInstance().checkActionStatus(22, false, status);
            mListener.updatedActionStatus();
        }
    }

    private void setUpdatedBarCodeActionToDetailActivity(boolean status) {
        String[] priority_status = barCodeActSts.split("_");
        if (priority_status.length < 3) {
            return;
        }
        String barcodeStatus = status? "2": "1";
        // Keeps the first and third underscore fields and swaps only the middle status, e.g.
        // "1_1_x" with true becomes "1_2_x". With fewer than three fields the string is left
        // as it is and the host is not told.
        barCodeActSts = priority_status[0] +"_"+ barcodeStatus +"_"+ priority_status[2];
        mListener.OnActionStatus(barCodeActSts);
    }

    /**
     * Called after each successful print or scan: turns the bar green, shows the Next icon, hides
     * the scan icon and Skip, then updates the action and the host status.
     */
    private void enableNextClick() {
        isNext = true;
        tvBottom.setText(getString(R.string.next));
        ivNext.setVisibility(View.VISIBLE);
        ivScan.setVisibility(View.GONE);
        tvSkip.setVisibility(View.GONE);
        rvBottom.setBackgroundColor(getResources().getColor(R.color.nasty_green));
        // updateAction gets false, while the host status string is switched to "2" on the next
        // line.
        updateAction(false);
        setUpdatedBarCodeActionToDetailActivity(true);
    }

    /**
     * Used both by the with-invoice row and by checkAction's automatic prompt.
     */
    private void initManifestPrinter() {
        new PrintConfirmationDialog(this, getContext()).initDialog(getString(R.string.manifest_print_lr_copy_invoice),
                PrintConfirmationDialog.PrintType.PRINT_MANIFEST_AND_INVOICE);
    }

    @Override
    public void startManifestPrint() {
        // Same printer-state guard as the plain manifest row; on success it prints with the
        // invoice flag true and enables Next.
        if (BluetoothPrinter.INSTANCE.getState() != 3 ) {
            if(ConfigPreference.getInstance().getBoolValue(getContext(), "bt_printer_active")){
                Toast.makeText(getContext(), getContext().getString(R.string.printer_not_connected), Toast.LENGTH_SHORT).show();
                mListener.initBTPrinter();
            }
        }
        else {
            new PrinterController().print(getContext(),BluetoothPrinter.INSTANCE,task,true);
            enableNextClick();
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskManifest_Print_LR_Copy_Invoice", null);
        }
    }

    @Override
    public void startTrackerPrint() {
        // Listener callback for the tracker confirmation dialog; the state guard matches the
        // manifest prints, then the tracker is printed and Next is enabled.
        if (BluetoothPrinter.INSTANCE.getState() != 3 ) {
            if(ConfigPreference.getInstance().getBoolValue(getContext(), "bt_printer_active")){
                Toast.makeText(getContext(), getContext().getString(R.string.printer_not_connected), Toast.LENGTH_SHORT).show();
                mListener.initBTPrinter();
            }
        }
        else {
            new PrinterController().printTracker(getContext(),BluetoothPrinter.INSTANCE,task);
            enableNextClick();
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskManifest_Print_Tracker", null);
        }
    }
}
