/*
 * Shows a task's customer and address and lets the user record the task's location, skip that
 * step, or go back. The Task and a flag arrive in the arguments bundle; onCreate reads them before
 * onCreateView fills the views and wires the listeners. Every move is reported through
 * sendDataToActivity, which wraps the task and a screen number in a FragmentHandler and hands it
 * to the hosting context. The host must implement OnChildFragmentInteraction, since onAttach
 * throws otherwise and all navigation goes through it.
 */
package com.solrania.tusker.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.solrania.tusker.MyApplication;
import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.services.LocationService;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.view.OnChildFragmentInteraction;

public class SetLocationFragment extends Fragment {

    private static final String TASK_DATA = "TASK";
    private static final String SET_LOC_WITHOUT_COMPLETING_TASK = "setLocWithoutTASKCOMP";

    private TextView tvOrderLbl, tvOrderNo, tvBtmFst, tvBtmScnd, tvBtmThird, tvBtmFourth;
    private TextView tvSetLoc, tvSkip;
    private LinearLayout lvTag;
    private RelativeLayout rvBottom;
    private ImageView ivLocation, ivNext;
    private ImageView ivBack;
    private FrameLayout fvBack;

    private Task task;
    /**
     * Stays false when the fragment has no arguments.
     */
    private boolean isSetTaskLocWithoutTaskComp = false;
    private OnChildFragmentInteraction mListener;
    /**
     * Taken from the runtime class name and logged to analytics as the current screen name.
     */
    private final String TAG = getClass().getName();

    /**
     * Values are stored in the arguments bundle rather than fields, so the framework restores them
     * if it recreates the fragment.
     */
    public static SetLocationFragment newInstance(Task task, boolean setLocationWithoutTaskCompletion) {
        SetLocationFragment fragment = new SetLocationFragment();
        Bundle args = new Bundle();
        args.putParcelable(TASK_DATA, task);
        args.putBoolean(SET_LOC_WITHOUT_COMPLETING_TASK, setLocationWithoutTaskCompletion);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The task is read only here, and later methods dereference it, so the fragment must be
        // created through newInstance with a non-null task.
        if (getArguments() != null) {
            task = getArguments().getParcelable(TASK_DATA);
            isSetTaskLocWithoutTaskComp = getArguments().getBoolean(SET_LOC_WITHOUT_COMPLETING_TASK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // onAttach has already run by this point, so mListener is set and the host is told about
        // screen 31 with no forward move before the layout even exists.
        sendDataToActivity(false, 31);
        View view = inflater.inflate(R.layout.fragment_set_location, container, false);
        initUi(view);
        setFonts();
        displayLocation();
        initListener();
        FireBaseAnalyticsUtil.getInstance().logCurrScreen(TAG);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

        // Clearing the listener makes sendDataToActivity do nothing once the fragment is detached.
        mListener = null;
    }

    private void initUi(View view) {

        ivBack = view.findViewById(R.id.iv_back);
        fvBack = view.findViewById(R.id.fv_back);

        tvOrderLbl = view.findViewById(R.id.tv_order_lbl);
        tvOrderNo = view.findViewById(R.id.tv_order_no);
        tvOrderNo.setText(task.getRefNo());

        tvBtmFst = view.findViewById(R.id.tv_btm_fst);
        tvBtmScnd = view.findViewById(R.id.tv_btm_scnd);
        tvBtmThird = view.findViewById(R.id.tv_btm_third);
        tvBtmFourth = view.findViewById(R.id.tv_btm_fourth);

        rvBottom = view.findViewById(R.id.rv_bottom);
        tvSetLoc = view.findViewById(R.id.tv_bottom);
        tvSkip = view.findViewById(R.id.tv_bottom_skip);

        ivLocation = view.findViewById(R.id.iv_sig);
        ivNext = view.findViewById(R.id.iv_bottom_right);
        // getContext is non-null here because this runs from onCreateView while the fragment is
        // attached.
        ivLocation.setImageDrawable(ContextCompat
                .getDrawable(getContext(), R.mipmap.ic_location_white));

        // INVISIBLE rather than GONE keeps the next arrow's layout space while hiding it.
        tvSkip.setVisibility(View.VISIBLE);
        ivLocation.setVisibility(View.VISIBLE);
        ivNext.setVisibility(View.INVISIBLE);
    }

    private void setFonts() {
        // Font indexes are passed to FontUtil as they stand.
        tvOrderLbl.setTypeface(FontUtil.getInstance().getFont(1));
        tvOrderNo.setTypeface(FontUtil.getInstance().getFont(1));
        tvBtmFst.setTypeface(FontUtil.getInstance().getFont(2));
        tvBtmScnd.setTypeface(FontUtil.getInstance().getFont(1));
        tvBtmThird.setTypeface(FontUtil.getInstance().getFont(1));
        tvBtmFourth.setTypeface(FontUtil.getInstance().getFont(1));
        tvSetLoc.setTypeface(FontUtil.getInstance().getFont(0));
        tvSkip.setTypeface(FontUtil.getInstance().getFont(0));
    }

    private void displayLocation() {

        // For task types other than 2 and 4, the first and second bottom texts keep whatever the
        // layout defines.
        String customer = task.getName();
        // Type 2 shows the pickup texts, type 4 the drop texts
        if (task.getType() == 2) {
            tvBtmScnd.setText(getString(R.string.pickup_loc_msg));
            tvBtmFst.setText(getString(R.string.pickup_loc));
        } else if (task.getType() == 4) {
            tvBtmScnd.setText(getString(R.string.drop_loc_msg));
            tvBtmFst.setText(getString(R.string.drop_loc));
        }

        tvBtmThird.setText(customer);
        // Address line, locality and city plus pin become three lines, e.g. "12 main st", "old
        // town", "pune", "411001" gives "12 main st\nold town\npune 411001"; a null part is
        // concatenated as the text "null".
        String addStr = task.getAddressLine1() + "\n" + task.getLocality() + "\n" + task.getCity() + " " + task.getPin();
        String address = CommonUtil.getInstance().toFirstLetterUprCaseAdd(addStr);
        tvBtmFourth.setText(address);
        tvSetLoc.setText(getString(R.string.set_loc));
    }

    private void initListener() {
        // Tapping the whole bottom bar starts the location service before navigating, so the
        // service request is sent even though the screen changes right away.
        rvBottom.setOnClickListener(view -> {
            startLocService();
            navigateToNextScreen();
            FireBaseAnalyticsUtil.getInstance().logEvent("SetLocation_Done", null);
        });

        // Skip runs the same navigation but never starts the service.
        tvSkip.setOnClickListener(view -> {
            navigateToNextScreen();
            FireBaseAnalyticsUtil.getInstance().logEvent("SetLocation_Skip", null);
        });
        ivBack.setOnClickListener(view -> {
            sendDataToActivity(true, 3);
            FireBaseAnalyticsUtil.getInstance().logEvent("SetLocation_Back", null);
        });

        // The back frame repeats the back icon's action, so either view sends screen 3 with a
        // forward move.
        fvBack.setOnClickListener(view -> {
            sendDataToActivity(true, 3);
            FireBaseAnalyticsUtil.getInstance().logEvent("SetLocation_Back", null);
        });
    }


    /**
     * Uses the application context so the start request does not depend on this fragment's
     * context; the service receives checkInEnable true and the task's location id.
     */
    private void startLocService() {
        Intent locIntent = new Intent(MyApplication.getInstance()
                .getApplicationContext(), LocationService.class);
        locIntent.putExtra("checkInEnable", true);
        locIntent.putExtra("taskLocId", task.getLocId());
       MyApplication.getInstance()
                .getApplicationContext().startService(locIntent);
    }


    /**
     * With the flag set, screen 3 is sent directly. Otherwise type 2 asks the host for the screen
     * after 3. Any other type asks for the screen after 17 when rfId is non-null and non-empty,
     * else after 18; e.g. type 4 with rfId "" goes to getNextScreen(18).
     */
    private void navigateToNextScreen() {
        if (isSetTaskLocWithoutTaskComp) {
            sendDataToActivity(true, 3);
        } else {
            if (task.getType() == 2) {
                sendDataToActivity(true, mListener.getNextScreen(3));
            } else {
                if (task.getRfId() != null && !task.getRfId().equalsIgnoreCase(""))
                    sendDataToActivity(true, mListener.getNextScreen(17));
                else
                    sendDataToActivity(true, mListener.getNextScreen(18));
            }
        }
    }

    /**
     * A new FragmentHandler is built on every call, always with the back move false and the task's
     * reference number as its title, then passed to the host.
     */
    public void sendDataToActivity(boolean isNextFragMove, int scrNo) {

        if (mListener != null) {
            FragmentHandler fragmentHandler = new FragmentHandler();
            fragmentHandler.setTitle(task.getRefNo());
            fragmentHandler.setIsBackFragmentMove(false);
            fragmentHandler.setIsNextFragmentMove(isNextFragMove);
            fragmentHandler.setData(task);
            fragmentHandler.setCurrFragment(SetLocationFragment.this);
            fragmentHandler.setScrNo(scrNo);
            mListener.OnChildFragmentInteraction(fragmentHandler);
        }
    }
}
