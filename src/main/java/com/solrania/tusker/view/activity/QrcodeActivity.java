/*
 * Runs a full-screen camera scanner with a flash toggle and returns what it collects to the
 * calling activity through setResult. Intent extras pick one of two modes: scan mode (isScan)
 * checks each code against tags through TagController, updates tasksLocList and may open task
 * detail, while mapping mode gathers distinct tag ids for one order until totPkg are held.
 * handleResult receives every decoded code, and each path either calls resumeCameraPreview to wait
 * for the next code or stops the camera and finishes. Done and back return result code 2, and a
 * completed mapping returns code 3 with the ids comma-joined under "rfId".
 */
package com.solrania.tusker.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.solrania.tusker.R;
import com.solrania.tusker.controller.OrderHandler;
import com.solrania.tusker.controller.TagController;
import com.solrania.tusker.controller.TaskHandlerUpdate;
import com.solrania.tusker.model.view.Tag;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NotificationUtility;
import com.solrania.tusker.view.custom.CustomToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Camera activity for each RFID scanned Registers the RFID for particular orders and auto closes
 * the activity if equivalent no of rfid's are scanned as per package size
 */
public class QrcodeActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private static final String TAG = "QrcodeActivity";
    private ZXingScannerView mScannerView;
    /**
     * Picks which branch handleResult takes and whether the Done button is added.
     */
    private boolean isScan; //Boolean set to true if it is scan activity
    private String
        orderNo =
        null;//If isScan is false, then, Use the orderNo passed from Bundle
    /**
     * Filled from the "tags" extra or built from scans; entries are replaced by matching taskId
     * and the list is handed back by Done.
     */
    private ArrayList<Tag> tasksLocList = null;//Arraylist to hold updated scaned tags
    /**
     * Count of distinct ids mapping mode needs before it finishes with code 3; defaults to 1 when
     * the extra is absent.
     */
    private int totPkg;
    /**
     * Insertion-ordered, so the joined "rfId" string keeps scan order, and ids passed in by the
     * caller count toward totPkg.
     */
    private LinkedHashSet rfIds = new LinkedHashSet();
    private boolean search;
    /**
     * When true, scan mode skips matching against tasksLocList and looks codes up with searchPkg;
     * it is also echoed back as "allLocationTasks".
     */
    private boolean scanAllLocation;
    /**
     * A value of 1 sends every scanned code only to searchPkg; the value goes back with the result
     * when scanAllLocation is set.
     */
    private int taskType;
    private ImageView flashImg;
    /**
     * Static, so the flash state is shared by every instance in the process. It is reset in
     * onCreate, because each new scanner starts with the flash off.
     */
    private static boolean isFlashOn;
    /**
     * When set, each code goes through scanHandlers with a fresh Tag and the scanner may close
     * itself on an "n of n" status; Done and back return code 2 with an empty intent.
     */
    private boolean isLastDrop;
    /**
     * In scan mode this is recomputed for every code from its prefix; in mapping mode it is fixed
     * by the "barCodeNo" extra and decides both prefix stripping and which lookup key is used.
     */
    private boolean scanTypeBarcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFlashOn = false;
        //Extracting data from Bundle and initializing the variables
        Intent intent = getIntent();
        if (intent != null) {
            isScan = intent.getBooleanExtra("isScan", false);
            isLastDrop = intent.getBooleanExtra("isLastDrop", false);
            if (isLastDrop) {
                totPkg = intent.getIntExtra("totPkg", 1);
                scanTypeBarcode = false;
            }
            if (!isScan) {
                orderNo = intent.getStringExtra("orderNo");
                scanTypeBarcode = intent.getBooleanExtra("barCodeNo", false);
                totPkg = intent.getIntExtra("totPkg", 1);
                String rfId = intent.getStringExtra("rfId");
                // Splitting on commas drops duplicates, e.g. "A1,B2,A1" gives the ordered set {A1,
                // B2}.
                if (rfId != null && !rfId.equalsIgnoreCase("")) {
                    String[] rfIdarry = rfId.split(",");
                    rfIds = new LinkedHashSet<>(Arrays.asList(rfIdarry));
                }
            } else {
                search = intent.getBooleanExtra("search", false);
                tasksLocList = intent.getParcelableArrayListExtra("tags");
                scanAllLocation = intent.getBooleanExtra("scanAllLocation", false);
                taskType = intent.getIntExtra("taskType", 0);
            }
        }
        // The layout is built in code: the scanner fills the frame and the flash icon sits on top,
        // centred, with a 16-pixel top margin.
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        mScannerView = new ZXingScannerView(this);
        flashImg = new ImageView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        flashImg.setBackground(ContextCompat.getDrawable(getApplicationContext(),
            R.mipmap.ic_flash_on_white_24dp));
        params.setMargins(0, 16, 0, 0);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        flashImg.setLayoutParams(params);
        frameLayout.addView(mScannerView);
        frameLayout.addView(flashImg);
        // Only scan mode gets a Done button, a 120-pixel bar pinned to the bottom edge.
        if (isScan) {
            Button btnDone = new Button(this);
            FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                120);
            btnDone.setBackground(
                ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_green));
            mParams.setMargins(16, 0, 16, 0);
            mParams.gravity = Gravity.BOTTOM;
            mParams.bottomMargin = 0;
            btnDone.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ic_font_color_87));
            btnDone.setText(getString(R.string.done));
            btnDone.setLayoutParams(mParams);
            // Returns the list in the same intent that started this activity, with code 2; when
            // the list is null and isLastDrop is false no result is set, so the caller receives
            // the default cancelled result.
            btnDone.setOnClickListener(v -> {
                mScannerView.stopCamera();
                if (!isScan && rfIds != null && rfIds.size() > 0) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("rfId", TextUtils.join(",", rfIds));
                    setResult(2, intent1);
                    this.finish();
                    return;
                } else if (isLastDrop) {
                    setResult(2, new Intent());
                } else if (tasksLocList != null) {
                    intent.putExtra("tags", tasksLocList);
                    intent.putExtra("allLocationTasks", scanAllLocation);
                    if (scanAllLocation) {
                        intent.putExtra("taskType", taskType);
                    }
                    setResult(2, intent);
                }
                this.finish();
            });
            frameLayout.addView(btnDone);
        }
        setContentView(frameLayout);
        // Flash support is checked on every tap; the icon shows what the next tap will do, so it
        // reads "flash on" while the light is off.
        flashImg.setOnClickListener(v -> {
            if (isFlashSupported(getApplicationContext().getPackageManager())) {
                if (isFlashOn) {
                    mScannerView.setFlash(false);
                    flashImg.setBackground(ContextCompat.getDrawable(getApplicationContext(),
                        R.mipmap.ic_flash_on_white_24dp));
                    isFlashOn = false;
                    mScannerView.setFlash(false);
                } else {
                    mScannerView.setFlash(true);
                    flashImg.setBackground(ContextCompat.getDrawable(getApplicationContext(),
                        R.mipmap.ic_flash_off_white_24dp));
                    isFlashOn = true;
                    mScannerView.setFlash(true);
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.not_supported_flash),
                    Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is registered before the camera starts so the first decoded frame reaches
        // handleResult; onPause stops the camera again.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();
    }

    /**
     * Method to proccess the result of scanned Results
     *
     * @param rawResult:Result : Object representing the scanned result.
     */
    @Override
    public void handleResult(Result rawResult) {
        if (isScan) {
            String scanValue = rawResult.getText();
            // A prefixed code is a tag and loses its first seven characters (the six-character
            // prefix and the one after it), e.g. the prefix, one extra character and "12345" leave
            // "12345"; any other text is used whole as a barcode.
            if (scanValue.startsWith("Tusker")) {
                scanTypeBarcode = false;
                scanValue = scanValue.substring(7, scanValue.length());
            } else {
                scanTypeBarcode = true;
            }
            // The last-drop path passes true for package info, so displayNotification closes the
            // scanner instead of opening task detail.
            if (isLastDrop) {
                Tag
                    tag =
                    TagController.getInstance()
                        .scanHandlers(this, scanValue, true, new Tag(), scanTypeBarcode);
                //Shows alert message
                displayNotification(this, true, tag);
            } else if (taskType == 1) {
                // The return value of searchPkg is not kept here, so this path shows feedback only
                // and changes no list.
                TagController.getInstance().searchPkg(this, scanValue, true, taskType, scanTypeBarcode);
            } else if (tasksLocList != null && !scanAllLocation) {
                //Scanned tag is check against taskLocation tag list
                Tag tempTag = null;
                // The first tag whose own tag list contains the code wins; its mapped flag and
                // scanned status are cleared so scanHandlers works them out again.
                boolean tagExist = false;
                for (Tag tag : tasksLocList) {
                    if (tag.getTags() != null && tag.getTags().contains(scanValue)) {
                        tagExist = true;
                        tempTag = tag;
                        tempTag.setTagAlrdyMapped(false);
                        tag.setTagScanedSts(null);
                        break;
                    }
                }
                if (tagExist) {
                    tempTag =
                        TagController.getInstance()
                            .scanHandlers(this, scanValue, false, tempTag, scanTypeBarcode);
                    //Shows alert message
                    displayNotification(this, false, tempTag);
                    //checks scanned tag is updated and updated tag is merged with task arraylist
                    if (tempTag != null) {

                        // Breaking right after remove/add stops iteration over the changed list,
                        // which would otherwise throw ConcurrentModificationException; the
                        // replaced entry moves to the end.
                        for (Tag updatdTag : tasksLocList) {
                            //Checks already updated tag exists in tasklist, if it exists replace it
                            if (updatdTag.getTaskId().equalsIgnoreCase(tempTag.getTaskId())) {
                                tasksLocList.remove(updatdTag);
                                tasksLocList.add(tempTag);
                                break;
                            }
                        }
                    }
                } else {
                    // A code that belongs to no listed tag only shows a toast and leaves the list
                    // unchanged.
                    Toast.makeText(getApplicationContext(),
                        getString(R.string.tag_not_associated), Toast.LENGTH_LONG).show();
                }

            } else {
                // Used when scanAllLocation is set or no list was passed: searchPkg finds the tag,
                // scanHandlers updates it, and it is merged by taskId, appended if new, or starts
                // a new list.
                TagController tc = TagController.getInstance();
                //Searches for tags in orders and order items based on scanned tags
                Tag
                    tag =
                    tc.searchPkg(this, scanValue, false, taskType, scanTypeBarcode);
                if (tag != null) {
                    TagController tagController = TagController.getInstance();
                    //Based on task arraylist, scan tags are updated and end resules is saved
                    tag =
                        tagController.scanHandlers(this, scanValue, false, tag, scanTypeBarcode);
                    //Shows alert message
                    displayNotification(this, false, tag);
                    if (tag != null) {
                        //checks scanned tag is updated and updated tag is merged with task arraylist
                        if (tasksLocList != null && !tasksLocList.isEmpty()) {
                            boolean isUpdated = false;
                            for (Tag updatdTag : tasksLocList) {
                                //Checks already updated tag exists in tasklist,if it exits remove it else
                                if (updatdTag.getTaskId().equalsIgnoreCase(tag.getTaskId())) {
                                    tasksLocList.remove(updatdTag);
                                    tasksLocList.add(tag);
                                    isUpdated = true;
                                    break;
                                }
                            }
                            if (!isUpdated) {
                                tasksLocList.add(tag);
                            }
                        } else {
                            tasksLocList = new ArrayList<>();
                            tasksLocList.add(tag);
                        }
                    }
                }
            }
            // Preview resumes after every scan-mode code so scanning continues until Done, back,
            // pause or a finish inside displayNotification.
            mScannerView.resumeCameraPreview(this);
        } else {
            mapTagToOrder(rawResult.getText());
        }
    }

    private void mapTagToOrder(String rawResult) {
        // A tag code shorter than seven characters is ignored, since substring(7, len) would
        // throw; barcodes are used unchanged.
        int len = rawResult.length();
        if (!scanTypeBarcode) {
            if (len < 7) {
                mScannerView.resumeCameraPreview(this);
                return;
            }
            rawResult = rawResult.substring(7, len);
        }
        proccessTagId(rawResult);
        // E.g. with totPkg 3, the third distinct id stops the camera and returns "id1,id2,id3"
        // with code 3.
        if (rfIds.size() < totPkg) {
            mScannerView.resumeCameraPreview(this);
        } else {
            mScannerView.stopCamera();
            Intent intent = new Intent();
            intent.putExtra("rfId", TextUtils.join(",", rfIds));
            setResult(3, intent);
            this.finish();
        }
    }

    private void proccessTagId(String rawResult) {
        // The set can become null from an earlier state, so it is created before any contains/add.
        if (rfIds == null) {
            rfIds = new LinkedHashSet();
        }
        //Checking for duplicate tag
        if (!rfIds.contains(rawResult)) {
            // A non-null result is compared with orderNo and shown in the toast, so it is treated
            // as the order the id is already registered to.
            String isTag;
            if (scanTypeBarcode) {
                isTag = new OrderHandler(getApplicationContext()).isRfIdRegstrd("barcode", rawResult);
            } else {
                isTag = new OrderHandler(getApplicationContext()).isRfIdRegstrd("rfid", rawResult);
            }
            //Not a tag, then check for completion
            if (isTag == null) {
                // An unregistered id is added only below totPkg, e.g. totPkg 2 with one id held
                // adds it and shows "2 of 2: Order #..."; at capacity only the count is shown.
                if (totPkg != rfIds.size()) {
                    rfIds.add(rawResult);
                    new NotificationUtility().soundNotification(this, false);
                    String message = rfIds.size() + " of " + totPkg + ": Order #" + orderNo;
                    if (scanTypeBarcode) {
                        message = getString(R.string.message_scanned_order_with_no, orderNo);
                    }
                    new CustomToast().showToast(this, message, null,
                        isScan, null, scanTypeBarcode);
                } else {
                    String message = rfIds.size() + " of " + totPkg + ": Order #" + orderNo;
                    if (scanTypeBarcode) {
                        message = getString(R.string.message_scanned_order_with_no, orderNo);
                    }
                    new CustomToast().showToast(this, message, null,
                        isScan, null, scanTypeBarcode);
                }
            } else {
                //Tag is already mapped to an order
                if (orderNo.equalsIgnoreCase(isTag) && scanTypeBarcode) {
                    rfIds.add(rawResult);
                    String message = getString(R.string.message_scanned_order_with_no, orderNo);
                    new CustomToast().showToast(this, message, null, isScan, null,
                        scanTypeBarcode);
                } else {
                    String message = rfIds.size() + " of " + totPkg + " Order #" + orderNo;
                    new CustomToast().showToast(this, message, isTag,
                        isScan, null, scanTypeBarcode);
                }
            }
        }
    }

    private void displayNotification(Context ctx, boolean isDisplayPkgInfo, Tag tag) {
        if (tag != null) {
            // Already-mapped tags of task type 2 or 4 only play a sound, with no toast and no
            // navigation.
            if (tag.isTagAlrdyMapped() && tag.getTaskType() == 2) {
                new NotificationUtility().soundNotification(ctx, false);
            } else if (tag.isTagAlrdyMapped() && tag.getTaskType() == 4) {
                new NotificationUtility().soundNotification(ctx, false);
            } else if (tag.getTaskType() == 2 || tag.getTaskType() == 4) {
                String message = tag.getTagScanedSts() + ": Order  #" + tag.getRefNo();
                if (scanTypeBarcode) {
                    message = getString(R.string.message_scanned_order_with_no, tag.getRefNo());
                    new CustomToast().showToast((Activity) ctx, message, null, true, tag.getRecvCity()
                        , scanTypeBarcode);
                } else {
                    new CustomToast().showToast((Activity) ctx, message, null, true, tag.getRecvCity()
                    , scanTypeBarcode);
                }
                new NotificationUtility().soundNotification(ctx, false);
            } else {
                // Other task types toast unless already mapped with type 6, then always go on to
                // navigation or the completion check.
                if (!tag.isTagAlrdyMapped() || tag.getTaskType() != 6) {
                    String message = tag.getTagScanedSts() + ": Order #" + tag.getRefNo();
                    new CustomToast().showToast((Activity) ctx, message, null, true,
                        tag.getRecvCity(), scanTypeBarcode);
                    new NotificationUtility().soundNotification(ctx, false);
                }
                try {
                    // Scan results open task detail; last-drop results (isDisplayPkgInfo true)
                    // only check whether every package is done.
                    if (!isDisplayPkgInfo) {
                        switchTotaskDetail(ctx, tag);
                    } else if (tag.getTagScanedSts() != null) {
                        // Close the scanner once all packages are scanned ("n of n")
                        String[] scanSts = tag.getTagScanedSts().split(" of ");
                        // "3 of 3" splits into ["3", "3"] and closes; "2 of 3" does not; a status
                        // without " of " yields one element, and the index error is caught and
                        // logged below.
                        if (scanSts[0].equalsIgnoreCase(scanSts[1])) {
                            ((QrcodeActivity) ctx).finish();
                        }
                    }
                } catch (Exception e) {
                    Logger.getInstance().error(TAG, e);
                }
            }
        }
    }

    /**
     * Switches to task detail based on latest tags scanned updated result Used only in case of scan
     * orders not for Search
     *
     * @param ctx : Activity Context
     * @param tag :Task associated with tag
     */
    private void switchTotaskDetail(Context ctx, Tag tag) {
        // Loads the tasks for the tag's taskId and opens the first of the "DsplTasks" list; an
        // empty list throws in get(0), which the caller's try block catches and logs.
        ArrayList<Task> tasks = (ArrayList<Task>) new TaskHandlerUpdate()
            .getTasksFromDB(ctx, tag.getTaskId(), 0).get("DsplTasks");
        if (tasks != null) {
            Task task = tasks.get(0);
            Intent taskDetailAct = new Intent(ctx, TaskDetailActivity.class);
            taskDetailAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            taskDetailAct.putExtra("taskDetail", task);
            ctx.startActivity(taskDetailAct);
            // Closing the scanner
            ((QrcodeActivity) ctx).finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause means the scanner never resumes after leaving the screen;
        // opening task detail or switching apps ends it with whatever result was already set.
        try {
            mScannerView.stopCamera(); // Stop camera on pause
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        mScannerView.stopCamera();
        // Mapping mode with at least one id returns the partial ids with code 2 so the caller
        // keeps the progress; a last drop returns an empty code 2 result, and other cases set no
        // result here.
        if (!isScan && rfIds != null && rfIds.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("rfId", TextUtils.join(",", rfIds));
            setResult(2, intent);
            this.finish();
            return;
        } else if (isLastDrop) {
            setResult(2, new Intent());
        }
        finish();
    }

    // Check if flash device support flash
    private boolean isFlashSupported(PackageManager packageManager) {
        // Asks the system whether the device declares a camera flash, before setFlash is
        // attempted.
        return packageManager.
            hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

}
