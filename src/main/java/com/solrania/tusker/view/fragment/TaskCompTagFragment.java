/*
 * Shows one row per package of a task and ties a scanned QR or NFC tag id to each row, saving the
 * list on the task's order. For task type 2 the ids start from the task's rfId string, and new
 * ones arrive from the QR scan screen or from NFC through processPkgId. For type 4 they start from
 * rfIdSwipe, and new ones arrive through scanHandler or a DB reload after the scan screen.
 * displayData builds the rows and updateData fills free rows as ids arrive; the tags on each row
 * link its label, icon and id so the delete handler can undo one id. The bottom bar opens the
 * scanner until checkAction or showNextBtn sets isNext, and every screen move is reported to the
 * host activity through sendDataToActivity.
 */
package com.solrania.tusker.view.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.solrania.tusker.MyApplication;
import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.ActionHandler;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.controller.OrderHandler;
import com.solrania.tusker.controller.TaskHandlerUpdate;
import com.solrania.tusker.database.Schema;
import com.solrania.tusker.model.view.Tag;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.nfc.NfcHandler;
import com.solrania.tusker.util.DisplayUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.HardwareUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NotificationUtility;
import com.solrania.tusker.view.OnChildFragmentInteraction;
import com.solrania.tusker.view.activity.QrcodeActivity;
import com.solrania.tusker.view.custom.CustomToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class TaskCompTagFragment extends Fragment{

    //Controls.
    private LinearLayout lvTag;
    /**
     * Back button, bottom bar and its label, and the skip link; the bottom bar acts as either the
     * scan button or the next button depending on isNext.
     */
    private FrameLayout fvBack;
    private RelativeLayout rvBottom;
    private ImageView ivNext,ivScan;
    private TextView tvBottom,tvSkip;

    //Static
    //priority 1 - skip option is not shown
    private static int priority;

    //Data members.
    private Task task;
    /**
     * Action status passed in as "priority_state_rest", e.g. "2_1_5". checkAction reads the first
     * two parts and updateAction rewrites the middle one, so it needs all three parts; the empty
     * default makes checkAction do nothing.
     */
    private String tagActSts="";
    /**
     * True when the bottom bar moves to the next screen instead of opening the scanner; set by
     * checkAction and showNextBtn.
     */
    boolean isNext=false;
    /**
     * Package count, itemSmall plus itemsLarge, recomputed by displayData; the id set is complete
     * when rfIds.size() equals it.
     */
    private int totPkg;
    /**
     * Set for task type 4; it switches the scanner launch, the row icons and the result handling
     * to the scan variant.
     */
    private boolean isScan=false;
    /**
     * Ids tied to this task's packages, in insertion order. The set ignores a repeated id, so it
     * never counts twice. It is rebuilt from the task strings or scan results and shrunk by the
     * row delete handler.
     */
    private LinkedHashSet rfIds = null;
    /**
     * Host activity, set in onAttach and cleared in onDetach; sendDataToActivity and the skip
     * handler check it for null before use.
     */
    private OnChildFragmentInteraction mListener;
    /**
     * Fully qualified class name, used as the log tag and as the screen name sent to analytics.
     */
    private final String TAG=getClass().getName();

    //Constants.
    private static final String TASK_DATA = "task";
    private static final String TAG_ACT_STATUS="tagSts";
    /**
     * Request codes that let onActivityResult tell the scan-mode launch from the tag-mode launch.
     */
    private static final int SCAN_REQUEST=2;
    private static final int QRCODE_REQUEST_CODE = 3;

    /**
     * Puts the task and its action status into the arguments so onCreate can read them back,
     * including after the fragment is recreated.
     */
    public static TaskCompTagFragment newInstance(Task task,String status) {
        TaskCompTagFragment fragment = new TaskCompTagFragment();
        Bundle args = new Bundle();
        args.putParcelable(TASK_DATA, task);
        args.putString(TAG_ACT_STATUS,status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments task stays null and onCreateView reads task.getType(), so the fragment
        // has to be built through newInstance.
        if (getArguments() != null) {
            task = getArguments().getParcelable(TASK_DATA);
            tagActSts=getArguments().getString(TAG_ACT_STATUS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        boolean isRfIdEqual=false;
        // Reports screen 18 with isNext false as soon as the view is built, so the activity gets
        // the task and title on entry; this relies on task being set in onCreate.
        sendDataToActivity(false, 18);
        rootView=inflater.inflate(R.layout.fragment_task_comp_tag, container, false);
        initUi(rootView);
        initHandler();
        // Starts empty so later size checks work even when the task has no stored ids.
        rfIds = new LinkedHashSet();
        // Type 2 reads stored ids from rfId and type 4 from rfIdSwipe; any other type never calls
        // displayData, so totPkg stays 0 and no rows are built.
        if(task.getType()==2) {
            if (task.getRfId() != null && !task.getRfId().equalsIgnoreCase("")) {
                int total = (task.getRfId().length());
                // Stored lists are bracketed, comma-separated strings. Dropping the first and last
                // character gives the bare list, e.g. "[A1, B2]" becomes "A1, B2", then {"A1","B2"}.
                String[] splitRfId = task.getRfId().substring(1, (total - 1)).split("\\s*,\\s*");
                rfIds = new LinkedHashSet(Arrays.asList(splitRfId));
                displayData(splitRfId);
            } else {
                displayData(null);
            }
        }else if(task.getType()==4){
            isScan=true;
            if(task.getRfIdSwipe()!=null && !task.getRfIdSwipe().equalsIgnoreCase("")){
                int total = (task.getRfIdSwipe().length());
                String[] splitRfId = task.getRfIdSwipe().substring(1, (total - 1)).split(",");
                rfIds = new LinkedHashSet(Arrays.asList(splitRfId));

                // isRfIdEqual becomes true when the stored rfId has as many entries as the swiped
                // list, e.g. rfId "[A,B]" and rfIdSwipe "[X,Y]" give 2 and 2, which lets
                // checkAction enable Next at once. A length of 2 or less is just the brackets.
                String rfId=task.getRfId();
                if(rfId !=null && rfId.length()>2){
                    String[] splitQrRfId = rfId.substring(1, (rfId.length() - 1)).split(",");
                    if(splitQrRfId.length==splitRfId.length)
                        isRfIdEqual=true;
                }

                displayData(splitRfId);
            }else{
                displayData(null); }
        }
        // Sets the bar to Next or Scan from tagActSts after the rows exist; isRfIdEqual can only
        // be true from the type 4 branch.
        checkAction(isRfIdEqual);
        //log current screen to firebase.
        FireBaseAnalyticsUtil.getInstance().logCurrScreen(TAG);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement OnChildFragmentInteraction fails here at attach time,
            // with a ClassCastException that names the context.
            mListener = (OnChildFragmentInteraction) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared, sendDataToActivity and the skip handler do nothing while the
        // fragment is detached.
        mListener = null;
    }

    /**
     * Binds the inflated views, sets fonts and shows the order reference; it must run before
     * displayData and checkAction, which use lvTag, tvBottom and the icons.
     */
    private void initUi(View rootView){
        lvTag=(LinearLayout)rootView.findViewById(R.id.lv_tags);
        fvBack=(FrameLayout)rootView.findViewById(R.id.fv_back);
        rvBottom=(RelativeLayout)rootView.findViewById(R.id.rv_bottom);
        tvBottom=(TextView)rootView.findViewById(R.id.tv_bottom);
        TextView tvOrder=(TextView)rootView.findViewById(R.id.tv_order_lbl);
        TextView tvOrderNo=(TextView)rootView.findViewById(R.id.tv_order_no);
        tvSkip=(TextView)rootView.findViewById(R.id.tv_bottom_skip);
        ivScan=(ImageView)rootView.findViewById(R.id.iv_sig);
        ivNext=(ImageView)rootView.findViewById(R.id.iv_bottom_right);

        //Setting typeface.
        tvOrder.setTypeface(FontUtil.getInstance().getFont(1));
        tvOrderNo.setTypeface(FontUtil.getInstance().getFont(1));
        tvBottom.setTypeface(FontUtil.getInstance().getFont(0));
        tvSkip.setTypeface(FontUtil.getInstance().getFont(0));

        //Setting data.
        tvOrderNo.setText(task.getRefNo());
        tvBottom.setText(getString(R.string.next));

    }

    //Method to initialise handlers.
    private void initHandler(){
       // With isNext set, a full set or any partial non-empty set moves to the next screen, and
       // only an empty set opens the scanner; with isNext clear, or rfIds null, the tap opens the
       // scanner. Each scan waits on HardwareUtil.grantCamera returning true; a granted request
       // code 101 later starts it from onRequestPermissionsResult.
       rvBottom.setOnClickListener(v -> {
           if(isNext){
               if(rfIds != null) {
                   if (rfIds.size() == totPkg) {
                       sendDataToActivity(true,mListener.getNextScreen(18));
                       FireBaseAnalyticsUtil.getInstance().logEvent("TaskTag_Next",null);
                   }else if(rfIds.size()==0){
                       if(HardwareUtil.grantCamera(getActivity())){
                           startQrCodeScan();
                           //log event.
                           FireBaseAnalyticsUtil.getInstance().logEvent("TaskTag_Scan",null);
                       }
                   }else {
                       sendDataToActivity(true,mListener.getNextScreen(18));
                       FireBaseAnalyticsUtil.getInstance().logEvent("TaskTag_Next",null);
                   }
               }else {
                   if(HardwareUtil.grantCamera(getActivity())){
                       startQrCodeScan();
                       //log event.
                       FireBaseAnalyticsUtil.getInstance().logEvent("TaskTag_Scan",null);
                   }
           }
           }else { if(HardwareUtil.grantCamera(getActivity())){
               startQrCodeScan();
               //log event.
               FireBaseAnalyticsUtil.getInstance().logEvent("TaskTag_Scan",null);
           }   }
        });

        fvBack.setOnClickListener(v -> {
            // For type 4 the back move happens only when the task already has a stored rfId,
            // otherwise the tap is ignored; other types always go back. The two branches pass
            // different screen numbers to getBackScreen.
            if(task.getType()==4){
                if(task.getRfId()!=null && !task.getRfId().equalsIgnoreCase("")) {
                    sendDataToActivity(true, mListener.getBackScreen(15));
                    //log event.
                    FireBaseAnalyticsUtil.getInstance().logEvent("TaskTag_Back",null);
                }
            }else{
                sendDataToActivity(true, mListener.getBackScreen(18));
                //log event.
                FireBaseAnalyticsUtil.getInstance().logEvent("TaskTag_Back",null);
            }
        });

        // Skip is made visible only by checkAction, for state 1 with a priority other than 1; it
        // moves on without checking how many ids are set.
        tvSkip.setOnClickListener(v -> {
            if(mListener!=null){
                sendDataToActivity(true,mListener.getNextScreen(18));
                //log event.
                FireBaseAnalyticsUtil.getInstance().logEvent("TaskTag_Skip",null);
            }
        });
    }

    //Method to send move data to activity.
    public void sendDataToActivity(boolean isNext,int scrNo){
        if(mListener!=null){
            FragmentHandler data=new FragmentHandler();
            data.setTitle(task.getRefNo());
            data.setIsBackFragmentMove(false);
            data.setIsNextFragmentMove(isNext);
            data.setData(task);
            data.setCurrFragment(this);
            data.setScrNo(scrNo);
            mListener.OnChildFragmentInteraction(data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //Method to display data.
    private void displayData(String[] splitRfId){
        try{
            //Total packages.
            totPkg=0;
            if(task.getItemSmall()!= 0){
                totPkg+=task.getItemSmall();
            }
            if(task.getItemsLarge()!= 0){
                totPkg+=task.getItemsLarge();
            }

        lvTag.removeAllViews();
            for(int i =0;i<totPkg;i++){
                //view
                View view=new View(getActivity().getApplicationContext());
                // Converts 1 dp to pixels for the thin divider drawn above each row.
                int viewHeight=(int)(1 * getResources().getDisplayMetrics().density);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewHeight));
                view.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(),R.color.gray_24));
                lvTag.addView(view);

                //tag layout
                RelativeLayout rlTag=new RelativeLayout(getActivity().getApplicationContext());
                // Row height 130 and top margin 10 are raw pixels, unlike the dp-scaled icon
                // margins.
                LinearLayout.LayoutParams lpTag=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 130);
                lpTag.setMargins(0,10,0,0);
                rlTag.setLayoutParams(lpTag);

                //QR code image.
                ImageView imagView=new ImageView(getActivity());
                RelativeLayout.LayoutParams imageLp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                imagView.setImageResource(R.mipmap.ic_qr_code_30);
                imageLp.addRule(RelativeLayout.START_OF);
                imageLp.addRule(RelativeLayout.CENTER_VERTICAL,-1);
                imageLp.setMargins((int) (23 * getResources().getDisplayMetrics().density),0,0,0);
                imagView.setLayoutParams(imageLp);
                rlTag.addView(imagView);

                //Qr Number.
                TextView tvTag=new TextView(getActivity());
                RelativeLayout.LayoutParams tvLp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 60);
                tvTag.setTypeface(FontUtil.getInstance().getFont(0));
                tvTag.setTextColor(ContextCompat.getColor(getContext(),R.color.dark_gray_76));
                tvTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_16_7));
                tvLp.addRule(RelativeLayout.CENTER_VERTICAL,-1);
                tvLp.setMargins((int) (73 * getResources().getDisplayMetrics().density), 50, 0, 0);
                tvTag.setLayoutParams(tvLp);

                //Set text
                if(splitRfId==null) {
                    tvTag.setText(getString(R.string.itemStr)+" "+(i + 1)+ " "+ getString(R.string.qr_code));
                    tvTag.setTextColor(ContextCompat.getColor(getContext(),R.color.ic_next));
                    tvTag.setTag("text_" +i);
                }else {
                    tvTag.setTextColor(ContextCompat.getColor(getContext(),R.color.black_text));
                    if (i+1>splitRfId.length) {
                        tvTag.setText(getString(R.string.itemStr)+" "+(i + 1)+ " "+ getString(R.string.qr_code));
                        tvTag.setTag("text_" + i);
                        tvTag.setTextColor(ContextCompat.getColor(getContext(),R.color.ic_next));
                    }else {
                        tvTag.setText(splitRfId[i]);
                        tvTag.setTag("text_" + i + "_" + splitRfId[i]);
                    }
                }
                //add to layout.
                rlTag.addView(tvTag);

                ImageView ivImage=new ImageView(getActivity());
                RelativeLayout.LayoutParams rlImg=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlImg.setMargins(0, 0, (int) (18 * getResources().getDisplayMetrics().density), 0);
                ivImage.setLayoutParams(rlImg);
                rlImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rlImg.addRule(RelativeLayout.CENTER_VERTICAL,-1);
                rlTag.addView(ivImage);
                if(splitRfId==null) {
                    ivImage.setTag("Img_"+i);
                    ivImage.setImageResource(R.drawable.ic_add1);
                }else if(isScan){
                    ivImage.setTag("Img_"+i);
                    ivImage.setImageResource(0);
                    imagView.setImageResource(0);
                    ivImage.setImageResource(R.drawable.ic_done_copy);
                    imagView.setBackground(ContextCompat.getDrawable(getContext(),R.mipmap.ic_qr_code_60));
                }else{
                    if ((i + 1) > splitRfId.length) {
                        ivImage.setImageResource(R.drawable.ic_add1);
                        ivImage.setTag("Img_"+i);
                    } else {
                        ivImage.setImageResource(R.drawable.ic_done_copy);
                        ivImage.setTag(i + "_" + splitRfId[i]);
                        imagView.setBackground(ContextCompat.getDrawable(getContext(),R.mipmap.ic_qr_code_60));
                    }
                }
                //Click listener for delete button.
                ivImage.setOnClickListener(v -> {
                    try {
                        String getTag = (String)ivImage.getTag();
                        //if image is "plus" nothing to delete
                        if (getTag.startsWith("Img_"))
                            return;

                        // Example: status tag "1_B2" finds label "text_1_B2", resets it to the
                        // placeholder for item 2, and retags row "B2" back to "1" so updateData
                        // can reuse it. It then drops B2 from rfIds and unregisters it from the
                        // order.
                        TextView tv = ((TextView) lvTag.findViewWithTag("text_" + getTag));
                        String[] splitRf = getTag.split("_");
                        String rf = splitRf[0];
                        rf = String.valueOf(Integer.parseInt(rf) + 1);
                        String padKey = splitRf[1];
                        tv.setText(getString(R.string.itemsStr) + " " + rf + " " + getString(R.string.qr_code));
                        tv.setTextColor(ContextCompat.getColor(getContext(),R.color.ic_next));

                        RelativeLayout rl = ((RelativeLayout) lvTag.findViewWithTag(padKey));

                        rl.setTag(splitRf[0]);
                        ivImage.setImageResource(R.drawable.ic_add1);
                        rfIds.remove(padKey);

                        //unregister the tag from order.
                        new OrderHandler(MyApplication.getInstance().getApplicationContext()).unRegisterTagId(task.getOrderId(), padKey);

                        // When the remaining set is short of totPkg or empty, updateAction(true)
                        // and checkAction(false) turn the bar back to Scan. An empty set stores
                        // "", which makes updateRfidTaskSeqToTemp delete the queued update instead
                        // of saving one.
                        String temp = "";
                        //rebuild the remaining rfid list
                        if (rfIds.size() > 0) {
                            temp = "[" + TextUtils.join(",", rfIds) + "]";
                            if (rfIds.size() != totPkg) {
                                updateAction(true);
                                checkAction(false);
                            }
                        }else{
                            updateAction(true);
                            checkAction(false);
                        }

                        task.setRfId(temp);
                        updateRfidTaskSeqToTemp(temp);

                    }catch (Exception e){
                        Logger.getInstance().error(TAG,e);
                    }
                });

                // The row tag is what updateData searches for: an id for a filled row, the index
                // string for a free one.
                if(splitRfId==null)
                    rlTag.setTag(String.valueOf(i));
                else{
                    if ((i+1)>splitRfId.length)
                        rlTag.setTag(String.valueOf(i));
                    else
                    rlTag.setTag(splitRfId[i]);
                }
                lvTag.addView(rlTag);

                //view
                if(i==totPkg-1) {
                    View viewBtm = new View(getActivity().getApplicationContext());
                    int viewBtmHeight=(int)(1 * getResources().getDisplayMetrics().density);
                    viewBtm.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewBtmHeight));
                    viewBtm.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.gray_24));
                    lvTag.addView(viewBtm);
                }
            }
        }catch (Exception e){
            Logger.getInstance().error(TAG,e);
        }
    }

    //Method to handle permission result.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles request code 101: a granted permission starts the scanner, and a denial calls
        // DisplayUtil.quit().
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startQrCodeScan();
            else
                DisplayUtil.getInstance().quit();
        }
    }

    /**
     * Both variants open QrcodeActivity with totPkg. Scan mode asks for the last-drop scan, and
     * its results are read back from the DB in onActivityResult. Tag mode passes the order
     * reference and the ids already set, comma-joined as "A1,B2", and gets the full list back in
     * the rfId extra.
     */
    private void startQrCodeScan() {
        try {
            if (isScan) {
                // start scan for lastdrop
                Intent intent = new Intent(getActivity(), QrcodeActivity.class);
                intent.putExtra("isScan", true);
                intent.putExtra("isLastDrop", true);
                intent.putExtra("totPkg", totPkg);
                startActivityForResult(intent, SCAN_REQUEST);
            } else {
                //start scan activity
                Intent intent = new Intent(getActivity(), QrcodeActivity.class);
                intent.putExtra("orderNo", task.getRefNo());
                intent.putExtra("totPkg", totPkg);
                if (rfIds.size() > 0) {
                    intent.putExtra("rfId", TextUtils.join(",", rfIds));
                }
                startActivityForResult(intent, QRCODE_REQUEST_CODE);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    //Method to handle the scan results.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SCAN_REQUEST rebuilds every row from the reloaded task's rfIdSwipe. QRCODE_REQUEST_CODE
        // takes the returned comma list as the whole new set, saves it, and fills the rows in
        // place.
        switch (requestCode) {
            case SCAN_REQUEST:
                try {
                    // Only the first task in the "DsplTasks" list is used, and it replaces the
                    // field, so later reads of task see the DB copy.
                    ArrayList<Task> tskLst = (ArrayList<Task>) new TaskHandlerUpdate().getTasksFromDB(MyApplication.getInstance().getApplicationContext(), task.getTaskId(), 0).get("DsplTasks");
                    if (tskLst != null) {
                        task = tskLst.get(0);
                        if (task.getRfIdSwipe() != null && !task.getRfIdSwipe().equalsIgnoreCase("")) {
                            int totalRfids = (task.getRfIdSwipe().length());
                            String[] splitRfId = task.getRfIdSwipe().substring(1, totalRfids - 1).split(",");
                            rfIds = new LinkedHashSet(Arrays.asList(splitRfId));
                            displayData(splitRfId);
                            if(rfIds != null) {
                                if (rfIds.size() == totPkg) {
                                    showNextBtn();
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case QRCODE_REQUEST_CODE:{
                try {
                    // If data or its rfId extra is missing, the exception is caught before rfIds
                    // or the order change.
                    String rf = data.getStringExtra("rfId");
                    String[] splitRfId = rf.split(",");
                    rfIds = new LinkedHashSet(Arrays.asList(splitRfId));
                    sendRfidsToServer(rf);
                    if(rfIds != null) {
                        if (rfIds.size() == totPkg) {
                            showNextBtn();
                        }
                    }
                    updateData(splitRfId);
                    Logger.getInstance().info(TAG,"Tag Association : "+rf+"\n"+"order no: "+task.getRefNo());
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
        }


    }

    //Save rfIds to the order and queue the update.
    private void sendRfidsToServer(String rfIds){
        try{
            if (rfIds!=null && !rfIds.equalsIgnoreCase("")){
                OrderHandler oHndlr = new OrderHandler(MyApplication.getInstance().getApplicationContext());
                ContentValues cValue=new ContentValues();
                String rfIid = "[" + rfIds + "]";
                cValue.put("rfid",rfIid);
                cValue.put("status", 6);
                oHndlr.updateOrderDataToDB(cValue,task.getOrderId());
                oHndlr.saveOrderUpdateToTempDb(13,rfIds,task.getOrderId(),task.getTaskId());
                task.setRfId(rfIid);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Update rfid in temp Db.
    private void updateRfidTaskSeqToTemp(String temp){
        OrderHandler oHndlr = new OrderHandler(MyApplication.getInstance().getApplicationContext());
        if(temp !=null && !temp.equalsIgnoreCase(""))
            oHndlr.saveOrderUpdateToTempDb(13,temp,task.getOrderId(),task.getTaskId());
        else {
            temp = task.getTaskId()+","+13;
            oHndlr.deleteData(Schema.TaskSequence.CONTENT_URI.buildUpon().appendPath(temp).build());
        }
    }

    //Method to resolve the intents.
    public void resolveIntent(Intent iData) {
        // Reacts only to the three NFC discovery actions. The tag id is read only when the intent
        // has no NDEF message array; it goes to scanHandler for type 4 and to processPkgId for
        // every other type.
        String action = iData.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rAWMsgs = iData.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            NdefMessage[] msgs;
            if (rAWMsgs != null) {
                msgs = new NdefMessage[rAWMsgs.length];
                for (int i = 0; i < rAWMsgs.length; i++)
                    msgs[i] = (NdefMessage) rAWMsgs[i];
            } else{
                // Unknown tag type
                Parcelable t=iData.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                NfcHandler nfcHndlr=new NfcHandler();
                String rfId = nfcHndlr.getTagId(t);
                if(task.getType()==4) {
                    scanHandler(rfId);
                }else
                    processPkgId(rfId);

            }
        }
    }

    /**
     * An id already in the set is ignored silently. isRfIdRegstrd returns the order number already
     * holding the id, or null; an id held elsewhere only shows a toast naming that order. A free
     * id is added while the set is short of totPkg; e.g. the third of three shows "3 of 3: Order
     * #…", is saved, fills a row and enables Next. Once the set is full, further ids only show the
     * count.
     */
    private void processPkgId(String rfId){
        try {


            //Adding to existing list.
            if (rfIds == null) {
                rfIds = new LinkedHashSet<String>();
            }

            if (!rfIds.contains(rfId)) {
                String orderNo = new OrderHandler(MyApplication.getInstance().getApplicationContext()).isRfIdRegstrd("rfid", rfId);
                if (orderNo == null) {
                    if (totPkg != rfIds.size()) {
                           rfIds.add(rfId);

                            new NotificationUtility().soundNotification(getActivity().getApplicationContext(), false);

                            String toastMsg = rfIds.size() + " of " + totPkg + ": " + "Order #" + task.getRefNo();
                            new CustomToast().showToast(getActivity(), toastMsg, null, false, null,false);

                            // Saves the whole set each time, not just the new id, so the stored
                            // list matches rfIds.
                            String rfIdS = TextUtils.join(",", rfIds);
                            sendRfidsToServer(rfIdS);
                            if(rfIds != null) {
                                if (rfIds.size() == totPkg) {
                                    showNextBtn();
                                }
                            }
                            updateData(rfIdS.split(","));

                            Logger.getInstance().info(TAG, "Tag Association : " + rfIdS + "\n" + "order no: " + task.getRefNo());

                    }else{
                        String toastMsg = rfIds.size() + " of " + totPkg + ": " + "Order #" + task.getRefNo();
                        new CustomToast().showToast(getActivity(), toastMsg, null, false, null,false);
                    }
                }else{
                    String toastMsg = rfIds.size()+ " of " + totPkg+" "+"Order #"+ task.getRefNo();
                    new CustomToast().showToast(getActivity(), toastMsg, orderNo, false, null,false);
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }
    //Method to update data.
    private void updateData(String[] rfIds){
        try {
            for (int i = 0; i < rfIds.length; i++) {

                RelativeLayout rl=null;
                rl = ((RelativeLayout) lvTag.findViewWithTag(rfIds[i]));
                if (rl==null) {
                    //find the first free row, tagged with its index
                    int k = 0;
                    // Tries indexes 0, 1, 2… and takes the first row still tagged with its own
                    // index. The loop repeats until such a row is found or every row was tried.
                    do {
                        rl = ((RelativeLayout) lvTag.findViewWithTag(String.valueOf(k)));
                        if (rl == null)
                            k++;
                    } while (rl == null && k < totPkg);
                    if (rl == null)
                        continue;
                }

                rl.setTag(rfIds[i]);
                TextView tv = ((TextView) rl.getChildAt(1));
                ImageView iv = (ImageView) rl.getChildAt(2);
                ImageView iv1=(ImageView)rl.getChildAt(0);

                String getTag=(String)iv.getTag();
                // A filled status tag keeps its row index, e.g. "0_A1"; a placeholder "Img_k"
                // takes the loop index i instead. The label and status tags are rebuilt so the
                // delete handler can find the label from "text_" plus the status tag.
                if(!getTag.startsWith("Img")){
                    String[] splitTag = getTag.split("_");
                    tv.setTag("text_" + splitTag[0] + "_" + rfIds[i]);
                    iv.setTag(splitTag[0] + "_" + rfIds[i]);
                }else {
                    tv.setTag("text_" + i + "_" + rfIds[i]);
                    iv.setTag(i + "_" + rfIds[i]);
                }

                tv.setText(rfIds[i]);
                tv.setTextColor(ContextCompat.getColor(getContext(),R.color.black_text));
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(0);
                iv.setImageResource(R.drawable.ic_done_copy);
                iv1.setImageResource(0);
                iv1.setImageResource(R.mipmap.ic_qr_code_60);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Scan handler.
    private void scanHandler(String rfid){

        try {
            OrderHandler oHndlr = new OrderHandler(getActivity().getApplicationContext());
            Tag tag = oHndlr.updateRfIdEnableToOrder(rfid, false, new Tag(), 0, false);
            if(tag != null) {
                if (!tag.isTagAlrdyMapped()||tag.getTaskType()!=6) {
                    new NotificationUtility().soundNotification(getActivity().getApplicationContext(), false);

                    Logger.getInstance().info(TAG, "tag scanned");

                    String toastMsg = tag.getTagScanedSts() + ": " + "Order #" + tag.getRefNo();
                    new CustomToast().showToast(getActivity(), toastMsg, null, true, tag.getRecvCity(),false);


                    // The stored list is rebuilt from rfIdSwipe plus the new id. A repeated id is
                    // absorbed by both sets, so the count does not grow. The HashSet written back
                    // keeps no order, while rfIds keeps the stored order for counting.
                    String total = task.getRfIdSwipe();
                    Set rfidListToString = null;


                    if(total!=null && !total.equalsIgnoreCase("")) {
                        String[] splitRfId = total.substring(1, (total.length() - 1)).trim().split(",");
                        rfidListToString = new HashSet<>(Arrays.asList(splitRfId));
                        rfIds = new LinkedHashSet(Arrays.asList(splitRfId));

                    }
                    else{
                        rfidListToString=new HashSet();
                        rfIds = new LinkedHashSet();
                    }
                    rfidListToString.add(rfid);
                    rfIds.add(rfid);

                    String rfIdS = "[" + TextUtils.join(",", rfidListToString) + "]";
                    task.setRfIdSwipe(rfIdS);
                    updateData((rfIdS.substring(1,(rfIdS.length() - 1)).trim().split(",")));

                    if(rfIds != null) {
                        if (rfIds.size() == totPkg) {
                            showNextBtn();
                        }
                    }

                    Logger.getInstance().info(TAG, "Tag scan : " + rfIdS + "\n" + "order no: " + task.getRefNo());
                } else {
                    Logger.getInstance().info(TAG, "tag not scanned");
                }
            }else
                Toast.makeText(getContext(), "tag null", Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Lets the host read the task together with any ids set here.
     */
    public Task getTask(){
        return task;
    }

    //method to check action.
    private void checkAction(boolean isRfIdEqual){
        try {
            if(!tagActSts.equalsIgnoreCase("")) {
                String[] splitStr=tagActSts.split("_");
                // priority is static, so the last parsed value is shared by every instance of this
                // fragment.
                priority=Integer.parseInt(splitStr[0]);
                String isAct=splitStr[1];
                if (isAct.equalsIgnoreCase("2")||isRfIdEqual) {
                    isNext=true;
                    tvBottom.setText(getString(R.string.next));
                } else if (isAct.equalsIgnoreCase("1")) {
                    if (priority == 1) {
                        isNext=false;
                        tvBottom.setText(getString(R.string.label_sig_scan));
                        ivScan.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_qr_code_white));
                        ivNext.setVisibility(View.INVISIBLE);
                    }else {
                        isNext=false;
                        tvBottom.setText(getString(R.string.label_sig_scan));
                        ivScan.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_qr_code_white));
                        tvSkip.setVisibility(View.VISIBLE);
                        ivScan.setVisibility(View.VISIBLE);
                        ivNext.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }catch (Exception e){
            Logger.getInstance().error(TAG,e);
        }
    }

    //Method to update action.
    private void updateAction(boolean isRfUpdate){
        if (task.getActs().length() > 1 && task.getActs() != null) {
            ActionHandler.getInstance().checkActionStatus(17, false, isRfUpdate);
            mListener.updatedActionStatus();
            String[] resp=tagActSts.split("_");
            tagActSts=resp[0] + "_" + (isRfUpdate?"1":"2") + "_" + resp[2];
            mListener.OnActionStatus(tagActSts);
        }
    }


    //Show next button when all packages are tagged.
    private void showNextBtn(){
        Logger.getInstance().info(TAG,"next show");
        isNext=true;
        tvBottom.setText(getString(R.string.next));
        ivNext.setVisibility(View.VISIBLE);
        ivScan.setVisibility(View.GONE);
        tvSkip.setVisibility(View.GONE);
        updateAction(false);
    }
}
