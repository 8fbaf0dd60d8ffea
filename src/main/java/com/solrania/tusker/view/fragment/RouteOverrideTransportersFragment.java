/*
 * Lists nearby depots and transporters a task's drop can be moved to, and lets the driver pick
 * one. onCreate takes either a bare Task or a RouteConfirmation whose list is reused. When the
 * list is empty, onCreateView queues a request for 20 results with an empty query.
 * showDepotOrTransporters takes the response, refills the shared list in place and refreshes the
 * adapter. Tapping an entry wraps the task, list and position in a RouteConfirmation and moves to
 * screen 33; the search button sends filtered requests, while refresh and close repeat the
 * unfiltered one.
 */
package com.solrania.tusker.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.solrania.tusker.MyApplication;
import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.controller.LocationHandler;
import com.solrania.tusker.controller.RouteOverrideController;
import com.solrania.tusker.model.request.RouteDepotOrTransporter;
import com.solrania.tusker.model.view.RouteConfirmation;
import com.solrania.tusker.model.view.RouteTransporterOrDepot;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NetworkUtil;
import com.solrania.tusker.util.ProgressDialogUtil;
import com.solrania.tusker.util.ToastMessageUtil;
import com.solrania.tusker.view.OnChildFragmentInteraction;
import com.solrania.tusker.view.adapter.DividerDecoration;
import com.solrania.tusker.view.adapter.RouteTransporterAdapter;
import com.solrania.tusker.view.custom.CustomSearchView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RouteOverrideTransportersFragment extends Fragment implements View.OnClickListener, CustomSearchView.CustomSearchListener {
    private static final String TAG = "RouteOverrideTransporte";
    private static final String SCREEN_NO = "screenNo";
    private static final String DATA = "data";
    private static final String TITLE = "Route Override Transporters";

    private int screenNo;
    /**
     * Supplies the TASK_ID for downloads and is the payload for back navigation.
     */
    private Task task;

    private OnChildFragmentInteraction mListener;
    private Dialog dialog;

    private RouteTransporterAdapter adapter;
    private AppCompatButton btnSearch;
    private TextView tvHeader;

    private RecyclerView recyclerView;
    /**
     * Starts empty so a fragment opened with a bare Task still has a list. The adapter and item
     * clicks use this field, so refills happen in place.
     */
    private List<RouteTransporterOrDepot> list = new ArrayList<>();

    private ImageView ivBack;
    private FrameLayout fvBack;
    private CustomSearchView customSearchView;

    public RouteOverrideTransportersFragment() {
    }

    /**
     * param2 must be Parcelable, normally a Task or a RouteConfirmation, or the cast throws
     * ClassCastException.
     */
    public static RouteOverrideTransportersFragment newInstance(int param1, Object param2) {
        RouteOverrideTransportersFragment fragment = new RouteOverrideTransportersFragment();
        Bundle args = new Bundle();
        args.putInt(SCREEN_NO, param1);
        args.putParcelable(DATA, (Parcelable) param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            screenNo = getArguments().getInt(SCREEN_NO);
            Parcelable parcelable = getArguments().getParcelable(DATA);
            // A RouteConfirmation, like the one the confirmation screen sends back, brings its
            // already fetched list, so no download is needed. Any other Parcelable is cast to
            // Task.
            if (parcelable instanceof RouteConfirmation) {
                RouteConfirmation routeConfirmation = (RouteConfirmation) parcelable;
                task = routeConfirmation.task;
                list = ((RouteConfirmation) parcelable).transporterOrDepotList;
            } else {
                task = (Task) parcelable;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registers screen 34 with the host without moving.
        sendDataToActivity(false, 34);
        View view = inflater.inflate(R.layout.fragment_route_override_transporters, container, false);
        initUi(view);
        // Downloads only when no list was carried over in the arguments.
        if (list == null || list.isEmpty()) {
            downloadDepotOrTransporters("");
        }
        initFont();
        FireBaseAnalyticsUtil.getInstance().logCurrScreen(this.getClass().getName());
        return view;
    }

    private void downloadDepotOrTransporters(String query) {
        if (!NetworkUtil.isConnected(getContext())) {
            ToastMessageUtil.showToast(getContext(), getString(R.string.internet_not_avail_msg));
            return;
        } else {
            try {
                showProgress();
                RouteDepotOrTransporter detail = new RouteDepotOrTransporter();

                // Attaches the device's geo location from LocationHandler to the request.
                detail.geoLocation = new LocationHandler(MyApplication.getInstance().getApplicationContext()).getGeoLocation(true);

                detail.pl = new RouteDepotOrTransporter.Pl();
                detail.pl.query = query;
                // Each request asks for at most 20 entries, whatever the query.
                detail.pl.size = 20;

                String data = new Gson().toJson(detail);
                JSONObject jsonObject = new JSONObject(data);
                // TASK_ID is added to the top level of the serialized object, beside pl and
                // geoLocation.
                jsonObject.put("TASK_ID", task.getTaskId());
                // Queued under request code 32; results arrive later through
                // showDepotOrTransporters.
                SyncUtils.dataSyncReq(32, jsonObject.toString());

                Logger.getInstance().info(TAG, "Task route download, order no: " + task.getTaskId());
                FireBaseAnalyticsUtil.getInstance().logEvent("RouteOverrideTransporter_Download_Route_Override", null);
            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
        }
    }

    private void showProgress() {
        if (dialog == null) {
            dialog = ProgressDialogUtil.createDialog(getContext());
        }
        dialog.show();
    }

    private void initFont() {
        tvHeader.setTypeface(FontUtil.getInstance().getFont(0));
    }

    private void initUi(View view) {
        btnSearch = (AppCompatButton) view.findViewById(R.id.btn_search);
        tvHeader = (TextView) view.findViewById(R.id.tv_header);
        tvHeader.setText(getString(R.string.select_depot_transporter).toUpperCase());

        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        fvBack = (FrameLayout) view.findViewById(R.id.fv_back);
        fvBack.setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        customSearchView = (CustomSearchView) view.findViewById(R.id.customSearchView);
        customSearchView.setListener(this);

        btnSearch.setOnClickListener(view1 -> {
            String search = customSearchView.getQuery();
            // Short queries are rejected: "ab" only shows a toast, while "abc" sends a filtered
            // request.
            if (search.length() >= 3) {
                downloadDepotOrTransporters(search);
                FireBaseAnalyticsUtil.getInstance().logEvent("RouteOverrideTransport_Filter", null);
            } else
                ToastMessageUtil.showToastShort(getContext(), getString(R.string.enter_3_characters_search_depot_transporter));
        });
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
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here, after onCreate, so it receives the list chosen there. A tap builds a
        // RouteConfirmation from the current list and the tapped position, then moves to screen 33
        // with no back data.
        adapter = new RouteTransporterAdapter(list, getContext(), (view, pos) -> {
            sendDataToActivity(true, 33, new RouteConfirmation(task, list, pos), null);
        });
        setupRecyclerView(getContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fv_back:
            case R.id.iv_back:
                // Back goes to screen 3, with the task as data.
                sendDataToActivity(true, 3);
                FireBaseAnalyticsUtil.getInstance().logEvent("RouteOverride_Back", null);
                break;
        }
    }

    /**
     * Overload with the task as data and this fragment's screenNo as the back screen; it sets no
     * title.
     */
    public void sendDataToActivity(boolean move, int screenNo) {
        if (mListener != null) {
            FragmentHandler fragmentHandler = new FragmentHandler();
            fragmentHandler.setIsBackFragmentMove(false);
            fragmentHandler.setIsNextFragmentMove(move);
            fragmentHandler.setData(task);
            fragmentHandler.setCurrFragment(this);
            fragmentHandler.setBackScrNo(this.screenNo);
            fragmentHandler.setScrNo(screenNo);
            mListener.OnChildFragmentInteraction(fragmentHandler);
        }
    }

    private void setupRecyclerView(Context context) {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        DividerDecoration dataDivider = new DividerDecoration(getContext(), mLayoutManager.getOrientation());
        dataDivider.setDrawable(getResources().getDrawable(R.drawable.recycler_divider));
        recyclerView.addItemDecoration(dataDivider);

        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Overload with a title that sends the given RouteConfirmation as data.
     */
    public void sendDataToActivity(boolean move, int screenNo, RouteConfirmation data, Object dataToSend) {
        if (mListener != null) {
            FragmentHandler fragmentHandler = new FragmentHandler();
            fragmentHandler.setTitle(TITLE);
            fragmentHandler.setIsBackFragmentMove(false);
            fragmentHandler.setIsNextFragmentMove(move);
            fragmentHandler.setData(data);
            fragmentHandler.setCurrFragment(this);
            fragmentHandler.setScrNo(screenNo);
            fragmentHandler.setBackScrData(dataToSend);
            mListener.OnChildFragmentInteraction(fragmentHandler);
        }
    }

    /**
     * Dismisses the progress dialog. On failure, the current list stays as it is and a generic
     * error toast is shown.
     */
    public void showDepotOrTransporters(String response, boolean status) {
        hideDialog();

        if (status) {
            // This local list shadows the field; this.list below is the field that the adapter and
            // item clicks use.
            List<RouteTransporterOrDepot> list = new RouteOverrideController().getNearByDepotsOrTransporters(response);

            this.list.clear();
            this.list.addAll(list);
            // An empty result still clears the entries shown and then tells the user that nothing
            // was found.
            adapter.updateData(this.list);
            if (list.isEmpty())
                ToastMessageUtil.showToast(getContext(), getString(R.string.no_transporter_depot_found));
        } else {
            ToastMessageUtil.showToast(getContext(), getString(R.string.system_error_try_again_later));
        }
    }

    private void hideDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Refresh and close both reload the unfiltered list with an empty query.
     */
    @Override
    public void onRefreshClicked() {
        downloadDepotOrTransporters("");
    }

    @Override
    public void onCloseClicked() {
        downloadDepotOrTransporters("");
    }

    @Override
    public void onQueryUpdated(String query) {
        // Typed text shows the search button and close icon; an empty query hides the button and
        // brings back refresh.
        if (query.length() > 0) {
            btnSearch.setVisibility(View.VISIBLE);
            customSearchView.setRefreshVisibility(false);
            customSearchView.setCloseVisibility(true);
        } else {
            btnSearch.setVisibility(View.GONE);
            customSearchView.setRefreshVisibility(true);
            customSearchView.setCloseVisibility(false);
        }
    }
}
