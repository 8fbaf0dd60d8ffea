/*
 * Lets the user enter, save or clear a name and phone number for a nearby delivery of one task,
 * prefilled from the task passed in the fragment arguments. Saving checks that both fields are
 * filled, then writes them onto the task, stores a comma-joined record in NearByDeliveryPreference
 * keyed by customer id, and sends them through OrderHandler. After saving, it asks the hosting
 * activity to switch screens. Clearing empties the fields, the task values and the stored record,
 * and deletes a TaskSequence entry. All navigation goes through the OnChildFragmentInteraction
 * host set in onAttach.
 */
package com.solrania.tusker.view.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.controller.OrderHandler;
import com.solrania.tusker.database.Schema;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.preference.NearByDeliveryPreference;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.view.OnChildFragmentInteraction;

import java.util.Date;

public class TaskNearByDeliveryFragment extends Fragment implements View.OnClickListener {

    /**
     * Runtime class name, used both as the log tag and as the screen name sent to analytics.
     */
    private final String TAG = this.getClass().getName();
    private RelativeLayout rvTaskComp;
    private FrameLayout fvBack;
    private TextView tvHeader;
    private TextView tvClear;
    private TextView tvTaskComp;
    private ImageView ivBack;
    private OnChildFragmentInteraction mListener;
    private Task task;
    private EditText evName;
    private EditText evPhNo;
    /**
     * Screen number this fragment was opened from; sent as the back screen number, and the value
     * 22 makes both back and save return to screen 22.
     */
    private int screenNo;

    private static final String SCREEN_NO = "screenNo";
    private static final String DATA = "data";


    public TaskNearByDeliveryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param task Task
     * @return A new instance of fragment TaskNearByDeliveryFragment.
     */
    public static TaskNearByDeliveryFragment newInstance(int scrNo, Task task) {
        // Values go into the argument Bundle rather than fields so that onCreate can read them
        // again when the fragment is recreated.
        TaskNearByDeliveryFragment fragment = new TaskNearByDeliveryFragment();
        Bundle args = new Bundle();
        args.putInt(SCREEN_NO, scrNo);
        args.putParcelable(DATA, task);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only when present; initUi reads task, so the fragment relies on being
        // created through newInstance.
        if (getArguments() != null) {
            screenNo = getArguments().getInt(SCREEN_NO);
            task = getArguments().getParcelable(DATA);
        }
    }

    /**
     * onAttach has already run by now, so the first step reports this fragment to the host with
     * isNext false and screen number 32 before inflating, binding and styling the views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        sendDataToActivity(false,32);
        View view = inflater.inflate(R.layout.fragment_task_nearby_delivery, container, false);
        initUi(view);
        initFont();
        FireBaseAnalyticsUtil.getInstance().logCurrScreen(TAG);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interaction interface; any other host fails at
        // attach time.
        if (context instanceof OnChildFragmentInteraction) {
            mListener = (OnChildFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener makes sendDataToActivity a no-op once detached.
        mListener = null;
    }

    /**
     * Instantiate Ui components
     *
     * @param view view
     */
    private void initUi(View view) {
        tvHeader = view.findViewById(R.id.tv_header);
        tvHeader.setText(getString(R.string.deliver_to).toUpperCase());

        ivBack = view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        fvBack = view.findViewById(R.id.fv_back);
        fvBack.setOnClickListener(this);

        evName = view.findViewById(R.id.ev_name);
        evName.setText(task.getNearByDeliveryName());

        evPhNo = view.findViewById(R.id.ev_phno);
        evPhNo.setText(task.getNearByDeliveryPhno());

        // Both the bottom layout and its text view get this listener, so a tap on either one
        // saves.
        rvTaskComp = view.findViewById(R.id.rv_bottom);
        rvTaskComp.setOnClickListener(this);

        tvTaskComp = view.findViewById(R.id.tv_bottom);
        tvTaskComp.setOnClickListener(this);
        tvTaskComp.setText(R.string.save);

        // The shared bottom layout's skip view is relabeled as an upper-cased Clear action and
        // made visible.
        tvClear = view.findViewById(R.id.tv_bottom_skip);
        tvClear.setText(getString(R.string.label_sig_clear).toUpperCase());
        tvClear.setVisibility(View.VISIBLE);
        tvClear.setOnClickListener(this);

    }

    /**
     * initialize font
     */
    private void initFont() {
        tvHeader.setTypeface(FontUtil.getInstance().getFont(0));
        tvTaskComp.setTypeface(FontUtil.getInstance().getFont(0));
        evName.setTypeface(FontUtil.getInstance().getFont(0));
        evPhNo.setTypeface(FontUtil.getInstance().getFont(0));
        tvClear.setTypeface(FontUtil.getInstance().getFont(0));
    }

    /**
     * pass data to activity
     */
    public void sendDataToActivity(boolean isNext, int nextFragScr) {
        // Builds the navigation request: not a back move, the given next-move flag, the task as
        // data, this fragment, screenNo as the back screen and nextFragScr as the target; for
        // example, onCreateView sends (false, 32).
        if (mListener != null) {
            FragmentHandler fragmentHandler = new FragmentHandler();
            fragmentHandler.setIsBackFragmentMove(false);
            fragmentHandler.setIsNextFragmentMove(isNext);
            fragmentHandler.setData(task);
            fragmentHandler.setCurrFragment(this);
            fragmentHandler.setBackScrNo(screenNo);
            fragmentHandler.setScrNo(nextFragScr);
            mListener.OnChildFragmentInteraction(fragmentHandler);
        }
    }


    @Override
    public void onClick(View v) {
        // The back icon and its frame share one branch, as do the bottom layout and its text; the
        // back branch goes to screen 22 when opened from 22 and to screen 3 otherwise.
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.fv_back:
                if(screenNo==22){
                    sendDataToActivity(true, 22);
                }else{
                    sendDataToActivity(true, 3);
                }
                FireBaseAnalyticsUtil.getInstance().logEvent("TaskNearByDelivery_Back", null);
                break;

            case R.id.rv_bottom:
            case R.id.tv_bottom:
                nearByDelivery();
                FireBaseAnalyticsUtil.getInstance().logEvent("TaskNearByDelivery_NearBy_Delivery", null);
                break;

            case R.id.tv_bottom_skip:
                clearNearByDelivery();
                FireBaseAnalyticsUtil.getInstance().logEvent("TaskNearByDelivery_Clear", null);
                break;
            default:
                break;

        }
    }

    /** Save Near by Delivery*/
    private void nearByDelivery() {
        // Name is checked before phone, so only one warning shows per tap; a whitespace-only entry
        // is not empty and passes.
        if (evName.getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(getContext(), getString(R.string.name_warning), Toast.LENGTH_LONG).show();
        }else if (evPhNo.getText().toString().equalsIgnoreCase("")){
            Toast.makeText(getContext(), getString(R.string.phno_warning), Toast.LENGTH_LONG).show();
        }else{
            task.setNearByDeliveryName(evName.getText().toString());
            task.setNearByDeliveryPhno(evPhNo.getText().toString());
            //Save delivery details
            String value=evName.getText().toString()+","+evPhNo.getText().toString()+","+(new Date()).getTime();
            NearByDeliveryPreference.getInstance(getContext()).saveNearByDelivery(task.getCustId(), value);
            //Send Near by Delivery details
            OrderHandler orderHandler = new OrderHandler(getContext());
            orderHandler.sendNearByDelivery(task.getTaskId(),task.getOrderId(),evName.getText().toString(),evPhNo.getText().toString());
            //Go back to previous screen
            if (screenNo == 22) {
                sendDataToActivity(true, 22);
            } else if (task.getRfId() != null && !task.getRfId().equalsIgnoreCase("")) {
                int scrNo = mListener.getNextScreen(17);
                sendDataToActivity(true, scrNo);
            } else {
                int scrNo = mListener.getNextScreen(18);
                sendDataToActivity(true, scrNo);
            }
            Logger.getInstance().info(TAG, "Nearby Delivery, Order No: " + task.getRefNo());
        }
    }

    /** Clear Near by Delivery*/
    private void clearNearByDelivery(){
        // Clearing resets the fields, the task copy and the stored preference in that order,
        // without navigating away.
        evName.setText("");
        evPhNo.setText("");
        //Clear data
        task.setNearByDeliveryName("");
        task.setNearByDeliveryPhno("");
        NearByDeliveryPreference.getInstance(getContext()).clearNearByDelivery(task.getCustId());
        //Delete the task's drop remarks entry
        String[] sArr =  new String[1];
        // Key is the task id followed by ",dropRemarks", e.g. task 42 gives "42,dropRemarks",
        // appended as one path segment to the TaskSequence content URI.
        sArr[0] = task.getTaskId()+",dropRemarks";
        Uri UPDATE_URL;
        UPDATE_URL = Schema.TaskSequence.CONTENT_URI.buildUpon().appendPath(sArr[0]).build();
        OrderHandler orderHandler=new OrderHandler(getContext());
        // OrderHandler deletes whatever row that URI addresses.
        orderHandler.deleteData(UPDATE_URL);
    }

}
