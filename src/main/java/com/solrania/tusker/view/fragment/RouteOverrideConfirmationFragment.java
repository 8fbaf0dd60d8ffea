/*
 * Shows the depot or transporter picked on the previous screen for a task, and lets the driver
 * confirm moving the drop to it. onCreate takes the RouteConfirmation from the arguments and keeps
 * the entry at its selectedPosition. onCreateView registers screen 33 with the host, binds the
 * views and fills them from that entry. Confirm queues a sync request with the target's id, its
 * type and the task id, behind a progress dialog that updateStatus later dismisses. updateStatus
 * then reports success, a 400.99 code that ends the activity, or any other failure.
 */
package com.solrania.tusker.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.model.request.RouteOverrideConfirmation;
import com.solrania.tusker.model.view.RouteConfirmation;
import com.solrania.tusker.model.view.RouteTransporterOrDepot;
import com.solrania.tusker.preference.RouteOverridePreference;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.DisplayUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NetworkUtil;
import com.solrania.tusker.util.NumberUtil;
import com.solrania.tusker.util.ProgressDialogUtil;
import com.solrania.tusker.util.ToastMessageUtil;
import com.solrania.tusker.view.OnChildFragmentInteraction;
import com.solrania.tusker.view.dialog.RouteConfirmationDialog;

import java.util.Objects;

import org.json.JSONObject;

public class RouteOverrideConfirmationFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "RouteOverrideConfirmationFragment";
    private static final String SCREEN_NO = "screenNo";
    private static final String DATA = "data";
    private static final String TITLE = "Route Override Confirmation";

    /**
     * Values sent as the request's action field; onClick picks one from isDepot().
     */
    private static final String TRANSPORTER = "TRANSPORTER";
    private static final String DEPOT = "DEPOT";

    /**
     * Screen number this fragment was opened under; the three-argument overload starting with data
     * reports it as the back screen.
     */
    private int screenNo;
    private RouteConfirmation routeConfirmation;
    /**
     * The picked entry, fixed in onCreate and read by the display, call and confirm steps.
     */
    private RouteTransporterOrDepot transporterOrDepot;

    /**
     * Set in onAttach and cleared in onDetach; both send methods do nothing while it is null.
     */
    private OnChildFragmentInteraction mListener;
    /**
     * Progress dialog, created on first use and reused for later confirms.
     */
    private Dialog dialog;


    private TextView tvHeader, tvName, tvPhone, tvDistance, tvDuration, tvLastOnline, tvWeight, tvBottomOptions;
    private ImageButton ibCall;

    private ImageView ivBack;
    private FrameLayout fvBack;

    public RouteOverrideConfirmationFragment() {
    }

    /**
     * The RouteConfirmation must carry a list and a selectedPosition inside it, because onCreate
     * indexes the list without a check.
     */
    public static RouteOverrideConfirmationFragment newInstance(int param1, RouteConfirmation param2) {
        RouteOverrideConfirmationFragment fragment = new RouteOverrideConfirmationFragment();
        Bundle args = new Bundle();
        args.putInt(SCREEN_NO, param1);
        args.putParcelable(DATA, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            screenNo = getArguments().getInt(SCREEN_NO);
            routeConfirmation = getArguments().getParcelable(DATA);
            // Needs DATA to be present and selectedPosition to be within transporterOrDepotList,
            // otherwise this get throws.
            transporterOrDepot = routeConfirmation.transporterOrDepotList.get(routeConfirmation.selectedPosition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registers this screen with the host before the view exists; move is false, so the host
        // gets title and data but no screen change.
        sendDataToActivity(false, 33, routeConfirmation);
        View view = inflater.inflate(R.layout.fragment_route_override_confirmation, container, false);
        initUi(view);
        // Must run after initUi, because it styles the fields that initUi binds.
        addUiDesign();
        populateData();
        FireBaseAnalyticsUtil.getInstance().logCurrScreen(this.getClass().getName());
        return view;
    }

    private void addUiDesign() {
        tvName.setTypeface(FontUtil.getInstance().getFont(0));
        tvPhone.setTypeface(FontUtil.getInstance().getFont(0));
        tvDistance.setTypeface(FontUtil.getInstance().getFont(0));
        tvDuration.setTypeface(FontUtil.getInstance().getFont(0));
        tvLastOnline.setTypeface(FontUtil.getInstance().getFont(0));
        tvWeight.setTypeface(FontUtil.getInstance().getFont(0));
    }

    private void initUi(View view) {
        tvHeader = (TextView) view.findViewById(R.id.tv_header);
        tvHeader.setText(getString(R.string.drop_to).toUpperCase());

        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        fvBack = (FrameLayout) view.findViewById(R.id.fv_back);
        fvBack.setOnClickListener(this);

        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvPhone = (TextView) view.findViewById(R.id.tv_phone);

        tvLastOnline = (TextView) view.findViewById(R.id.tv_last_online_timestamp);
        tvDistance = (TextView) view.findViewById(R.id.tv_distance);
        tvDuration = (TextView) view.findViewById(R.id.tv_time);
        tvWeight = (TextView) view.findViewById(R.id.tv_weight);
        ibCall = (ImageButton) view.findViewById(R.id.ib_call);
        tvBottomOptions = (TextView) view.findViewById(R.id.tv_bottom);
    }

    private void populateData() {
        tvBottomOptions.setText(getString(R.string.confirm).toUpperCase());

        try {
            tvName.setText(transporterOrDepot.getName());
            tvPhone.setText(transporterOrDepot.getPhoneNumber());

            // When the timestamp is absent, the last-online text keeps whatever the layout sets.
            if (transporterOrDepot.getLastOnlineTimeStamp() != null) {
                tvLastOnline.setText(getString(R.string.last_online_at, DateTimeUtil.getFormattedDate(transporterOrDepot.getLastOnlineTimeStamp())));
            }

            if (transporterOrDepot.getTimeToReach() == null) {
                tvDuration.setText(getString(R.string.NA));
            } else {
                // DateTimeUtil picks the minutes or hours label passed in, based on the value.
                tvDuration.setText(DateTimeUtil.getHoursOrMins(transporterOrDepot.getTimeToReach(), getString(R.string.minutes), getString(R.string.hours)));
            }

            if (transporterOrDepot.getAvailableWeight() == null) {
                tvWeight.setText(getString(R.string.NA));
            } else {
                // Weight is rounded to a whole number of kilograms, e.g. 12.6 shows as 13.
                tvWeight.setText(getString(R.string.kilograms, Math.round(transporterOrDepot.getAvailableWeight().doubleValue())));
            }

            // For example, 2500 becomes 2.5 before NumberUtil formats it.
            if (transporterOrDepot.getDistance() == null) {
                tvDistance.setText(getString(R.string.NA));
            } else {
                // distance is in meters, shown in kilometers
                tvDistance.setText(getString(R.string.kilometers, NumberUtil.getDisplayValue(transporterOrDepot.getDistance().doubleValue() / 1000.0)));
            }
        } catch (Exception e) {
            // A failure stops filling the remaining fields, but the click listeners below are
            // still set because they sit outside the try.
            e.printStackTrace();
            Logger.getInstance().error(TAG, e);
        }

        // ACTION_DIAL only opens the dialer with the number filled in; the user places the call,
        // so no call permission is needed.
        ibCall.setOnClickListener(view -> {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + transporterOrDepot.getPhoneNumber()));
            startActivity(callIntent);
        });

        tvBottomOptions.setOnClickListener(this);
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
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.fv_back:
                // Back hands the whole routeConfirmation, including its fetched list, to screen 34
                // with move true, so the list screen can reuse the list instead of downloading it
                // again.
                sendDataToActivity(routeConfirmation, true, 34);
                break;

            case R.id.tv_bottom:
                // When offline, an alert is shown and nothing is sent; the analytics event is
                // logged only when a request is attempted.
                if (NetworkUtil.isConnected(getContext())) {
                    confirmRouteOverride(transporterOrDepot.getId(), routeConfirmation.task.getTaskId(), transporterOrDepot.isDepot() ? DEPOT : TRANSPORTER);
                    FireBaseAnalyticsUtil.getInstance().logEvent("RouteOverride_Confirm", null);
                } else
                    DisplayUtil.showAlert(getString(R.string.route_confirmation), getString(R.string.internet_not_avail_msg), false, getActivity());
                break;
        }
    }

    private void confirmRouteOverride(String depotOrTransporterId, String orderNo, String type) {
        // Checked again here, so a direct call while offline gives a toast and queues nothing.
        if (!NetworkUtil.isConnected(getContext()))
            ToastMessageUtil.showToast(getContext(), getString(R.string.internet_not_avail_msg));
        else {
            try {
                // Shown before the request is built, so it stays up until updateStatus hides it.
                showDialog();
                RouteOverrideConfirmation routeOverrideConfirmation = new RouteOverrideConfirmation();
                RouteOverrideConfirmation.Pl pl = new RouteOverrideConfirmation.Pl();

                pl.transporterOrDepotId = depotOrTransporterId;
                pl.action = type;

                routeOverrideConfirmation.pl = pl;

                // Gson serializes the pl block, then TASK_ID is added to the top level of that
                // object beside pl.
                String data = new Gson().toJson(routeOverrideConfirmation);
                JSONObject jsonObject = new JSONObject(data);
                jsonObject.put("TASK_ID", orderNo);
                // Queued through SyncUtils under request code 33; this method does not wait for a
                // reply.
                SyncUtils.dataSyncReq(33, jsonObject.toString());
                Logger.getInstance().info(TAG, "Confirm route override, order no: " + orderNo);
            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
        }
    }

    private void showDialog() {
        if (dialog == null) {
            dialog = ProgressDialogUtil.createDialog(getContext());
        }
        dialog.show();
    }

    /**
     * Overload for going to another screen: it records this fragment's own screenNo as the back
     * screen and sends data as the payload, without a title.
     */
    public void sendDataToActivity(Object data, boolean move, int screenNo) {
        if (mListener != null) {
            FragmentHandler fragmentHandler = new FragmentHandler();
            fragmentHandler.setIsBackFragmentMove(false);
            fragmentHandler.setIsNextFragmentMove(move);
            fragmentHandler.setData(data);
            fragmentHandler.setCurrFragment(this);
            fragmentHandler.setBackScrNo(this.screenNo);
            fragmentHandler.setScrNo(screenNo);
            mListener.OnChildFragmentInteraction(fragmentHandler);
        }
    }

    /**
     * Overload for registering this screen: it sets the title, always sends routeConfirmation as
     * data, puts dataToSend in the back data, and sets no back screen number.
     */
    public void sendDataToActivity(boolean move, int screenNo, Object dataToSend) {
        if (mListener != null) {
            FragmentHandler fragmentHandler = new FragmentHandler();
            fragmentHandler.setTitle(TITLE);
            fragmentHandler.setIsBackFragmentMove(false);
            fragmentHandler.setIsNextFragmentMove(move);
            fragmentHandler.setData(routeConfirmation);
            fragmentHandler.setCurrFragment(this);
            fragmentHandler.setScrNo(screenNo);
            fragmentHandler.setBackScrData(dataToSend);
            mListener.OnChildFragmentInteraction(fragmentHandler);
        }
    }

    /**
     * Dismisses the progress dialog first. On success, a dialog names the new drop, and its action
     * saves that name under the task id, then moves to screen 3 with the task. Code 400.99 ends
     * the activity with result 3, a taskFinish flag and the task id. Any other failure only shows
     * the response text.
     */
    public void updateStatus(boolean status, String response, String statusCode) {
        hideDialog();
        if (status) {
            String text = getString(R.string.drop_change_requested_to, transporterOrDepot.getName());
            new RouteConfirmationDialog(getContext(), text, () -> {
                RouteOverridePreference.getInstance(getContext()).saveName(routeConfirmation.task.getTaskId(), transporterOrDepot.getName());
                sendDataToActivity(routeConfirmation.task, true, 3);
            }).initDialog();
        } else if (Objects.equals(statusCode, "400.99")) {
            try {
                ToastMessageUtil.showToast(getContext(), response);
                Intent intent = new Intent();
                intent.putExtra("taskFinish", true);
                intent.putExtra("taskId", routeConfirmation.task.getTaskId());
                ((Activity) getContext()).setResult(3, intent);
                getActivity().finish();
            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
        } else {
            ToastMessageUtil.showToast(getContext(), response);
        }
    }

    /**
     * Does nothing if showDialog never ran.
     */
    private void hideDialog() {
        if (dialog != null)
            dialog.dismiss();
    }
}
