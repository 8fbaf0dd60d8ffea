/*
 * Drives the final cash-collection and completion screen of a task. Arguments carry the task and
 * an underscore-separated cash action status. onCreateView fills the views and reads the host's
 * action list to show or hide each checklist row and the order's document rows. The bottom button
 * first records the payment, writing to the order tables and maybe accounting, and on the next tap
 * marks the task done. It then queues the update for sync, shows a short popup and closes the host
 * activity. The host must implement OnChildFragmentInteraction, which also supplies runtime
 * actions and screen availability.
 */
package com.solrania.tusker.view.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.google.gson.Gson;
import com.solrania.tusker.MyApplication;
import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.AccountController;
import com.solrania.tusker.controller.ActionHandler;
import com.solrania.tusker.controller.ConfigurationHandler;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.controller.LocationHandler;
import com.solrania.tusker.controller.LoginHandler;
import com.solrania.tusker.controller.OrderHandler;
import com.solrania.tusker.controller.TaskHandlerUpdate;
import com.solrania.tusker.model.view.Document;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.preference.NearByDeliveryPreference;
import com.solrania.tusker.services.LocationService;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.view.OnChildFragmentInteraction;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Must be attached to a host that implements OnChildFragmentInteraction; onAttach throws
 * otherwise, and most view logic calls the listener without a null check.
 */
public class TaskCompCashFragment extends Fragment {
    private static final String TASK_DATA = "task";
    private static final String CASH_ACTION_STATUS = "checkActStatus";
    /**
     * Passed as-is as the request path when the task status update is queued for sync in
     * sendTaskDataToServer.
     */
    private static final String TASK_PATH = "\\status";
    private Task task;
    private FrameLayout fvBack, cashFrmLyout;
    private TextView tvWeight, tvMfnst, tvPic, tvTag, tvCash, tvSig, tvCashValue, tvOrderLbl, tvOrderNo;
    private RelativeLayout rvBottom;
    private LinearLayout rvTaskBottom, mDocumentLayout;
    private RelativeLayout actionReltvLayout;
    private TextView tvBottom, tvBottomStart, tvBottomLeft, tvWeightSts, tvMfstSts, tvPicSts, tvTagSts, tvSigSts, tvNearByDelivery, tvNearByDeliverySts;
    private ImageView ivCash, ivWeights, ivMfnst, ivPic, ivTag, ivWeightsSts, ivMfstSts, ivTagSts, ivPicSts, ivSigSts, ivSig, ivCashSts, ivNearByDelivery, ivNearByDeliverySts;
    private RelativeLayout mDocumentParentLayout;
    private View vwWght, vwMnfst, vwPic, vwSig, vwTag, vwCash, vwEnd, vwDoc;

    private OnChildFragmentInteraction mListener;
    /**
     * Format is at least "type_status", and "type_status_extra" when the payment is reported back.
     * An empty string means no cash action, which hides the cash row and treats the task as paid.
     */
    private String cashActSts = "";
    /**
     * Two-tap state for the bottom button: false means the next tap records payment, true means
     * the next tap finishes the task.
     */
    private boolean isPaid = false;
    /**
     * Filled by formDocumentArrayList from the order's document JSON and searched by getDocument.
     * It is null until formDocumentArrayList runs.
     */
    private ArrayList<Document> documentArrayList;
    private final String TAG = getClass().getName();

    /**
     * Stores the task as a Parcelable and the status string under fixed keys, so onCreate can
     * restore both after the fragment is recreated.
     */
    public static TaskCompCashFragment newInstance(Task task, String checkActStatus) {
        TaskCompCashFragment fragment = new TaskCompCashFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(TASK_DATA, task);
        bundle.putString(CASH_ACTION_STATUS, checkActStatus);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, task stays null and cashActSts stays "", so initUi would fail on
        // task.getPriceActual().
        if (getArguments() != null) {
            task = getArguments().getParcelable(TASK_DATA);
            cashActSts = getArguments().getString(CASH_ACTION_STATUS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mListener is already set by onAttach, which runs before onCreateView, so this tells the
        // host that screen 22 is showing without moving forward.
        sendDataToActivity(false, 22);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.fragment_task_comp_cash, container, false);
        // initUi must run first: initUiDesign, initUiHandler and checkAction all use the fields it
        // assigns. checkAction runs last, so its bottom-button text overrides the label set in
        // initUiDesign.
        initUi(view);
        initUiDesign();
        initUiHandler();
        checkAction();
        FireBaseAnalyticsUtil.getInstance().logCurrScreen(TAG);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Cast fails for a host that does not implement the interface; the rethrown exception
            // names the context to aid diagnosis.
            mListener = (OnChildFragmentInteraction) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so sendDataToActivity becomes a no-op after detach; other callers still
        // dereference mListener directly.
        mListener = null;
    }

    private void initUi(View view) {
        cashFrmLyout = (FrameLayout) view.findViewById(R.id.fv_cash);
        actionReltvLayout = (RelativeLayout) view.findViewById(R.id.actionReltvLayout);
        tvWeight = (TextView) view.findViewById(R.id.tv_weight);
        tvMfnst = (TextView) view.findViewById(R.id.tv_mfst);
        tvPic = (TextView) view.findViewById(R.id.tv_pic);
        tvTag = (TextView) view.findViewById(R.id.tv_tag);
        tvSig = (TextView) view.findViewById(R.id.tv_sig);
        tvCash = (TextView) view.findViewById(R.id.tv_cash);
        tvCashValue = (TextView) view.findViewById(R.id.tv_cash_value);
        // Needs a non-null task from the arguments; the amount is shown as the raw price string.
        tvCashValue.setText(task.getPriceActual());
        ivCash = (ImageView) view.findViewById(R.id.iv_cash);
        ivWeights = (ImageView) view.findViewById(R.id.iv_weights);
        ivMfnst = (ImageView) view.findViewById(R.id.iv_mfst);
        ivPic = (ImageView) view.findViewById(R.id.iv_pic);
        ivTag = (ImageView) view.findViewById(R.id.iv_tag);
        fvBack = (FrameLayout) view.findViewById(R.id.fv_back);
        rvBottom = (RelativeLayout) view.findViewById(R.id.rv_bottom);
        tvBottom = (TextView) view.findViewById(R.id.tv_bottom);
        tvOrderLbl = (TextView) view.findViewById(R.id.tv_order_lbl);
        tvOrderNo = (TextView) view.findViewById(R.id.tv_order_no);
        tvBottomLeft = (TextView) view.findViewById(R.id.tv_bottom_left);
        // The reference number appears here and is also used as the title sent to the host in
        // sendDataToActivity.
        tvOrderNo.setText(task.getRefNo());
        tvBottom.setText(getString(R.string.next));
        tvBottomStart = (TextView) view.findViewById(R.id.tv_bottom_skip);
        tvWeightSts = (TextView) view.findViewById(R.id.tv_weight_sts);
        tvMfstSts = (TextView) view.findViewById(R.id.tv_mfst_sts);
        tvPicSts = (TextView) view.findViewById(R.id.tv_pic_sts);
        tvTagSts = (TextView) view.findViewById(R.id.tv_tag_sts);
        tvSigSts = (TextView) view.findViewById(R.id.tv_sig_sts);
        ivWeightsSts = (ImageView) view.findViewById(R.id.iv_weights_sts);
        ivMfstSts = (ImageView) view.findViewById(R.id.iv_mfst_sts);
        ivTagSts = (ImageView) view.findViewById(R.id.iv_tag_sts);
        ivPicSts = (ImageView) view.findViewById(R.id.iv_pic_sts);
        ivSigSts = (ImageView) view.findViewById(R.id.iv_sig_sts);
        ivSig = (ImageView) view.findViewById(R.id.iv_sig);
        ivCashSts = (ImageView) view.findViewById(R.id.iv_cash_sts);
        vwWght = view.findViewById(R.id.vw_wght);
        vwMnfst = view.findViewById(R.id.vw_mnfst);
        vwPic = view.findViewById(R.id.vw_pic);
        vwDoc = view.findViewById(R.id.vw_doc);
        vwTag = view.findViewById(R.id.vw_tag);
        vwSig = view.findViewById(R.id.vw_sig);
        vwCash = view.findViewById(R.id.vw_cash);
        vwEnd = view.findViewById(R.id.vw_end);
        rvTaskBottom = (LinearLayout) view.findViewById(R.id.lv_bottom);
        tvNearByDelivery = (TextView) view.findViewById(R.id.tv_near_by_delivery);
        tvNearByDeliverySts = (TextView) view.findViewById(R.id.tv_near_by_delivery_sts);
        ivNearByDelivery = (ImageView) view.findViewById(R.id.iv_near_by_delivery);
        ivNearByDeliverySts = (ImageView) view.findViewById(R.id.iv_near_by_delivery_sts);
        mDocumentParentLayout = (RelativeLayout) view.findViewById(R.id.document_report_layout);
        mDocumentLayout = (LinearLayout) view.findViewById(R.id.document_layout);
    }

    private void initUiDesign() {
        // Any exception stops the remaining typeface calls and is only logged, so later views keep
        // their default fonts.
        try {
            tvWeight.setTypeface(FontUtil.getInstance().getFont(0));
            tvMfnst.setTypeface(FontUtil.getInstance().getFont(0));
            tvPic.setTypeface(FontUtil.getInstance().getFont(0));
            tvTag.setTypeface(FontUtil.getInstance().getFont(0));
            tvSig.setTypeface(FontUtil.getInstance().getFont(0));
            tvCash.setTypeface(FontUtil.getInstance().getFont(0));
            tvNearByDelivery.setTypeface(FontUtil.getInstance().getFont(0));
            tvCashValue.setTypeface(FontUtil.getInstance().getFont(0));
            tvBottom.setTypeface(FontUtil.getInstance().getFont(0));
            tvBottomLeft.setTypeface(FontUtil.getInstance().getFont(0));
            // For type 4 tasks the label becomes "deliver"; checkAction may still overwrite it
            // when a cash action is present.
            if (task.getType() == 4) tvBottom.setText(getString(R.string.deliver));
            tvOrderLbl.setTypeface(FontUtil.getInstance().getFont(1));
            tvOrderNo.setTypeface(FontUtil.getInstance().getFont(1));
            tvBottom.setTypeface(FontUtil.getInstance().getFont(0));
            tvWeightSts.setTypeface(FontUtil.getInstance().getFont(1));
            tvMfstSts.setTypeface(FontUtil.getInstance().getFont(1));
            tvPicSts.setTypeface(FontUtil.getInstance().getFont(1));
            tvTagSts.setTypeface(FontUtil.getInstance().getFont(1));
            tvSigSts.setTypeface(FontUtil.getInstance().getFont(1));
            tvBottomStart.setTypeface(FontUtil.getInstance().getFont(0));
            tvNearByDeliverySts.setTypeface(FontUtil.getInstance().getFont(1));
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    private void initUiHandler() {
        tvMfnst.setOnClickListener(view -> {
            // Asks the host to move forward to screen 16.
            sendDataToActivity(true, 16);
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskCompleteCash_Manifest", null);
        });

        rvBottom.setOnClickListener(view -> {
            // isTaskValid returns true only when the first task read back from the DB has status
            // 0; any other result shows an error dialog and stops here.
            if (!isTaskValid()) {
                Logger.getInstance().info(TAG, "Found terminated task  " + task.getTaskId() + " (order " + task.getOrderId() + ", owner: " + task.getOwnrId() + ", ");
                TaskAlertDialogFragment.getInstance(getString(R.string.error),
                        getString(R.string.task_invalid_message), task.getTaskId())
                        .show(getActivity().getSupportFragmentManager(), getString(R.string.error));
                return;
            }
            // Second tap after payment, or first tap when checkAction already set isPaid,
            // completes the task.
            if (isPaid) {
                finishTask();
            } else {
                // Set before the DB writes, so a failure below still leaves the button in the
                // finish state.
                isPaid = true;
                ActionHandler.getInstance().checkActionStatus(4, false, false);
                mListener.updatedActionStatus();
                // Rewrites the status middle part to "2" and sends it to the host, e.g. "1_1_5"
                // becomes "1_2_5".
                updateActionStsToActivity();
                OrderHandler orderHandler = new OrderHandler(MyApplication.getInstance().getApplicationContext());
                // Writes the received price into the order row; see updateOrderSyncStatusToDB for
                // how the value is chosen.
                updateOrderSyncStatusToDB("pr_rcv", task.getPriceActual());
                // The depot flag here comes from LoginHandler; finishTask reads a depot flag from
                // LoginPreference instead.
                boolean isDepotView = new LoginHandler(getContext()).getLoginInfo().isDepotView();
                if (!isDepotView) {
                    ConfigurationHandler configHandler = new ConfigurationHandler(getContext());
                    boolean cashStatus = configHandler.isFeatureEnable("money");
                    // An accounting entry is added only when not in depot view, the task has price
                    // enabled and the "money" feature is on. The price string must parse as a
                    // double or this throws NumberFormatException.
                    if (task.isPriceEnable() && cashStatus) {
                        new AccountController().addAccounting(getContext(), task.getOrderId(),
                                task.getRefNo(), Double.parseDouble(task.getPriceActual()), task.getName());
                    }
                }
                orderHandler.saveOrderUpdateToTempDb(4, task.getPriceActual(), task.getOrderId(), task.getTaskId());
                // The second temp record stores "0" for type 2 tasks and "1" for every other type.
                orderHandler.saveOrderUpdateToTempDb(10, (task.getType() == 2 ? "0" : "1"), task.getOrderId(), task.getTaskId());
                // Passing false leaves the cash row visible; only hideCash(true) hides it.
                hideCash(false);
                tvBottomStart.setVisibility(View.GONE);
                tvBottom.setText(getString(R.string.next));
                tvBottomLeft.setVisibility(View.GONE);
                // Clears the old drawable before setting the done icon.
                ivCashSts.setImageResource(0);
                ivCashSts.setImageResource(R.drawable.ic_done_copy);
                FireBaseAnalyticsUtil.getInstance().logEvent("TaskCompleteCash_Cash_Collection", null);
                Logger.getInstance().info(TAG, "Cash collection: \norder no: " + task.getRefNo() + " act price " + task.getPriceActual());
            }
        });

        fvBack.setOnClickListener(view -> {
            // Asks the listener which screen precedes screen 22 and moves there.
            sendDataToActivity(true, mListener.getBackScreen(22));
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskCompleteCash_Back", null);
        });
    }

    /**
     * Builds a FragmentHandler carrying the task, its reference number as title, this fragment and
     * the screen number, and hands it to the host. It does nothing when detached.
     */
    public void sendDataToActivity(boolean isNextFragmentMove, int fragNo) {
        if (mListener != null) {
            FragmentHandler fragmentUpdate = new FragmentHandler();
            fragmentUpdate.setTitle(task.getRefNo());
            // Back move is always false here; backward navigation is expressed through the screen
            // number from getBackScreen.
            fragmentUpdate.setIsBackFragmentMove(false);
            fragmentUpdate.setIsNextFragmentMove(isNextFragmentMove);
            fragmentUpdate.setData(task);
            fragmentUpdate.setCurrFragment(this);
            fragmentUpdate.setScrNo(fragNo);
            mListener.OnChildFragmentInteraction(fragmentUpdate);
        }
    }


    /**
     * For the listed keys, the stored price is task.getPriceActual() as it is. With "pr_rcv",
     * this replaces the value put just above, because the key is the same. An exception is
     * logged by the catch, and the row is not updated.
     */
    private void updateOrderSyncStatusToDB(String key, String value) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(key, value);
            // Only the keys "wt_act", "pr_v_sur" and "pr_t_sur" also set "pr_act".
            if (key.equalsIgnoreCase("wt_act") || key.equalsIgnoreCase("pr_v_sur") || key.equalsIgnoreCase("pr_t_sur")) {
                String correctPrice = task.getPriceActual();
                cv.put("pr_act", correctPrice);
            } else if (key.equalsIgnoreCase("pr_rcv")) {
                String correctPrice = task.getPriceActual();
                cv.put("pr_rcv", correctPrice);
            }
            // Any exception from building or writing the values is caught below and only logged.
            new OrderHandler(MyApplication.getInstance().getApplicationContext()).updateOrderDataToDB(cv, task.getOrderId());
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Runs the same DB update, sync queueing and popup whether or not the device is at the task
     * location. A wrong location outside depot view only adds an analytics event.
     */
    private void finishTask() {
        LocationHandler locationHandler = new LocationHandler(MyApplication.getInstance().getApplicationContext());
        // The location is read before LocationService is started, so the value sent is whatever
        // LocationHandler already holds.
        String curLocation = locationHandler.getCurrentGeoLocation();
        getActivity().getApplicationContext().startService(new Intent(getActivity().getApplicationContext(), LocationService.class));
        boolean isLocation = locationHandler.isRightTaskLoc(task.getLat(), task.getLongitude());
        boolean isDepotEnabled = LoginPreference.getInstance(getContext()).getBoolValue("depotView");
        // Depot view skips the wrong-location event even when the location check fails.
        if (!isLocation && !isDepotEnabled) {
            updateTaskDataToDB();
            sendTaskDataToServer(curLocation);
            shopTaskCnfPopup();
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskCompleteCash_Wrong_Loc", null);
        } else {
            updateTaskDataToDB();
            sendTaskDataToServer(curLocation);
            shopTaskCnfPopup();
        }

    }
    /**
     * Reads the task back from the DB by ID and current status and checks only the first task of
     * the first map entry. An empty map, an empty list or a non-zero status all return false.
     */
    private boolean isTaskValid() {
        Log.d(TAG, "isTaskTerminated: task status = " + task.getStatus());
        boolean isTerminationStatus = false;
        HashMap<String, ArrayList<Task>> taskHashMap = TaskHandlerUpdate.getTaskHandler().getTasksFromDB(getContext(),task.getTaskId(),task.getStatus());
        if (taskHashMap != null && !taskHashMap.isEmpty()) {
            ArrayList<Task> tasks = taskHashMap.values().iterator().next();
            Task item = null;
            if (tasks != null && tasks.size() > 0) {
                item = tasks.get(0);
            }
            // Only status 0 on the stored copy makes this true; item is null when the list is
            // empty.
            if (item != null && item.getStatus() == 0) {
                isTerminationStatus = true;
            }
        }
        return isTerminationStatus;
    }

    private void updateTaskDataToDB() {
        //Update Task Status in DB
        String taskId = task.getTaskId();
        // Marks the task with status 4 and the current time in epoch milliseconds.
        ContentValues cv = new ContentValues();
        cv.put("status", 4);
        cv.put("datetime", new Date().getTime());
        TaskHandlerUpdate.getTaskHandler().updateTaskDataToDB(MyApplication.getInstance().getApplicationContext(), cv, taskId);
    }

    /**
     * Queues the completed task for sync after moving the order's temp updates to the sync DB, so
     * order changes are queued before the task update.
     */
    private void sendTaskDataToServer(String curLocation) {
        //retrieve scan
        TaskHandlerUpdate dbHandler = new TaskHandlerUpdate();
        String tagScanDataToSend = dbHandler.getTagsScan(MyApplication.getInstance().getApplicationContext(), task);
        String[] scanArray;
        String uniqueId = null;
        if (tagScanDataToSend != null) {
            // The scan string is split on "/" and its first part is used as the unique ID. With no
            // scan data the ID stays null, which picks the plain completion event.
            scanArray = tagScanDataToSend.split("/");
            uniqueId = scanArray[0];
        }
        if (uniqueId != null) {
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskCompleteCash_With_Tag", null);
        } else {
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskCompleteCash_Complete", null);
        }
        //Saving Order details and then sending to sync DB
        new OrderHandler(MyApplication.getInstance().getApplicationContext()).sendOrderDataFromTempToSyncDb(task.getTaskId());
        // True when the near-by delivery preference holds an entry for this customer ID; passed to
        // the sync request.
        boolean check = NearByDeliveryPreference.getInstance(getContext()).getNearByDelivery(task.getCustId()) != null;
        TaskHandlerUpdate dbHandCur = TaskHandlerUpdate.getTaskHandler();
        // Queues the task update with status 4, the path constant, the current location, the tag
        // ID (or null) and the near-by flag.
        dbHandCur.addTaskUpdReqToSyncDB(MyApplication.getInstance().getApplicationContext(), TASK_PATH, 4, task.getTaskId(), curLocation, uniqueId, check);
    }

    /**
     * Sets the paid state and the cash row from cashActSts, then sets every checklist row from the
     * host's runtime actions, the task type and screen availability. Later steps can hide rows
     * that earlier steps filled in.
     */
    private void checkAction() {
        if (!cashActSts.equalsIgnoreCase("")) {
            // Needs at least two parts; a non-empty value without "_" throws
            // ArrayIndexOutOfBoundsException. Example "1_1_5": actionType 1, cash status "1".
            String[] cashActSts = this.cashActSts.split("_");
            int actionType = Integer.parseInt(cashActSts[0]);
            String cashSts = cashActSts[1];
            // Status "2" means already collected: paid, done icon, "next" label.
            if (cashSts.equalsIgnoreCase("2")) {
                isPaid = true;
                hideCash(false);
                ivCashSts.setImageResource(R.drawable.ic_done_copy);
                tvBottomStart.setVisibility(View.GONE);
                tvBottom.setText(getString(R.string.next));
            } else if (cashSts.equalsIgnoreCase("1")) {
                // Action type 1 with status "1" leaves the task unpaid and shows "cash collection"
                // with the amount, so the first tap records payment. Other action types show the
                // amount but count as paid.
                if (actionType == 1) {
                    isPaid = false;
                    ivCashSts.setImageResource(R.drawable.ic_add1);
                    tvBottom.setText(getString(R.string.cash_collection));
                    // Amount label is the currency symbol, a space and the raw price, e.g. "$
                    // 12.50".
                    String str = task.getCurrencyUnit().getSymbol() + " " + task.getPriceActual();
                    tvBottomLeft.setText(str);
                    tvBottomLeft.setVisibility(View.VISIBLE);
                } else {
                    isPaid = true;
                    String str = task.getCurrencyUnit().getSymbol() + " " + task.getPriceActual();
                    tvBottomLeft.setText(str);
                    tvBottomLeft.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // No cash action: the cash row is hidden and the button goes straight to finishing.
            hideCash(true);
            isPaid = true;
        }

        // Index 0 holds the weight action and index 1 the picture action, each in the same
        // "type_status" form. An empty string hides that row.
        String[] runtimeAction = mListener.getActions();
        String weightAction = runtimeAction[0];

        if (!weightAction.equalsIgnoreCase("")) {
            String[] cashActSts = weightAction.split("_");
            String cashSts = cashActSts[1];
            // Only status "2" counts as complete; every other status shows the incomplete label
            // and add icon.
            if (cashSts.equalsIgnoreCase("2")) {
                tvWeightSts.setText(getString(R.string.sts_comp));
                ivWeightsSts.setImageResource(R.drawable.ic_done_copy);
            } else {
                tvWeightSts.setText(getString(R.string.sts_in_comp));
                ivWeightsSts.setImageResource(R.drawable.ic_add);
            }
        } else {
            tvWeight.setVisibility(View.GONE);
            ivWeightsSts.setVisibility(View.GONE);
            ivWeights.setVisibility(View.GONE);
            vwWght.setVisibility(View.GONE);
            tvWeightSts.setVisibility(View.GONE);
        }

        String picAction = runtimeAction[1];
        if (!picAction.equalsIgnoreCase("")) {
            String[] picActSts = picAction.split("_");
            String picSts = picActSts[1];
            if (picSts.equalsIgnoreCase("2")) {
                tvPicSts.setText(getString(R.string.sts_comp));
                ivPicSts.setImageResource(R.drawable.ic_done_copy);
            } else {
                tvPicSts.setText(getString(R.string.sts_in_comp));
                ivPicSts.setImageResource(R.drawable.ic_add);
            }
        } else {
            tvPic.setVisibility(View.GONE);
            ivPicSts.setVisibility(View.GONE);
            ivPic.setVisibility(View.GONE);
            vwPic.setVisibility(View.GONE);
            tvPicSts.setVisibility(View.GONE);
        }

        // The document section needs both the ID list and the document JSON. formDocumentArrayList
        // must run before addDocument, because getDocument searches the list it builds.
        if (task.getDocumentIDs() != null && !task.getDocumentIDs().isEmpty()
                && task.getOrderDocument() != null && !task.getOrderDocument().isEmpty()) {
            formDocumentArrayList();
            vwDoc.setVisibility(View.VISIBLE);
            mDocumentParentLayout.setVisibility(View.VISIBLE);
            addDocument();
        } else {
            vwDoc.setVisibility(View.GONE);
            mDocumentParentLayout.setVisibility(View.GONE);
        }

        // For type 2 tasks the tag row shows complete only when the RFID is non-null and
        // non-empty.
        if (task.getType() == 2) {
            if (task.getRfId() == null) {
                tvTagSts.setText(getString(R.string.sts_in_comp));
                ivTagSts.setImageResource(R.drawable.ic_add);
            } else if (task.getRfId().equalsIgnoreCase("")) {
                tvTagSts.setText(getString(R.string.sts_in_comp));
                ivTagSts.setImageResource(R.drawable.ic_add);
            } else {
                tvTagSts.setText(getString(R.string.sts_comp));
                ivTagSts.setImageResource(R.drawable.ic_done_copy);
            }
        }

        // For type 4 tasks the tag row is hidden without an RFID, otherwise its status follows the
        // swipe value. Weight and manifest rows are always hidden for this type.
        if (task.getType() == 4) {
            if (task.getRfId() == null || task.getRfId().equalsIgnoreCase("")) {
                tvTag.setVisibility(View.GONE);
                ivTagSts.setVisibility(View.GONE);
                ivTag.setVisibility(View.GONE);
                vwTag.setVisibility(View.GONE);
                tvTagSts.setVisibility(View.GONE);
            } else {
                if (task.getRfIdSwipe() == null || task.getRfIdSwipe().equalsIgnoreCase("")) {
                    tvTagSts.setText(getString(R.string.sts_in_comp));
                    ivTagSts.setImageResource(R.drawable.ic_add);
                } else {
                    tvTagSts.setText(getString(R.string.sts_comp));
                    ivTagSts.setImageResource(R.drawable.ic_done_copy);
                }
            }

            tvWeight.setVisibility(View.GONE);
            ivWeightsSts.setVisibility(View.GONE);
            ivWeights.setVisibility(View.GONE);
            vwWght.setVisibility(View.GONE);
            tvWeightSts.setVisibility(View.GONE);


            tvMfstSts.setVisibility(View.GONE);
            ivMfstSts.setVisibility(View.GONE);
            vwMnfst.setVisibility(View.GONE);
            ivMfnst.setVisibility(View.GONE);
            tvMfnst.setVisibility(View.GONE);
        }

        // Rows are hidden for screens the host says are unavailable: 15 weight, 16 manifest, 18
        // tag, 19 picture, 20 signature. This runs after the status checks, so it overrides them.
        if (!mListener.isScreenAvailable(15)) {
            tvWeight.setVisibility(View.GONE);
            ivWeightsSts.setVisibility(View.GONE);
            ivWeights.setVisibility(View.GONE);
            vwWght.setVisibility(View.GONE);
            tvWeightSts.setVisibility(View.GONE);
        }
        if (!mListener.isScreenAvailable(16)) {
            tvMfstSts.setVisibility(View.GONE);
            ivMfstSts.setVisibility(View.GONE);
            vwMnfst.setVisibility(View.GONE);
            ivMfnst.setVisibility(View.GONE);
            tvMfnst.setVisibility(View.GONE);
        }
        if (!mListener.isScreenAvailable(18)) {
            tvTag.setVisibility(View.GONE);
            ivTagSts.setVisibility(View.GONE);
            ivTag.setVisibility(View.GONE);
            vwTag.setVisibility(View.GONE);
            tvTagSts.setVisibility(View.GONE);
        }
        if (!mListener.isScreenAvailable(19)) {
            tvPic.setVisibility(View.GONE);
            ivPicSts.setVisibility(View.GONE);
            ivPic.setVisibility(View.GONE);
            vwPic.setVisibility(View.GONE);
            tvPicSts.setVisibility(View.GONE);
        }
        if (!mListener.isScreenAvailable(20)) {
            tvSig.setVisibility(View.GONE);
            tvSigSts.setVisibility(View.GONE);
            ivSigSts.setVisibility(View.GONE);
            vwSig.setVisibility(View.GONE);
            ivSig.setVisibility(View.GONE);
        }
        // Near-by delivery row is only made visible for type 4 tasks with a non-empty name;
        // otherwise it keeps its layout visibility.
        if (task.getType() == 4) {
            if (task.getNearByDeliveryName() != null && !task.getNearByDeliveryName().equalsIgnoreCase("")) {
                tvNearByDelivery.setVisibility(View.VISIBLE);
                tvNearByDelivery.setText(getString(R.string.order_deliver_to).toUpperCase());
                tvNearByDeliverySts.setVisibility(View.VISIBLE);
                // Shown as name followed by the phone number in parentheses, e.g. "Shop (555 )".
                tvNearByDeliverySts.setText(task.getNearByDeliveryName() + " (" + task.getNearByDeliveryPhno() + " )");
                ivNearByDeliverySts.setVisibility(View.VISIBLE);
                ivNearByDelivery.setVisibility(View.VISIBLE);
                vwEnd.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requires three underscore parts; the middle one is replaced with "2". The rewritten string
     * is kept in the field and sent to the host.
     */
    private void updateActionStsToActivity() {
        if (!cashActSts.equalsIgnoreCase("")) {
            String[] cashActSts = this.cashActSts.split("_");
            this.cashActSts = cashActSts[0] + "_2_" + cashActSts[2];
            mListener.OnActionStatus(this.cashActSts);
        }
    }

    private void hideCash(boolean isHide) {
        // Only true hides the cash label, icons, divider and amount; false changes nothing.
        if (isHide) {
            tvCash.setVisibility(View.GONE);
            ivCashSts.setVisibility(View.GONE);
            ivCash.setVisibility(View.GONE);
            vwCash.setVisibility(View.GONE);
            tvCash.setVisibility(View.GONE);
            tvCashValue.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the screen content with a completion popup, then after 1000 ms sets result code 3
     * with taskFinish and taskId extras and finishes the activity.
     */
    private void shopTaskCnfPopup() {
        actionReltvLayout.setVisibility(View.GONE);
        cashFrmLyout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ic_task_comp_popup));
        // Hiding the action area and bottom bar keeps the button from being tapped again while the
        // popup is up.
        rvTaskBottom.setVisibility(View.GONE);
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.popup_task_comp_list, false)
                .build();
        ImageView ivStatus = (ImageView) dialog.getCustomView().findViewById(R.id.iv_scan);
        TextView tvStatus = (TextView) dialog.getCustomView().findViewById(R.id.tv_scan);
        tvStatus.setVisibility(View.GONE);
        RelativeLayout rlBottomLayout = (RelativeLayout) dialog.getCustomView().findViewById(R.id.rv_bottom);
        rlBottomLayout.setVisibility(View.GONE);
        View stsBottomDevider = dialog.getCustomView().findViewById(R.id.view_devider);
        stsBottomDevider.setVisibility(View.GONE);
        ivStatus.setImageDrawable(null);
        ivStatus.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_complete));
        //set status
        TextView tvCmpSts = (TextView) dialog.getCustomView().findViewById(R.id.tv_status);
        tvCmpSts.setVisibility(View.VISIBLE);
        tvCmpSts.setTypeface(FontUtil.getInstance().getFont(0));
        // Type 2 tasks show pickup complete; every other type shows delivery complete.
        if (task.getType() == 2) {
            tvCmpSts.setText(getString(R.string.pickup_comp));
        } else {
            tvCmpSts.setText(getString(R.string.delivery_comp));
        }
        dialog.show();
        Handler handler = new Handler();
        // The callback may run after the fragment is detached, so it falls back to the
        // application's current activity when getActivity() is null.
        handler.postDelayed(() -> {
            Intent intentSucsessData = new Intent();
            intentSucsessData.putExtra("taskFinish", true);
            intentSucsessData.putExtra("taskId", task.getTaskId());
            if (getActivity() == null) {
                MyApplication.getInstance().getCurrActivity().setResult(3, intentSucsessData);
                MyApplication.getInstance().getCurrActivity().finish();
            } else {
                getActivity().setResult(3, intentSucsessData);
                getActivity().finish();
            }
            dialog.dismiss();
        }, 1000);
    }

    /**
     * Adds one row per ID in the task's comma-separated document IDs that has a matching parsed
     * document. If none match, the section is hidden. Any exception is logged and stops adding
     * further rows.
     */
    private void addDocument() {
        int j = 0;
        try {
            if (task.getDocumentIDs() != null && !task.getDocumentIDs().isEmpty()) {
                String[] docIds = getDocumentArray(task.getDocumentIDs());
                for (int i = 0; i < docIds.length; i++) {
                    // documentMap is the task's own copy keyed by ID and may be null. documentItem
                    // comes from the order JSON; IDs without one are skipped.
                    Document documentMap = task.getDocumentMap().get(docIds[i]);
                    Document documentItem = getDocument(docIds[i]);
                    if (documentItem == null) {
                        continue;
                    }
                    j++;
                    String templateName = documentItem.getDocumentTemplate().templateName.name;
                    String consolidatedParticular = null;
                    // The consolidated value is the first flagged particular in map iteration
                    // order whose lookup is non-null. It is taken from the task's copy when that
                    // has a particulars map, else from the order document.
                    for (Map.Entry<String, Document.DocumentTemplateParticulars> entry : documentItem.getDocumentTemplate().templateParticularsMap.entrySet()) {
                        String key = entry.getKey();
                        if (entry.getValue().particularCosolidatedView) {
                            if (documentMap != null && documentMap.getDocumentParticularsMap() != null) {
                                if (consolidatedParticular == null) {
                                    consolidatedParticular = documentMap.getDocumentParticularsMap().get(key);
                                }
                            } else if (consolidatedParticular == null) {
                                consolidatedParticular = documentItem.getDocumentParticularsMap().get(key);
                            }
                        }
                    }
                    boolean isLinear = true;
                    // The divider is left off only after the last ID in the list, even if later
                    // IDs were skipped, so a trailing divider can remain.
                    if (i == (docIds.length - 1)) {
                        isLinear = false;
                    }
                    // Completion is judged from the task's copy when present, otherwise from the
                    // order document.
                    boolean isValidate = documentMap != null ? isValidate(documentMap) : isValidate(documentItem);
                    formDocumentLayout(templateName, consolidatedParticular, isValidate, isLinear);
                }
                if (j == 0) {
                    vwDoc.setVisibility(View.GONE);
                    mDocumentParentLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    private String[] getDocumentArray(String documentID) {
        return documentID.split(",");
    }

    /**
     * Returns false for null, for an empty particulars map (0 empty values out of size 0), or when
     * every value is null or empty. One filled value is enough for true.
     */
    private boolean isValidate(Document orderDocument) {
        if (orderDocument == null) {
            return false;
        }
        int n = 0;
        for (Map.Entry<String, String> entry : orderDocument.getDocumentParticularsMap().entrySet()) {
            String value = entry.getValue();
            if (value == null || value.isEmpty()) {
                n++;
            }
        }
        if (n == orderDocument.getDocumentParticularsMap().size()) {
            return false;
        }
        return true;
    }

    /**
     * Inflates one document row into mDocumentLayout. Complete rows get font 0 and a done icon,
     * incomplete rows font 1 and an add icon. The consolidated text is hidden when null or empty.
     */
    private void formDocumentLayout(String documentName, String consolidatedValue, boolean isValidation, boolean isLinear) {
        View childView = getLayoutInflater().inflate(R.layout.document_report, null);
        TextView tvDoc = (TextView) childView.findViewById(R.id.tv_doc);
        TextView tvConsolidated = (TextView) childView.findViewById(R.id.tv_consolidated_view);
        ImageView ivSts = (ImageView) childView.findViewById(R.id.iv_doc_sts);
        tvDoc.setText(documentName.toUpperCase());
        if (isValidation) {
            tvDoc.setTypeface(FontUtil.getInstance().getFont(0));
            ivSts.setImageResource(R.drawable.ic_done_copy);
        } else {
            tvDoc.setTypeface(FontUtil.getInstance().getFont(1));
            ivSts.setImageResource(R.drawable.ic_add);
        }
        if (consolidatedValue != null && !consolidatedValue.isEmpty()) {
            tvConsolidated.setVisibility(View.VISIBLE);
            tvConsolidated.setText(consolidatedValue);
        } else {
            tvConsolidated.setVisibility(View.GONE);
        }
        mDocumentLayout.addView(childView);
        // A divider view is appended after the row when requested, to separate it from the next
        // document.
        if (isLinear) {
            View vw = getLayoutInflater().inflate(R.layout.document_divider_view, null);
            mDocumentLayout.addView(vw);
        }
    }

    /**
     * Always replaces the list. On a JSONException it is logged and the list keeps the items
     * parsed before the failure. Each array element is read into a Document with Gson.
     */
    private void formDocumentArrayList() {
        documentArrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(task.getOrderDocument());
            for (int i = 0; i < jsonArray.length(); i++) {
                Gson gson = new Gson();
                Document item = gson.fromJson(jsonArray.get(i).toString(), Document.class);
                documentArrayList.add(item);
            }
        } catch (JSONException e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Matching is by substring of the stored ID, so "12" also matches an item whose ID is "112".
     * The first match in list order is returned, or null when none match.
     */
    private Document getDocument(String docId) {
        for (Document item : documentArrayList) {
            if (item.getDocumentID() != null && item.getDocumentID().contains(docId)) {
                return item;
            }
        }
        return null;
    }
}
