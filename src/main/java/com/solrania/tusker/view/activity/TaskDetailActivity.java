/*
 * Shows one task handed in through the launching intent and walks the user through its completion
 * steps, each a fragment swapped into one container by screen number. populateTaskData reads the
 * task and its feature flags, and performAction turns the task's action JSON into per-action
 * status strings and registers each action with the shared ActionHandler; onCreate then drops
 * screens from the configured screen list according to which actions exist. Child fragments report
 * through OnChildFragmentInteraction, which records the latest FragmentHandler and moves to the
 * requested screen, while onBackPressed maps each screen number to a previous one, partly through
 * getBackScreen over the filtered list. A public static Handler receives results from background
 * work and the Bluetooth printer and passes them to whichever fragment is current. NFC foreground
 * dispatch is enabled in onResume and disabled in onPause, and tag intents reach the tag fragment
 * through onNewIntent.
 */
package com.solrania.tusker.view.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solrania.tusker.MyApplication;
import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.ActionHandler;
import com.solrania.tusker.controller.ConfigurationHandler;
import com.solrania.tusker.controller.DocumentDataHandler;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.controller.TaskHandlerUpdate;
import com.solrania.tusker.model.view.RouteConfirmation;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.nfc.NfcHandler;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.services.LocationService;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DisplayUtil;
import com.solrania.tusker.util.LocaleManager;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.view.OnChildFragmentInteraction;
import com.solrania.tusker.view.dialog.SetLocationDoneDialog;
import com.solrania.tusker.view.fragment.DocumentFragment;
import com.solrania.tusker.view.fragment.RouteOverrideConfirmationFragment;
import com.solrania.tusker.view.fragment.RouteOverrideTransportersFragment;
import com.solrania.tusker.view.fragment.SetLocationFragment;
import com.solrania.tusker.view.fragment.SignatureTaskFragment;
import com.solrania.tusker.view.fragment.TaskCompCashFragment;
import com.solrania.tusker.view.fragment.TaskCompManifestFragment;
import com.solrania.tusker.view.fragment.TaskCompTagFragment;
import com.solrania.tusker.view.fragment.TaskConsignmentFragment;
import com.solrania.tusker.view.fragment.TaskDetailFragment;
import com.solrania.tusker.view.fragment.TaskInvoiceFragment;
import com.solrania.tusker.view.fragment.TaskLabelFragment;
import com.solrania.tusker.view.fragment.TaskManifestFragment;
import com.solrania.tusker.view.fragment.TaskNearByDeliveryFragment;
import com.solrania.tusker.view.fragment.TaskPictureFragment;
import com.solrania.tusker.wshandler.ImageDownloaderTask;
import com.solrania.tusker.wshandler.S3Handler;
import com.ngx.BluetoothPrinter;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: Displays the details of the current task and hosts its step screens.
 */
public class TaskDetailActivity extends AppCompatActivity implements Serializable,
        AdapterView.OnItemClickListener, OnChildFragmentInteraction {


    // Variable Declarations
    private static final String TAG = "TaskDetail";

    /**
     * Key of the nested object in a type-20 action that holds the document ID list.
     */
    private static final String ACTION_META_KEY = "meta";
    /**
     * Key inside the meta object whose value is a comma-separated list of document IDs.
     */
    private static final String ACTION_DOCUMENT_IDS = "ids";

    /**
     * An action carrying this key gets the middle field "2" in its status string; one without it
     * gets "1".
     */
    private static final String ACTION_STS_KEY = "Status";
    /**
     * Matches the middle field "1" that performAction writes for actions without a Status key.
     */
    private static final String ACTION_PENDING_STS = "1";
    /**
     * Matches the middle field "2" that performAction writes for actions that have a Status key.
     */
    private static final String ACTION_COMP_STS = "2";
    /**
     * Request code checked in onActivityResult; a cancelled result with it finishes the screen.
     */
    private static final int REQUEST_LOCATION = 199;
    /**
     * Public and static so code outside this activity can post to it; each onCreate overwrites it,
     * and onDestroy nulls it only if it still holds this instance's handler.
     */
    public static Handler handler = null;
    /**
     * Task read from the intent extra "taskDetail"; the detail screen, the back-navigation checks
     * and the database update all read it.
     */
    private Task taskDetailView = null;
    /**
     * Shared ActionHandler instance; reset in initObj and again in performAction before the task's
     * actions are registered.
     */
    private ActionHandler actionHandler = null;
    /**
     * Status strings in the form priority_status_type, e.g. "2_1_3" for a weight action of
     * priority 2 without a Status key; an empty string means the task has no such action, which
     * onCreate uses to drop screens.
     */
    private String isWeight = "", isShipperSig = "", isImage = "", isPrice = "", isRecSig = "", isTag = "", isBarcode = "";
    /**
     * Stays null unless a type-20 action carries a non-empty ids list; moveFragment uses its
     * length to position the document and signature screens.
     */
    private String[] documentIDs = null;
    // Instances
    private FragmentHandler fragmentHandler;
    /**
     * Static, so the printer outlives this activity; it is taken from MyApplication in
     * initBTPrinter.
     */
    private static BluetoothPrinter mBtp = null;
    /**
     * Filled by handler message 4 and appended to the "connected" label.
     */
    private String mConnectedDeviceName;
    /**
     * Null on devices without NFC, which makes every NFC method here do nothing.
     */
    private NfcAdapter mAdapter;
    /**
     * Built once in initNfc and reused each time foreground dispatch is enabled.
     */
    private PendingIntent mPendingIntent;
    private NdefMessage mNdefPushMessage;

    /**
     * Ordered screen numbers from the task feature configuration; getNextScreen and getBackScreen
     * navigate by neighbouring positions in it, so its order defines the step order.
     */
    private List screenList = null;

    /**
     * Passed to SetLocationFragment; true only when the request to open screen 31 carried
     * back-screen data.
     */
    private boolean isSetLocWithoutTaskCompletion = false;

    /**
     * The handler this instance created, so that onDestroy clears only its own.
     */
    private Handler ownHandler = null;

    /**
     * Order matters: initObj must run before displayTaskDetail because performAction uses
     * actionHandler, and the screen-list filtering must run after it because it reads the status
     * strings that performAction fills.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taskdetail);

        // CommonUtil is given the application context here, before displayImage or any fragment
        // calls into it.
        CommonUtil.getInstance().setContext(getApplicationContext());

        //start location service in order to get current location of user
        getApplicationContext().startService(new Intent(getApplicationContext(), LocationService.class));

        // initialize objects
        initObj();
        // Only prepares the adapter and intents; dispatch itself starts in onResume.
        initNfc();

        //initialize handlers to receive data from background services
        initHandlers();
        // Keeps this instance's handler so onDestroy can tell whether the static field was since
        // replaced by another instance.
        ownHandler = handler;

        //display detail
        displayTaskDetail();

        // Bluetooth printer setting
        boolean isBTEnabled = ConfigPreference.getInstance().getBoolValue(getApplicationContext(), "bt_printer_active");

        // On recreation the FragmentManager restores the current fragment itself, so the detail
        // screen and the printer are set up only on first creation.
        if (savedInstanceState == null) {
            moveFragment(taskDetailView, 3);
            // An empty JSON array "[]" has length 2, so the printer starts only when the action
            // text holds more than an empty array.
            if (taskDetailView.getActs() != null && taskDetailView.getActs().length() > 2
                    && isBTEnabled) {
                initBTPrinter();
            }
        }

        // Reapplies the stored language to the application context on every creation.
        LocaleManager.setLocale(getApplicationContext(), LocaleManager.getLanguage(getApplicationContext()));


        FireBaseAnalyticsUtil.getInstance().logCurrScreen(getClass().getName());

        //remove feature from screen list
        screenList = new ConfigurationHandler(getApplicationContext()).getTaskFeatures();
        // Without a tag action both tag screens, 17 and 18, are removed.
        if (isTag.isEmpty()) {
            removeScreenFromList(17);
            removeScreenFromList(18);
        }
        // && binds tighter than ||, so screen 20 (signature) goes for a type-2 task without a
        // shipper-signature action or a type-4 task without a receiver-signature action.
        if (taskDetailView.getType() == 2 && isShipperSig.isEmpty()
                || taskDetailView.getType() == 4 && isRecSig.isEmpty()) {
            removeScreenFromList(20);
        }

        // Exactly one of the two manifest screens stays: 21 when a barcode action exists,
        // otherwise 16.
        if (isBarcode.isEmpty()) {
            removeScreenFromList(21);
        } else {
            removeScreenFromList(16);
        }

    }

    /**
     * Registers this activity with MyApplication as the current one before NFC dispatch starts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().setCurrActivity(this);
        enableNfc();
    }

    /**
     * Foreground dispatch may only be active while the activity is in the foreground, so it is
     * switched off here and back on in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        disableNfc();
    }

    /**
     * Clearing pending messages stops queued results from reaching fragments of a destroyed
     * screen; the static field is left alone if a newer instance already replaced it.
     */
    @Override
    protected void onDestroy() {
        if (ownHandler != null) {
            ownHandler.removeCallbacksAndMessages(null);
            if (handler == ownHandler) {
                handler = null;
            }
        }
        super.onDestroy();
    }

    /**
     * The NFC PendingIntent uses FLAG_ACTIVITY_SINGLE_TOP, so tag scans arrive here on the running
     * instance; they are ignored unless the tag screen is showing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (fragmentHandler != null && fragmentHandler.getCurrFragment() instanceof TaskCompTagFragment) {
            ((TaskCompTagFragment) fragmentHandler.getCurrFragment()).resolveIntent(intent);
        }
    }


    /**
     * Wraps populateTaskData so that nothing thrown there stops onCreate.
     */
    private void displayTaskDetail() {
        try {
            populateTaskData();
        } catch (Exception e) {
            Logger.getInstance().error("TaskDetail",e);
        }
    }

    /**
     * Any exception, including a missing task extra, is logged and leaves the remaining fields
     * unset.
     */
    private void populateTaskData() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                taskDetailView = intent.getParcelableExtra("taskDetail");

                // Each flag is read through a fresh ConfigurationHandler built on the application
                // context.
                taskDetailView.setPriceEnable(new ConfigurationHandler(getApplicationContext())
                        .isFeatureEnable("prc"));
                taskDetailView.setCategoryView(new ConfigurationHandler(getApplicationContext()).getCategory(
                        "consg_cat", taskDetailView.getCat()));
                taskDetailView.setCurrencyUnit(new ConfigurationHandler(getApplicationContext()).getUnit(
                        "units", "currency"));
                taskDetailView.setWeightUnit(new ConfigurationHandler(getApplicationContext()).getUnit(
                        "units", "weight"));
                taskDetailView.setPkgLrgVisible(new ConfigurationHandler(getApplicationContext())
                        .isFeatureEnable("pkg.lg"));
                taskDetailView.setWeightConstrantEnable(new ConfigurationHandler(getApplicationContext())
                        .isFeatureEnable("wght"));

                taskDetailView.setP2PEnable(new ConfigurationHandler(getApplicationContext())
                        .isFeatureEnable("p2p"));

                String isPriceOnlineStr = new ConfigurationHandler(getApplicationContext())
                        .getConfigValue("pricing_m_online");

                // A missing config value leaves the task's default; parseBoolean turns any text
                // other than "true" (any case) into false.
                if (isPriceOnlineStr != null) {
                    taskDetailView.setPriceOnline(Boolean.parseBoolean(isPriceOnlineStr));
                }
            }

            // the intent may carry no task
            if (taskDetailView != null) {
                //perform action
                performAction(taskDetailView.getActs());
            }
        } catch (Exception e) {
            Logger.getInstance().error("TaskDetail",e);
        }
    }

    /**
     * Each element is an object with "pri" and "typ"; missing ones read as 0 through optInt. Every
     * element, matched or not, is registered with actionHandler under its priority.
     */
    private void performAction(String actions) {
        try {
            // Null or text of one character or less is treated as no actions, so actionHandler
            // keeps its previous contents.
            if (actions != null && actions.length() > 1) {
                actionHandler.resetActHandler();
                JSONArray jsonArray = new JSONArray(actions);
                int arrLen = jsonArray.length();
                for (int i = 0; i < arrLen; i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    int priority = jsonObject.optInt("pri");
                    int actType = jsonObject.optInt("typ");
                    switch (actType) {
                        case 3:
                            if (jsonObject.has(ACTION_STS_KEY)) {
                                // Example: {"pri":2,"typ":3,"Status":...} gives "2_2_3"; without
                                // Status it gives "2_1_3". A later action of the same type
                                // overwrites the earlier string.
                                isWeight = priority + "_2_" + actType;
                            } else {
                                isWeight = priority + "_1_" + actType;
                            }
                            break;
                        case 5:
                            if (!jsonObject.has(ACTION_STS_KEY)) {
                                isImage = priority + "_1_" + actType;
                            } else {
                                isImage = priority + "_2_" + actType;
                            }
                            break;
                        case 1:
                            if (jsonObject.has(ACTION_STS_KEY)) {
                                isShipperSig = priority + "_2_" + actType;
                            } else {
                                isShipperSig = priority + "_1_" + actType;
                            }
                            break;
                        case 2:
                            if (jsonObject.has(ACTION_STS_KEY)) {
                                isRecSig = priority + "_2_" + actType;
                            } else {
                                isRecSig = priority + "_1_" + actType;
                            }
                            break;
                        case 4:
                            if (!jsonObject.has(ACTION_STS_KEY)) {
                                isPrice = priority + "_1_" + actType;
                            } else {
                                isPrice = priority + "_2_" + actType;
                            }
                            break;
                        case 17:
                            if (jsonObject.has(ACTION_STS_KEY)) {
                                isTag = priority + "_2_" + actType;
                            } else {
                                isTag = priority + "_1_" + actType;
                            }
                            break;

                        // A type-20 action stores its document IDs rather than a status string, so
                        // documentIDs stays null unless one is present.
                        case 20:
                            if (jsonObject.has(ACTION_META_KEY)) {

                                JSONObject metaKeyJSONObject = jsonObject.getJSONObject(ACTION_META_KEY);
                                // getString throws if "ids" is missing; the exception ends the
                                // loop, so later actions are not registered.
                                String docIds = metaKeyJSONObject.getString(ACTION_DOCUMENT_IDS);

                                // An empty ids value leaves documentIDs unchanged, so moveFragment
                                // treats the task as having no documents.
                                if (!docIds.isEmpty()) {
                                    taskDetailView.setDocumentIDs(docIds);
                                    documentIDs = getDocumentArray(docIds);
                                }
                            }
                            break;

                        case 22:
                            if (jsonObject.has(ACTION_STS_KEY)) {
                                isBarcode = priority + "_2_" + actType;
                            } else {
                                isBarcode = priority + "_1_" + actType;
                            }
                            break;

                    }
                    // Registered after the switch, so every element reaches actionHandler whatever
                    // its type.
                    actionHandler.add(priority, jsonObject);
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error("TaskDetail",e);
        }
    }

    /**
     * "a,b,c" gives three IDs; spaces are kept, so "a, b" yields " b", and trailing empty entries
     * from "a,b," are dropped by split.
     */
    private String[] getDocumentArray(String docIds) {
        return docIds.split(",");
    }

    /**
     * The no-argument Handler binds to the looper of the thread running onCreate, so messages are
     * handled on the UI thread; each case acts only if the matching fragment is current, otherwise
     * the message is dropped.
     */
    private void initHandlers() {

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Image-ready message: the picture screen redisplays the task's consignment
                    // image, the detail screen gets the imgType, and the document screen gets the
                    // image name.
                    case 2:
                        if (fragmentHandler != null && fragmentHandler.getCurrFragment() instanceof TaskPictureFragment) {
                            TaskPictureFragment fragment = (TaskPictureFragment) fragmentHandler.getCurrFragment();
                            fragment.displayImage(taskDetailView.getConsgImage());
                        } else if (fragmentHandler != null && fragmentHandler.getCurrFragment() instanceof TaskDetailFragment) {
                            int imgType = msg.getData().getInt("imgType");
                            TaskDetailFragment fragment = (TaskDetailFragment) fragmentHandler.getCurrFragment();
                            fragment.displayImage(imgType);
                        } else if (fragmentHandler != null && fragmentHandler.getCurrFragment() instanceof DocumentFragment) {
                            Bundle msgData = msg.getData();
                            String imgName = msgData.getString("imgName");
                            DocumentFragment fragment = (DocumentFragment) fragmentHandler.getCurrFragment();
                            fragment.displayImageURI(imgName);
                        }
                        break;
                    case 5:
                        if (fragmentHandler != null) {
                            if (fragmentHandler.getCurrFragment() instanceof TaskDetailFragment) {

                            }
                        }
                        break;
                    // Delivers a consignment image name string to the detail screen.
                    case 111:
                        if (fragmentHandler != null && fragmentHandler.getCurrFragment() instanceof TaskDetailFragment) {
                            String imgName = msg.getData().getString("consigImgsName");
                            TaskDetailFragment fragment = (TaskDetailFragment) fragmentHandler.getCurrFragment();
                            fragment.processConsigImgsName(imgName);
                        }
                        break;
                    // Shows the set-location confirmation dialog, but only while the detail screen
                    // is current.
                    case 11:
                        if (fragmentHandler != null && fragmentHandler.getCurrFragment() instanceof TaskDetailFragment) {
                            displaySetLocationDonePopup();
                        }
                        break;
                    // Printer device name, kept both here and in MyApplication.
                    case 4:
                        mConnectedDeviceName = msg.getData().getString("device_name");
                        MyApplication.getInstance().setBTDeviceName(mConnectedDeviceName);
                        break;
                    // Printer connection state in arg1, turned into status text by
                    // updateBluetoothPrinterState.
                    case 1:
                        updateBluetoothPrinterState(msg.arg1);
                        break;
                    // Raw price data for the consignment screen to parse.
                    case 16:

                        Log.e(TAG, "read price edit");
                        String buffer = msg.getData().getString("data");
                        if (fragmentHandler != null && fragmentHandler.getCurrFragment() instanceof TaskConsignmentFragment) {
                            TaskConsignmentFragment fragment = (TaskConsignmentFragment) fragmentHandler.getCurrFragment();
                            fragment.parsePrice(buffer);
                        }

                        break;
                    // Nearby route IDs and a success flag for the transporter list screen.
                    case 32:
                        if (fragmentHandler != null) {
                            if (fragmentHandler.getCurrFragment() instanceof RouteOverrideTransportersFragment) {
                                Bundle bundle = msg.getData();
                                String nearbyRouteIds = bundle.getString("nearbyRoute");
                                boolean isSuccess = bundle.getBoolean("isSuccess");
                                RouteOverrideTransportersFragment fragment = (RouteOverrideTransportersFragment) fragmentHandler.getCurrFragment();
                                fragment.showDepotOrTransporters(nearbyRouteIds, isSuccess);
                            }
                        }

                        break;
                    case 33:
                        if (fragmentHandler != null && fragmentHandler.getCurrFragment() instanceof RouteOverrideConfirmationFragment) {
                            Bundle msgData = msg.getData();
                            String orderExecErrCode = msgData.getString("code");
                            // Without a "message" entry, the localized poor-connection retry text
                            // is shown.
                            String messageStr = msgData.getString("message", getString(R.string.internet_connection_poor_retry_again));
                            // Only a reply with no error code and no failure flag counts as success.
                            boolean onSuccess = TextUtils.isEmpty(orderExecErrCode) && msgData.getBoolean("isSuccess", true);

                            RouteOverrideConfirmationFragment fragment = (RouteOverrideConfirmationFragment) fragmentHandler.getCurrFragment();
                            fragment.updateStatus(onSuccess, messageStr, orderExecErrCode);
                        }
                }
            }
        };
    }


    /**
     * Every result is forwarded to the printer first, whatever its request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mBtp != null) {
            mBtp.onActivityResult(requestCode, resultCode, this);
        }
        if (requestCode == REQUEST_LOCATION) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Toast.makeText(getApplicationContext(), getString(R.string.loc_enable_by_user), Toast.LENGTH_LONG).show();
                    break;
                // Declining the location prompt closes this screen and then calls DisplayUtil
                // quit.
                case Activity.RESULT_CANCELED:
                    Toast.makeText(getApplicationContext(), getString(R.string.loc_not_enable), Toast.LENGTH_LONG).show();
                    finish();
                    DisplayUtil.getInstance().quit();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Clears the shared handler so actions from a previously shown task do not carry over.
     */
    private void initObj() {
        actionHandler = ActionHandler.getInstance();
        actionHandler.resetActHandler();
    }

    /**
     * A null task is ignored so taskDetailView keeps its current value.
     */
    void updateTaskDetails(Task task) {
        if (task != null) {
            taskDetailView = task;
        }
    }

    /**
     * No back stack is kept (moveFragment replaces without addToBackStack), so this switch alone
     * decides back navigation; without a FragmentHandler, or on a screen number not listed, back
     * does nothing.
     */
    @Override
    public void onBackPressed() {
        try {
            if (fragmentHandler != null) {
                switch (fragmentHandler.getScrNo()) {
                    case 17:
                        int backScreen = getBackScreen(17);
                        moveFragment(fragmentHandler.getData(), backScreen);
                        break;
                    case 20:
                        backScreen = getBackScreen(20);
                        moveFragment(fragmentHandler.getData(), backScreen);
                        break;
                    case 21:
                        backScreen = getBackScreen(21);
                        moveFragment(fragmentHandler.getData(), backScreen);
                        break;
                    // The detail screen is the first step: the current task goes back to the
                    // caller with result code 3 and taskFinish false.
                    case 3:
                        Intent intent = new Intent();
                        intent.putExtra("taskFinish", false);
                        intent.putExtra("task", taskDetailView);
                        setResult(3, intent);
                        finish();
                        break;
                    // The invoice screen returns to whichever screen opened it, the detail screen
                    // (3) or the consignment screen (15).
                    case 25:
                        if (fragmentHandler.getBackScrNo() == 3) {
                            moveFragment(fragmentHandler.getData(), 3);
                        } else {
                            moveFragment(fragmentHandler.getData(), 15);
                        }
                        break;
                    case 22:
                        backScreen = getBackScreen(22);
                        moveFragment(fragmentHandler.getData(), backScreen);
                        break;
                    case 16:
                        // With a barcode on the task, back from 16 goes to screen 21 instead of
                        // the list neighbour.
                        if (taskDetailView.getBarcodeNumber() != null
                                && !taskDetailView.getBarcodeNumber().equalsIgnoreCase(""))
                            backScreen = 21;
                        else
                            backScreen = getBackScreen(16);
                        moveFragment(fragmentHandler.getData(), backScreen);
                        break;
                    case 15:
                        backScreen = getBackScreen(15);
                        moveFragment(fragmentHandler.getData(), backScreen);
                        break;
                    case 18:
                        // Only type-2 tasks step back through the list; other types return to the
                        // detail screen.
                        if (taskDetailView.getType() == 2) {
                            backScreen = getBackScreen(18);
                            moveFragment(fragmentHandler.getData(), backScreen);
                        } else {
                            moveFragment(fragmentHandler.getData(), 3);
                        }
                        break;
                    case 19:
                        // For type-4 tasks a non-empty RFID selects the list neighbour, and
                        // without one back goes to the detail screen; other types always use the
                        // list.
                        if (taskDetailView.getType() == 4) {
                            if (taskDetailView.getRfId() != null
                                    && !taskDetailView.getRfId().equalsIgnoreCase("")) {
                                backScreen = getBackScreen(19);
                                moveFragment(fragmentHandler.getData(), backScreen);
                            } else {
                                moveFragment(fragmentHandler.getData(), 3);
                            }
                        } else {
                            backScreen = getBackScreen(19);
                            moveFragment(fragmentHandler.getData(), backScreen);
                        }
                        break;
                    // Documents are shown from the last position down. Example with three IDs:
                    // signature back opens position 2, then back goes 2 to 1 to 0, and back at 0
                    // (or at -1, no documents) goes to the picture screen 19.
                    case 35:
                        if (fragmentHandler.getData() instanceof DocumentDataHandler) {
                            DocumentDataHandler dataHandler = (DocumentDataHandler) fragmentHandler.getData();

                            if (dataHandler.getDocumentData().getDocumentPosition() == 0 ||
                                    dataHandler.getDocumentData().getDocumentPosition() == -1) {
                                moveFragment(dataHandler.getData(), 19);
                            } else {
                                // The position is decremented in place on the same
                                // DocumentDataHandler before it is shown again.
                                dataHandler.getDocumentData().setDocumentPosition(
                                        dataHandler.getDocumentData().getDocumentPosition() - 1);
                                moveFragment(dataHandler, 35);
                            }
                        } else {
                            moveFragment(fragmentHandler.getData(), 19);
                        }
                        break;

                    // Like the invoice screen, the nearby-delivery screen returns to its opener, 3
                    // or 22.
                    case 32:
                        if (fragmentHandler.getBackScrNo() == 3) {
                            moveFragment(fragmentHandler.getData(), 3);
                        } else {
                            moveFragment(fragmentHandler.getData(), 22);
                        }
                        break;

                    case 33:
                        moveFragment(fragmentHandler.getData(), 34);
                        break;

                    // This screen may hold a plain Task or a RouteConfirmation; either way the
                    // task goes back to the detail screen.
                    case 34:
                        Object data = fragmentHandler.getData();
                        if (data instanceof Task) {
                            moveFragment(data, 3);
                        } else {
                            RouteConfirmation confirmation = (RouteConfirmation) data;
                            moveFragment(confirmation.task, 3);
                        }
                        break;

                    // Leaving set-location resets the flag so the next visit starts without it.
                    case 31:
                        isSetLocWithoutTaskCompletion = false;
                        moveFragment(fragmentHandler.getData(), 3);
                        break;
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error("TaskDetail",e);
        }
    }

    /**
     * The FragmentHandler is stored before anything else because the message handler, back
     * navigation and moveFragment all read the current fragment and back-screen data from it.
     */
    @Override
    public void OnChildFragmentInteraction(FragmentHandler fragmentHandler) {
        try {
            this.fragmentHandler = fragmentHandler;

            // Nothing moves unless the child asked for it; screen numbers not listed are recorded
            // but cause no move.
            if (fragmentHandler.isNextFragmentMove()) {
                switch (fragmentHandler.getScrNo()) {
                    case 17:
                        moveFragment(fragmentHandler.getData(), fragmentHandler.getScrNo());
                        break;
                    case 20:
                        moveFragment(fragmentHandler.getData(), fragmentHandler.getScrNo());
                        break;
                    case 19:
                        moveFragment(fragmentHandler.getData(), fragmentHandler.getScrNo());
                        break;
                    case 21:
                        moveFragment(fragmentHandler.getData(), fragmentHandler.getScrNo());
                        break;
                    case 3:
                        moveFragment(fragmentHandler.getData(), fragmentHandler.getScrNo());
                        break;
                    case 25:
                        moveFragment(fragmentHandler.getData(), fragmentHandler.getScrNo());
                        break;
                    case 22:
                        moveFragment(fragmentHandler.getData(), fragmentHandler.getScrNo());
                        break;
                    case 16:
                        moveFragment(fragmentHandler.getData(), fragmentHandler.getScrNo());
                        break;
                    case 18:
                        moveFragment(fragmentHandler.getData(), fragmentHandler.getScrNo());
                        break;
                    case 15:
                        moveFragment(fragmentHandler.getData(), fragmentHandler.getScrNo());
                        break;
                    case 35:
                        moveFragment(fragmentHandler.getData(), fragmentHandler.getScrNo());
                        break;

                    case 32:
                        moveFragment(fragmentHandler.getData(), fragmentHandler.getScrNo());
                        break;

                    case 33:
                        moveFragment(fragmentHandler.getData(), fragmentHandler.getScrNo());
                        break;

                    case 34:
                        moveFragment(fragmentHandler.getData(), fragmentHandler.getScrNo());
                        break;

                    // The flag read by moveFragment case 31 is set from whether the child supplied
                    // back-screen data.
                    case 31:
                        if (fragmentHandler.getBackScrData() == null) {
                            isSetLocWithoutTaskCompletion = false;
                        } else {
                            isSetLocWithoutTaskCompletion = true;
                        }
                        moveFragment(fragmentHandler.getData(), fragmentHandler.getScrNo());
                        break;
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error("TaskDetail",e);
        }
    }

    /**
     * Parses the type from the third "_" field and stores the string in the matching field, e.g.
     * "3_2_5" gives type 5 and updates isImage; types not listed are ignored, and a malformed
     * string is logged with no field changed.
     */
    @Override
    public void OnActionStatus(String sts) {
        try {
            int actType = Integer.parseInt(sts.split("_")[2]);
            switch (actType) {
                case 3:
                    isWeight = sts;
                    break;
                case 5:
                    isImage = sts;
                    break;
                case 4:
                    isPrice = sts;
                    break;
                case 1:
                    isShipperSig = sts;
                    break;
                case 2:
                    isRecSig = sts;
                    break;
                case 17:
                    isTag = sts;
                    break;
                case 22:
                    isBarcode = sts;
                    break;
            }
        } catch (Exception e) {
            Logger.getInstance().error("TaskDetail",e);
        }
    }

    /**
     * Always three entries in fixed order: weight, image, price.
     */
    @Override
    public String[] getActions() {
        return new String[]{isWeight, isImage, isPrice};
    }

    /**
     * When checkActionStatus reports type 0, the handler's updated action JSON is written to the
     * task and to the database row of its task ID, so a reopened task sees the new statuses.
     */
    @Override
    public void updatedActionStatus() {
        try {
            if (actionHandler == null) {
                actionHandler = ActionHandler.getInstance();
            }

            Map<String, Object> stsMap = actionHandler.checkActionStatus(12, true, false);
            // The map value is unboxed, so a missing "type" throws and is logged without updating
            // anything.
            int nextAction = (int) stsMap.get("type");
            if (nextAction == 0) {
                String upAct = actionHandler.getUpdateAction();
                taskDetailView.setActs(upAct);
                String tid = taskDetailView.getTaskId();
                ContentValues contentValues = new ContentValues();
                contentValues.put("acts", upAct);
                TaskHandlerUpdate.getTaskHandler().updateTaskDataToDB(getApplicationContext(),
                        contentValues, tid);
            }
        } catch (Exception e) {
            Logger.getInstance().error("TaskDetail",e);
        }
    }


    /**
     * Builds the fragment for the screen number and replaces the container with it; callers pass
     * either a Task or a DocumentDataHandler, and some cases unwrap or wrap that.
     */
    private void moveFragment(Object data, int scrNo) {
        Fragment fragment = null;
        switch (scrNo) {
            case 3:
                fragment = TaskDetailFragment.newInstance((Task) data, isImage);
                break;
            case 19:
                fragment = TaskPictureFragment.newInstance((Task) data, isImage);
                break;
            // The manifest screen can be reached from the document and signature flow, which
            // passes a DocumentDataHandler, so the task is unwrapped first.
            case 21:
                if (data instanceof DocumentDataHandler) {
                    data = ((DocumentDataHandler) data).getData();
                }
                fragment = TaskManifestFragment.newInstance((Task) data, isBarcode);
                break;
            case 20:
                // A plain Task coming into the signature screen is wrapped with the position of
                // the last document, e.g. three IDs give position 2, or -1 when there are none;
                // that is where back from signature begins.
                int docIdPosition = -1;
                Task task;

                if (data instanceof DocumentDataHandler) {
                    task = (Task) ((DocumentDataHandler) data).getData();
                } else {
                    if (documentIDs != null) {
                        docIdPosition = documentIDs.length - 1;
                    }
                    task = (Task) data;
                    DocumentDataHandler dataHandler = new DocumentDataHandler();
                    dataHandler.setData(task);
                    dataHandler.getDocumentData().setDocumentPosition(docIdPosition);
                    data = dataHandler;
                }
                // Type-2 tasks get the shipper-signature status, all others the receiver one.
                if (task.getType() == 2) {
                    fragment = SignatureTaskFragment.newInstance((DocumentDataHandler) data, isShipperSig);
                } else {
                    fragment = SignatureTaskFragment.newInstance((DocumentDataHandler) data, isRecSig);
                }
                break;
            case 17:
                fragment = TaskLabelFragment.newInstance((Task) data);
                break;
            // The opener's screen number, 3 from the detail screen or 15 otherwise, is passed to
            // the invoice screen.
            case 25:
                if (fragmentHandler.getCurrFragment() instanceof TaskDetailFragment) {
                    fragment = TaskInvoiceFragment.newInstance(3, (Task) data);
                } else {
                    fragment = TaskInvoiceFragment.newInstance(15, (Task) data);
                }
                break;
            // Same unwrapping as screen 21, since the cash screen can follow the signature flow.
            case 22:
                if (data instanceof DocumentDataHandler) {
                    data = ((DocumentDataHandler) data).getData();
                }
                fragment = TaskCompCashFragment.newInstance((Task) data, isPrice);
                break;
            case 16:
                fragment = TaskCompManifestFragment.newInstance((Task) data);
                break;
            case 18:
                fragment = TaskCompTagFragment.newInstance((Task) data, isTag);
                break;
            case 15:
                fragment = TaskConsignmentFragment.newInstance((Task) data, isWeight);
                break;
            case 35:
                // With no documents the call recurses into the signature screen with position -1
                // and returns, so no document fragment is committed.
                if (documentIDs == null || documentIDs.length == 0) {

                    // no documents: go straight to the signature screen
                    DocumentDataHandler documentDataHandler = (DocumentDataHandler) data;
                    documentDataHandler.getDocumentData().setDocumentPosition(-1);

                    moveFragment(documentDataHandler, 20);
                    return;
                } else {
                    boolean isCalledFromSignature = false;
                    // getBackScrNo returns a nullable value, so it is null-checked before the
                    // comparison that unboxes it.
                    if (fragmentHandler != null && fragmentHandler.getBackScrNo() != null
                            && fragmentHandler.getBackScrNo() == 20) {
                        isCalledFromSignature = true;
                    }
                    DocumentDataHandler dataHandler = (DocumentDataHandler) data;
                    // The ID array is attached to the handler so the document screen receives both
                    // the list and the current position.
                    dataHandler.getDocumentData().setDocumentIDs(documentIDs);


                    fragment = DocumentFragment.newInstance((Task) dataHandler.getData(),
                            dataHandler.getDocumentData().getDocumentPosition(),
                            dataHandler.getDocumentData().getDocumentIDs(),
                            isCalledFromSignature);
                }
                break;
            case 31:
                fragment = SetLocationFragment.newInstance((Task) data, isSetLocWithoutTaskCompletion);
                break;
            // Same opener rule as the invoice screen: 3 from the detail screen, otherwise 22.
            case 32:
                if (fragmentHandler.getCurrFragment() instanceof TaskDetailFragment) {
                    fragment = TaskNearByDeliveryFragment.newInstance(3, (Task) data);
                } else {
                    fragment = TaskNearByDeliveryFragment.newInstance(22, (Task) data);
                }
                break;
            case 33:
                fragment = RouteOverrideConfirmationFragment.newInstance(34, (RouteConfirmation) data);
                break;

            case 34:
                // Data is passed as it is, either a Task or a RouteConfirmation, matching what
                // back from screen 34 expects.
                fragment = RouteOverrideTransportersFragment.newInstance(3, data);
                break;
        }


        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes the previous step's fragment; with no back-stack entry, the system back
        // stack cannot undo it.
        fragmentTransaction.replace(R.id.container, fragment, null);
        fragmentTransaction.commit();

    }

    /**
     * The NDEF text record is built once here and pushed only while foreground push is enabled in
     * onResume.
     */
    private void initNfc() {
        // Check for available NFC Adapter
        mAdapter = NfcAdapter.getDefaultAdapter(this);

        // check if NFC Adapter available or not
        if (mAdapter != null) {
            // SINGLE_TOP makes a scanned tag reopen this running instance, so the tag arrives
            // through onNewIntent instead of a new activity.
            mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            NfcHandler nfcHandler = new NfcHandler();
            NdefRecord textRecord = nfcHandler.newTextRecord(
                    "Message from NFC Reader :-)", Locale.ENGLISH, true);
            mNdefPushMessage = new NdefMessage(new NdefRecord[]{textRecord});
        }
    }

    private void enableNfc() {
        if (mAdapter != null) {
            // Null filters and tech lists let every tag be dispatched to this activity while it is
            // in the foreground.
            mAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
            mAdapter.enableForegroundNdefPush(this, mNdefPushMessage);
        }
    }

    private void disableNfc() {
        if (mAdapter != null) {
            mAdapter.disableForegroundDispatch(this);
            mAdapter.disableForegroundNdefPush(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Bracketed input such as "[a.jpg,b.jpg]" loses its first and last character and is split on
     * commas into "a.jpg" and "b.jpg"; each image already on disk is loaded into imageView, and
     * each missing one is downloaded to the download folder with the static handler and imgType
     * passed along.
     */
    @Override
    public void displayImage(String strArr, Uri imgURLStr, ImageView imageView, int imgType) {
        try {
            //check if string contain [, do splitting
            String imgName = null;
            File imgFile = null;
            if (strArr.startsWith("[")) {
                strArr = strArr.substring(1, strArr.length() - 1);
                String imageNameArr[] = strArr.split(",");
                // Every name in the list targets the same imageView, so the last load to finish is
                // the one that stays shown.
                for (String temp : imageNameArr) {
                    imgFile = CommonUtil.getInstance().isImgAvailable(temp);
                    if (imgFile != null) {
                        imgURLStr = Uri.fromFile(imgFile);
                        new ImageDownloaderTask(imageView).execute(imgURLStr);
                    } else {
                        File fullPath = CommonUtil.getInstance().getDwFolderPath(temp);
                        S3Handler.getS3Handler(getApplicationContext())
                                .beginDownload(fullPath, temp, handler, imgType);
                    }
                }
            } else {
                imgName = strArr;
                imgFile = CommonUtil.getInstance().isImgAvailable(imgName);
                if (imgFile != null) {
                    imgURLStr = Uri.fromFile(imgFile);
                    new ImageDownloaderTask(imageView).execute(imgURLStr);
                } else {
                    File fullPath = CommonUtil.getInstance().getDwFolderPath(imgName);
                    S3Handler.getS3Handler(getApplicationContext())
                            .beginDownload(fullPath, imgName, handler, imgType);
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error("TaskDetail",e);
        }
    }

    /**
     * Returns the list entry after scrNo when scrNo is present; otherwise steps upward and returns
     * the first present number itself, stopping at 22. Example with [3, 15, 16, 19, 20]: 15 gives
     * 16, and 17 walks to 19 and returns 19.
     */
    @Override
    public int getNextScreen(int scrNo) {
        int adNo = 1;
        while (!screenList.contains(scrNo)) {
            scrNo++;
            // Cleared once scrNo had to be advanced, so a number found by walking is returned as
            // is instead of its successor.
            adNo = 0;
            if (scrNo >= 22) {
                return scrNo;
            }
        }
        int index = screenList.indexOf(scrNo);
        if (adNo == 1) {
            scrNo = (int) screenList.get(index + adNo);
        }
        return scrNo;
    }

    /**
     * Walks downward to the nearest present number and then returns the entry before it, stopping
     * at 3 or lower. Example with [3, 15, 16, 19, 20]: 19 gives 16, and 17 walks to 16 and returns
     * 15.
     */
    @Override
    public int getBackScreen(int scrNo) {
        int adNo = 1;
        while (!screenList.contains(scrNo)) {
            scrNo--;
            if (scrNo <= 3) {
                return scrNo;
            }
        }
        int index = screenList.indexOf(scrNo);
        scrNo = (int) screenList.get(index - adNo);
        return scrNo;
    }

    /**
     * False whenever the list is null or empty, so callers need no extra check.
     */
    @Override
    public boolean isScreenAvailable(int scrNum) {

        if (screenList != null && !screenList.isEmpty() && screenList.contains(scrNum)) {
            return true;
        }
        return false;
    }

    /**
     * indexOf then remove(int) deletes by position; on this raw List, remove(screen) with an int
     * would also remove by position and hit the wrong element.
     */
    public void removeScreenFromList(int screen) {

        if (screenList != null && !screenList.isEmpty() && screenList.contains(screen)) {
            int index = screenList.indexOf(screen);
            screenList.remove(index);
        }
    }

    /**
     * The dialog is built on this activity with the current task and then initialized.
     */
    private void displaySetLocationDonePopup() {
        SetLocationDoneDialog dialog = new SetLocationDoneDialog(TaskDetailActivity.this, taskDetailView);
        dialog.initDialog();

    }

    /**
     * A printer missing from MyApplication is created and its service started; an existing one
     * reconnects unless already in state 3, in which case only the status text is refreshed.
     */
    @Override
    public void initBTPrinter() {

        // printer state 3: connected
        if (MyApplication.getInstance().getmBtp() == null) {
            mBtp = MyApplication.getInstance().initBlueTooth();
            // A freshly created printer has no connected device yet, so the name suffix starts
            // empty.
            mConnectedDeviceName = "";
            startBluetoothService();
        } else if (mBtp.getState() != 3) {
            startBluetoothService();
        } else if (mBtp.getState() == 3) {
            showBTConnectedStatus();
        }
    }

    /**
     * The static handler is given to the printer, which is how printer events reach handler cases
     * 1 and 4; the device list lets the user choose a printer.
     */
    private void startBluetoothService() {
        try {
            mBtp.initService(this, handler);
            mBtp.showDeviceList(this);
        } catch (Exception e) {
            Logger.getInstance().error("TaskDetail",e);
        }
    }

    /**
     * Text is shown only while the detail screen is current; otherwise the state is not displayed.
     */
    private void updateBluetoothPrinterState(int state) {
        switch (state) {
            case 3: // connected
                showBTConnectedStatus();
                break;
            case 2: // connecting
                if (fragmentHandler != null) {
                    if (fragmentHandler.getCurrFragment() instanceof TaskDetailFragment) {
                        ((TaskDetailFragment) fragmentHandler.getCurrFragment()).setBluetoothStatus(getString(R.string.connecting));
                    }
                }
                break;
            // States 1 and 0 both show the not-connected text.
            case 1:
            case 0: // not connected

                if (fragmentHandler != null) {
                    if (fragmentHandler.getCurrFragment() instanceof TaskDetailFragment) {
                        ((TaskDetailFragment) fragmentHandler.getCurrFragment()).setBluetoothStatus(getString(R.string.printer_not_connected));
                    }
                }
                break;
        }
    }

    /**
     * The name from message 4 is appended to the connected label, or nothing after a fresh init.
     */
    private void showBTConnectedStatus() {
        if (fragmentHandler != null) {
            if (fragmentHandler.getCurrFragment() instanceof TaskDetailFragment) {
                String statement = getString(R.string.connected);
                ((TaskDetailFragment) fragmentHandler.getCurrFragment()).setBluetoothStatus(statement + mConnectedDeviceName);
            }
        }
    }
}
