/*
 * Shows the orders read through OrderHandler in a RecyclerView, with a floating button that opens
 * a new-order screen and an offline banner. onCreate requests a sync and creates orderHandler.
 * onCreateView reports the title to the host, binds the views and the button, and enables the
 * options menu. onActivityCreated attaches the layout manager, the first adapter and the row-tap
 * listener. Each onResume rebuilds the adapter from stored orders, and updateOrderData merges
 * newer orders into it behind a short refresh spinner.
 */
package com.solrania.tusker.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solrania.tusker.R;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.controller.OrderHandler;
import com.solrania.tusker.model.view.Orders;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NetworkUtil;
import com.solrania.tusker.view.OnFragmentInteractionListener;
import com.solrania.tusker.view.adapter.OrdersAdapter;
import com.solrania.tusker.view.swipe.RecyclerItemClickListener;

import java.util.ArrayList;

public class OrdersFragment extends Fragment {

    private static final String TAG = "OrdersFragment";
    private OrdersAdapter adapter;
    private RecyclerView recyclerView;
    private static final String TITLE = "title";
    private static final String ARG_PARAM2 = "param2";
    private FloatingActionButton addNewOrder;
    private String title;
    private OnFragmentInteractionListener mListener;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Kept from onCreateOptionsMenu so setMenuVisiability can run again on resume; null until the
     * menu has been created.
     */
    Menu menu;
    private OrderHandler orderHandler;
    private TextView offlineStatus;

    public OrdersFragment() {
        // Required empty public constructor
    }

    public static OrdersFragment newInstance(String param1, String param2) {
        OrdersFragment fragment = new OrdersFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once; title stays null without arguments, and sendDataToActivity then passes a null
        // title.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
        }
        // Requests a sync with the value 8 each time the fragment is created.
        SyncUtils.SyncReq(8);
        orderHandler = new OrderHandler(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mListener is already set because onAttach runs first, so the host gets the title with
        // scrNo 5 and no data, marked as neither a back nor a forward move.
        sendDataToActivity(title);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        initUi(view);
        initHandler();
        // Without this call onCreateOptionsMenu is never invoked for this fragment and menu stays
        // null.
        setHasOptionsMenu(true);
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    // to pass the fragment title to Activity
    private void sendDataToActivity(String title) {
        if (mListener != null) {
            FragmentHandler fragmentHandler = new FragmentHandler();
            fragmentHandler.setTitle(title);
            fragmentHandler.setIsBackFragmentMove(false);
            fragmentHandler.setIsNextFragmentMove(false);
            fragmentHandler.setData(null);
            fragmentHandler.setCurrFragment(this);
            fragmentHandler.setScrNo(5);
            mListener.onFragmentInteraction(fragmentHandler);
        }
    }

    private void initUi(View view) {
        recyclerView = view.findViewById(R.id.rv_tasks);
        addNewOrder = view.findViewById(R.id.addNewOrder);
        offlineStatus = view.findViewById(R.id.tv_nw_sts);
        offlineStatus.setTypeface(FontUtil.getInstance().getFont(1));
        mSwipeRefreshLayout = view.findViewById(R.id.orderListRefreshLayout);
        mSwipeRefreshLayout.setEnabled(false);
    }

    private void initHandler() {
        // Asks the host for a forward move to scrNo 7 with no data; taps after onDetach do
        // nothing.
        addNewOrder.setOnClickListener(v -> {
            if (null != mListener) {
                FragmentHandler fragmentHandler = new FragmentHandler();
                fragmentHandler.setTitle("");
                fragmentHandler.setIsBackFragmentMove(false);
                fragmentHandler.setIsNextFragmentMove(true);
                fragmentHandler.setCurrFragment(this);
                fragmentHandler.setScrNo(7);
                mListener.onFragmentInteraction(fragmentHandler);
            }
        });
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // onResume replaces this adapter soon after; the tap handler reads the adapter field
            // at tap time, so it indexes whichever adapter is current.
            adapter = new OrdersAdapter(getOrderDataFromDB(), getContext());
            LinearLayoutManager mLayoutManager =
                    new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnItemTouchListener(
                    new RecyclerItemClickListener(recyclerView,
                            (view, position) -> {
                                if (mListener != null) {
                                    FragmentHandler fragmentHandler = new FragmentHandler();
                                    fragmentHandler.setTitle("");
                                    fragmentHandler.setIsBackFragmentMove(false);
                                    fragmentHandler.setIsNextFragmentMove(true);
                                    // The tapped Orders is handed to the host as data for a
                                    // forward move to scrNo 6.
                                    Orders orders = (Orders) adapter.getOrdersList().get(position);
                                    fragmentHandler.setData(orders);
                                    fragmentHandler.setCurrFragment(this);
                                    fragmentHandler.setScrNo(6);
                                    mListener.onFragmentInteraction(fragmentHandler);
                                }
                            }) {
                        @Override
                        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                        }
                    });
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Passes a fixed 1L where updateOrderData passes the adapter's last download time.
     */
    private ArrayList getOrderDataFromDB() {
        return orderHandler.getOrders(1L);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the adapter on every resume and reapplies menu visibility, since menu may
        // already exist from an earlier creation.
        updateDataAdapter(getOrderDataFromDB());
        updateNetworkSts(NetworkUtil.isConnected(getContext()));
        setMenuVisiability();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void updateDataAdapter(ArrayList data) {
        adapter = new OrdersAdapter(data, getContext());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves a reference to this fragment under the key "5", which the host can read back with
        // getFragment; putFragment requires the fragment to belong to that FragmentManager.
        getFragmentManager().putFragment(outState, String.valueOf(5), this);
    }

    /**
     * The fetch runs at once on the calling thread using adapter.lstDwTime(); only the merge and
     * the spinner removal wait. Example: a call at 0 ms shows the spinner and loads the rows, and
     * at about 1000 ms merges them via updateList (skipped on null) and hides the spinner. adapter
     * must already exist, which holds after onActivityCreated; otherwise the error is logged.
     */
    public void updateOrderData() {
        try {
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setRefreshing(true);
            long lastUpdatedTime = adapter.lstDwTime();
            ArrayList dataFromServer = new OrderHandler(getContext()).getOrders(lastUpdatedTime);
            new Handler().postDelayed(() -> {
                Log.e("updateOrderData", Thread.currentThread().getName());
                if (dataFromServer != null) {
                    adapter.updateList(dataFromServer);
                }
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(false);
            }, 1000);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Any exception, such as a call before initUi, is swallowed and the banner stays unchanged.
     */
    public void updateNetworkSts(boolean isOnline) {
        try {
            if (isOnline) {
                offlineStatus.setVisibility(View.GONE);
            } else {
                offlineStatus.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
        setMenuVisiability();
    }

    /**
     * findItem returns null for a missing id, so the active menu must contain ic_more, refresh and
     * ic_scanner; the first two are shown and the scanner item is hidden.
     */
    private void setMenuVisiability() {
        if (menu != null) {
            menu.findItem(R.id.ic_more).setVisible(true);
            menu.findItem(R.id.refresh).setVisible(true);
            menu.findItem(R.id.ic_scanner).setVisible(false);
        }
    }


}
