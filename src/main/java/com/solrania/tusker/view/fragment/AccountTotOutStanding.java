/*
 * Lists account outstanding rows (AccountHeader items from AccountController) in a RecyclerView,
 * or shows a blank view when there are none. On creation it reports status to the activity and
 * builds the views. When online, it asks the sync layer through SyncUtils.dataSyncReq for fresh
 * account data after one second. The public updateAccounts reloads the list from AccountController
 * and redraws it after a further second. Scroll position lives in the static index and top fields,
 * so it is shared by every instance and survives recreation. searchAccount filters the loaded list
 * through the adapter, and tapping any row except position 0 reports that row's user id to the
 * activity.
 */
package com.solrania.tusker.view.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.AccountController;
import com.solrania.tusker.controller.FragmentController;
import com.solrania.tusker.model.view.AccountHeader;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NetworkUtil;
import com.solrania.tusker.view.OnFragmentInteractionListener;
import com.solrania.tusker.view.adapter.AccountTotOutstandingAdapter;
import com.solrania.tusker.view.swipe.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AccountTotOutStanding extends Fragment {

    private static final String TAG = "AccountTotOutStanding";
    /**
     * First visible position and its pixel offset, saved in onPause and restored in onResume and
     * after reloads; -1 means nothing is saved, so no scroll happens.
     */
    static public int index = -1;
    static public int top = -1;
    SwipeRefreshLayout swipeRefreshLayout;
    RelativeLayout rvBlank;
    Menu menu;
    private RecyclerView recyclerView;
    private AccountTotOutstandingAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private OnFragmentInteractionListener mListener;
    private TextView tvScan;
    private TextView tvTaskComp;
    private RelativeLayout rvBottom;
    private FrameLayout fvTask;
    private ImageView ivScan;
    private ImageView ivBottomRight;
    private View viewDevider;
    /**
     * Raw list of rows; item clicks cast its entries to AccountHeader.
     */
    private List accountList;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private static final String ACCOUNT_DATA = "data";
    TextView tvNoAccount;
    TextView tvNoAccountMsg;

    public static AccountTotOutStanding newInstance(Object object) {
        AccountTotOutStanding fragment = new AccountTotOutStanding();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Status is reported before the layout is inflated.
        FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, this, false, 29, null, null,null);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.fragment_account_tot_out_standing, container, false);
        initUi(view);
        initHandler();
        FireBaseAnalyticsUtil.getInstance().logCurrScreen(getClass().getName());
        isLastPage = ConfigPreference.getInstance().getBoolValue(getContext(), "isLastAccount");
        // dwAccounts uses swipeRefreshLayout, so it must come after initUi.
        dwAccounts();
        // Without this call onCreateOptionsMenu is never invoked and showMenuGroup never runs.
        setHasOptionsMenu(true);
        return view;
    }

    private void initUi(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout_view);
        // The pull gesture stays off until updateAccounts enables it; the spinner can still be
        // shown from code through setRefreshing.
        swipeRefreshLayout.setEnabled(false);
        tvScan = (TextView) view.findViewById(R.id.tv_bottom_skip);
        tvTaskComp = (TextView) view.findViewById(R.id.tv_bottom);
        tvTaskComp.setTypeface(FontUtil.getInstance().getFont(0));
        rvBottom = (RelativeLayout) view.findViewById(R.id.rv_bottom);
        fvTask = (FrameLayout) view.findViewById(R.id.fv_task);
        ivScan = (ImageView) view.findViewById(R.id.iv_sig);
        ivBottomRight = (ImageView) view.findViewById(R.id.iv_bottom_right);
        tvScan.setText(getText(R.string.account_cash_drawer));
        tvScan.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.nasty_green));
        tvTaskComp.setText(getText(R.string.account_my_account));
        tvScan.setVisibility(View.VISIBLE);
        ivScan.setVisibility(View.GONE);
        ivScan.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_qr_code_white));
        // INVISIBLE keeps the icon's layout space, where GONE would collapse it.
        ivBottomRight.setVisibility(View.INVISIBLE);
        viewDevider = view.findViewById(R.id.view_devider);
        viewDevider.setVisibility(View.VISIBLE);
        rvBlank = (RelativeLayout) view.findViewById(R.id.rv_blank);
        tvNoAccount = (TextView) view.findViewById(R.id.tv_title);
        tvNoAccountMsg = (TextView) view.findViewById(R.id.tv_msg);
        tvNoAccount.setTypeface(FontUtil.getInstance().getFont(0));
        tvNoAccountMsg.setTypeface(FontUtil.getInstance().getFont(1));
        tvNoAccount.setText(R.string.account_no_transaction_title);
        tvNoAccountMsg.setText(R.string.account_no_transaction_msg);
        ImageView ivNoData = (ImageView) view.findViewById(R.id.iv_no_data);
        ivNoData.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_earnings));

    }


    /**
     * Offline, it stops the spinner and sends no request. Online, it shows the spinner for 1000
     * ms, sends the request and clears the spinner right away, not when data arrives.
     */
    public void dwAccounts() {
        if (!NetworkUtil.isConnected(getContext())) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        swipeRefreshLayout.setRefreshing(true);
        new Handler().postDelayed(() -> {
                sendAccountReqToSync();
                swipeRefreshLayout.setRefreshing(false);
        }, 1000);


    }

    /**
     * Sends the JSON {"userScroll":false,"type":4} with request code 24. JSONObject.put declares a
     * checked JSONException, and this catch logs that or any other failure.
     */
    final void sendAccountReqToSync() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userScroll", false);
            jsonObject.put("type", 4);
            SyncUtils.dataSyncReq(24, jsonObject.toString());
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    private void initHandler() {
        // Same offline check and delayed request as dwAccounts, but run by the pull gesture, which
        // only works after updateAccounts.
        swipeRefreshLayout.setOnRefreshListener(() -> {
                if (!NetworkUtil.isConnected(getContext())) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendAccountReqToSync();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);

        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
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
        // showAccounts creates the adapter, so it must run before setAdapter below; otherwise a
        // null adapter would be set.
        showAccounts();
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(recyclerView, (view, position) -> {
            FireBaseAnalyticsUtil.getInstance().logEvent("AccountTotOutStanding_Item_Click", null);
            // Position 0 is ignored. Other positions index accountList directly, and a bad index
            // or a non-AccountHeader row is caught and logged.
            if (position != 0) {
                try {
                    AccountHeader accountObj = (AccountHeader) accountList.get(position);
                    FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, this, true, 27, accountObj.getUserId(), null,null);
                } catch (Exception e) {
                    Logger.getInstance().error(TAG, e);
                }
            }
        }) {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                Log.i("disallowIntercept", String.valueOf(disallowIntercept));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        scrollView();

    }

    private void scrollView() {
        if (index != -1) {
            linearLayoutManager.scrollToPositionWithOffset(index, top);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Example: first visible item 12, child top 40 and padding 16 save index 12 and top
            // 24, which scrollToPositionWithOffset later restores. With no child, top becomes 0.
            // On failure the old values stay.
            index = linearLayoutManager.findFirstVisibleItemPosition();
            View v = recyclerView.getChildAt(0);
            top = (v == null) ? 0 : (v.getTop() - recyclerView.getPaddingTop());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAccounts() {
        try {
            // The list is fetched only when accountList is null, so later calls reuse it unless
            // updateAccounts has replaced it.
            if (accountList == null) {
                accountList = new AccountController().getAccount(getContext(), false, null, 0);
            }
            // A null or empty list hides the list and shows the blank view.
            if (accountList == null || accountList.isEmpty()) {
                rvBlank.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                rvBlank.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            // The first call builds the adapter; later calls hand the current list to the existing
            // one.
            if (adapter == null) {
                adapter = new AccountTotOutstandingAdapter(getActivity(), accountList);
            } else {
                adapter.updateAccounts(accountList);
            }
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * If the adapter is still null, removeLoadingFooter throws, the catch logs it, and nothing
     * reloads. Otherwise the footer is removed, loading is cleared, the pull gesture is enabled
     * and the list is fetched again.
     */
    public void updateAccounts() {
        try {
            isLastPage = ConfigPreference.getInstance().getBoolValue(getContext(), "isLastAccount");
            adapter.removeLoadingFooter();
            isLoading = false;
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setRefreshing(false);
            accountList = new AccountController().getAccount(getContext(), false, null, 0);
            showDataLoading();

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }

    }

    /**
     * Shows the spinner for 1000 ms, then redraws the list, restores the saved scroll position and
     * hides the spinner.
     */
    private void showDataLoading() {
        swipeRefreshLayout.setRefreshing(true);
        new Handler().postDelayed(() -> {
            showAccounts();
            scrollView();
            swipeRefreshLayout.setRefreshing(false);
        }, 1000);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
        showMenuGroup();

    }


    private void showMenuGroup() {
        try {
            if (menu != null) {
                // Only refresh and search are left visible. A missing item id makes findItem
                // return null, and the resulting exception is caught and logged.
                mListener.controlToolBar(true, true, true, true, true);
                menu.findItem(R.id.refresh).setVisible(true);
                menu.findItem(R.id.ic_more).setVisible(false);
                menu.findItem(R.id.ic_scanner).setVisible(false);
                menu.findItem(R.id.ic_search).setVisible(true);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    public void searchAccount(String query) {

        // query must be non-null. A non-empty query filters the full loaded account list, while
        // an empty query re-animates to the full list. Both jump to the top.
        if (!query.isEmpty()) {
            // filterAccounts reads the full accountList, so each search starts again from all
            // loaded accounts rather than from the last result.
            ArrayList filterAccounts = new AccountController().filterAccounts(accountList, query);

            adapter.animateTo(filterAccounts);
            recyclerView.scrollToPosition(0);
        } else if (query.isEmpty()) {
            // A fresh ArrayList copy of accountList is passed here rather than the list itself.
            adapter.animateTo(new ArrayList(accountList));
            recyclerView.scrollToPosition(0);
        }
    }

}
