/*
 * Shows one account's ledger entries in a list, with a bottom bar for the net amount and a picker
 * of franchisees to pay to. onCreateView builds the views, creates the presenter and reads the
 * user flags, then dwAccounts sends a sync request. When new data arrives, updateLedger reloads
 * accountTransaction from the presenter and showLedgers rebinds the adapter. Scrolling near the
 * end sends further requests through the pagination listener, and the scroll position is kept in
 * the static index/top pair so it can be restored afterwards. setUp must run before
 * onActivityCreated calls showLedgers, because showLedgers relies on mPresenter.
 */
package com.solrania.tusker.view.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.solrania.tusker.model.view.AccountProvisional;
import com.solrania.tusker.model.view.AccountTransaction;
import com.solrania.tusker.model.view.Franchisee;
import com.solrania.tusker.model.view.Ledgers;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.presentor.AccountHandOutPresenter;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NetworkUtil;
import com.solrania.tusker.util.PaginationScrollListener;
import com.solrania.tusker.view.MainInterface;
import com.solrania.tusker.view.OnFragmentInteractionListener;
import com.solrania.tusker.view.adapter.AccountHandOutAdapter;
import com.solrania.tusker.view.swipe.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Fragment class to show list of mLedgers.
 */

public class AccountHandOutFragment extends Fragment implements MainInterface.AccountViewOps {
    private static final String TAG = "AccountHandOutFragment";
    /**
     * Argument key holding either a String account id or a serializable list, depending on what
     * newInstance was given; onCreate reads it only as a String.
     */
    private static final String ACCOUNT_DATA = "data";
    /**
     * Serves both as the argument key and as the field name for the account number in the sync
     * request JSON.
     */
    static final String MY_ACCOUNT = "myAccount";
    private LinearLayoutManager linearLayoutManager;
    private MainInterface.AccountPresenterOps mPresenter;
    /**
     * Account id taken from the arguments; it stays null when the fragment was created with a
     * list. It is sent in sync requests, passed to the presenter and used as the sender id on item
     * clicks.
     */
    private String accId;
    /**
     * Header plus ledgers last loaded from the presenter. The item click handler, the page count,
     * the bottom bar and the OK button all read it.
     */
    private AccountTransaction accountTransaction;
    @SuppressLint("StaticFieldLeak")
    private AccountHandOutAdapter adapter;
    @SuppressLint("StaticFieldLeak")
    private RecyclerView recyclerView;
    @SuppressLint("StaticFieldLeak")
    private TextView tvTaskComp;
    @SuppressLint("StaticFieldLeak")
    private RelativeLayout rvBottom, rvBlank;
    @SuppressLint("StaticFieldLeak")
    private TextView tvNoAccount, tvNoAccountMsg, tvOk;
    @SuppressLint("StaticFieldLeak")
    private FrameLayout fvLedger, lvPayerSelect;
    @SuppressLint("StaticFieldLeak")
    private LinearLayout lvBottom, lvLedger;
    @SuppressLint("StaticFieldLeak")
    private LinearLayout lvDepoList;
    @SuppressLint("StaticFieldLeak")
    private ImageView ivCancel;
    /**
     * Index of the franchisee row currently ticked in the picker, or -1 for none; it is also the
     * numeric suffix of that row's tick image tag "img_<n>".
     */
    private int defaultSel = -1;
    /**
     * Static, so the saved position is shared by every instance and outlives recreation. index -1
     * means nothing to restore; top is the first child's pixel offset from the list's top padding.
     */
    private static int index = -1, top = -1;
    private OnFragmentInteractionListener mListener;
    /**
     * Copied from the ConfigPreference flag "ledger" in onCreateView and again on every
     * updateLedger; the pagination listener reads it.
     */
    private boolean isLastPage = false;
    /**
     * Set when a page request is scheduled and cleared only in updateLedger, so no further page
     * load starts while one is pending.
     */
    private boolean isLoading = false;
    @SuppressLint("StaticFieldLeak")
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Read from the LoginPreference flag "depotView". It selects the request type, enables item
     * clicks, picks the bottom label and finally hides the bottom bar for depot users.
     */
    private boolean isDepotUser;
    /**
     * Defaults to 0; both 0 and null are treated as no account number given.
     */
    private Integer myAccount = 0;
    /**
     * Kept so showMenuGroup can change item visibility after the menu is created.
     */
    Menu menu;

    public AccountHandOutFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AccountHandOutFragment.
     */
    public static AccountHandOutFragment newInstance(Object data, Integer myAccount) {
        // A String is stored as a string; any other value is cast to ArrayList, so a non-String
        // value of another type throws ClassCastException here. A null myAccount leaves the key
        // out, and onCreate then reads 0.
        AccountHandOutFragment fragment = new AccountHandOutFragment();
        Bundle args = new Bundle();
        if (data instanceof String) {
            args.putString(ACCOUNT_DATA, (String) data);
        } else {
            args.putSerializable(ACCOUNT_DATA, (ArrayList) data);
        }
        if (myAccount != null) {
            args.putInt(MY_ACCOUNT, myAccount);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getString returns null when the key holds a non-String value, so list data leaves
        // accId null.
        if (getArguments() != null && getArguments().getString(ACCOUNT_DATA) != null) {
            accId = getArguments().getString(ACCOUNT_DATA);
        }
        if (getArguments() != null) {
            myAccount = getArguments().getInt(MY_ACCOUNT, 0);
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reports this fragment to the activity with code 27 and the account id before the view is
        // inflated.
        FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, this, false, 27, accId, null, null);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.fragment_account_hand_out, container, false);
        // The order matters: initUi fills the view fields that initHandler and dwAccounts use, and
        // setUp creates the presenter before onActivityCreated calls showLedgers.
        initUi(view);
        initHandler();
        setUp();
        setHasOptionsMenu(true);
        FireBaseAnalyticsUtil.getInstance().logCurrScreen(getClass().getName());
        // Both flags are read before dwAccounts, because sendAccountReqToSync branches on
        // isDepotUser.
        isLastPage = ConfigPreference.getInstance().getBoolValue(getActivityContext(), "ledger");
        isDepotUser = LoginPreference.getInstance(getActivity().getApplicationContext()).getBoolValue("depotView");
        dwAccounts();
        return view;
    }

    private void initUi(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        tvTaskComp = view.findViewById(R.id.tv_bottom);
        rvBottom = view.findViewById(R.id.rv_bottom);
        tvTaskComp.setTypeface(FontUtil.getInstance().getFont(0));
        fvLedger = view.findViewById(R.id.fv_ledger);
        lvPayerSelect = view.findViewById(R.id.lv_payer_select);
        lvPayerSelect.setVisibility(View.GONE);
        lvBottom = view.findViewById(R.id.lv_bottom);
        lvLedger = view.findViewById(R.id.lv_ledger);
        lvDepoList = view.findViewById(R.id.lv_depo_list);
        lvDepoList = view.findViewById(R.id.lv_depo_list);
        ivCancel = view.findViewById(R.id.iv_cancel);
        tvOk = view.findViewById(R.id.tv_ok);
        tvOk.setTypeface(FontUtil.getInstance().getFont(0));
        TextView tvHeaderName = view.findViewById(R.id.tv_header);
        // The header label is the pay_to string in upper case.
        tvHeaderName.setText(getContext().getString(R.string.pay_to).toUpperCase());
        tvHeaderName.setTypeface(FontUtil.getInstance().getFont(0));
        // Lookup the swipe refresh layout
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout_view);
        mSwipeRefreshLayout.setEnabled(true);
        rvBlank = view.findViewById(R.id.rv_blank);
        tvNoAccount = view.findViewById(R.id.tv_title);
        tvNoAccountMsg = view.findViewById(R.id.tv_msg);
        tvNoAccount.setTypeface(FontUtil.getInstance().getFont(0));
        tvNoAccountMsg.setTypeface(FontUtil.getInstance().getFont(1));
        tvNoAccount.setText(R.string.account_no_transaction_title);
        tvNoAccountMsg.setText(R.string.account_no_transaction_msg);
        ImageView ivNoData;
        ivNoData = view.findViewById(R.id.iv_no_data);
        ivNoData.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_earnings));
    }

    /**
     * onclick handling of the views
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initHandler() {
        // Only non-depot users open the picker: the ledger area is dimmed, the list and bottom bar
        // are hidden, toolbar controls are switched off, and the franchisee rows are rebuilt.
        rvBottom.setOnClickListener(view -> {
            if (!isDepotUser) {
                fvLedger.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.dark_gray_84));
                lvLedger.setVisibility(View.GONE);
                lvPayerSelect.setVisibility(View.VISIBLE);
                lvBottom.setVisibility(View.GONE);
                mListener.controlToolBar(false, false, false, false, false);
                addDepoSelctView();
            }
        });

        // Pull-to-refresh goes through the same full download as the refresh menu item.
        mSwipeRefreshLayout.setOnRefreshListener(this::dwAccounts);
    }

    /**
     * download account transaction from backend
     */
    public void dwAccounts() {
        // When offline the spinner is stopped and no request is made, so the list keeps whatever
        // it already shows.
        if (!NetworkUtil.isConnected(getActivityContext())) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        mSwipeRefreshLayout.setRefreshing(true);
        // Resetting index to -1 means the reload that follows does not jump back to an old scroll
        // position.
        updateRecyclerScrollPosition(true);

        // The request is sent one second later on the Handler of the current thread's looper.
        new Handler().postDelayed(() -> {
            sendAccountReqToSync(false);
            mSwipeRefreshLayout.setRefreshing(false);
            // With no ledgers, both the list and the blank view are hidden until the reply: the
            // blank view is shown again by noLedgersAvailable or showLedgers.
            if (accountTransaction == null || accountTransaction.getLedgers() == null || accountTransaction.getLedgers().size() == 0) {
                rvBlank.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * Builds the request body: userScroll, accId when known, and type 4 plus myAccount (when
     * non-zero) for depot users, or type 8 otherwise. For example, a depot user with accId "A1"
     * and myAccount 3 scrolling to load more sends userScroll true, accId "A1", type 4, myAccount
     * 3, under code 25.
     */
    private void sendAccountReqToSync(boolean isUserScrolling) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userScroll", isUserScrolling);
            if (accId != null) {
                jsonObject.put("accId", accId);
            }
            if (isDepotUser) {
                jsonObject.put("type", 4);
                if (myAccount != null && myAccount != 0) {
                    jsonObject.put(MY_ACCOUNT, myAccount);
                }
            } else {
                jsonObject.put("type", 8);
            }
            SyncUtils.dataSyncReq(25, jsonObject.toString());
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // mListener stays null unless the host implements OnFragmentInteractionListener.
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity once the fragment is detached.
        mListener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // showLedgers runs before the layout manager exists and sets the adapter itself; the
        // adapter is set again below once the manager is attached.
        showLedgers();
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);
        // Row clicks only act for depot users. Row 0 is the header, so ledger index is position -
        // 1; position 3 maps to ledger 2. An unconfirmed ledger becomes an AccountProvisional with
        // receive and provisional types 4, the ledger's amount and id, and the header's name,
        // provisional balance and id. It is sent with code 28. Confirmed ledgers are ignored.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(recyclerView, (view, position) -> {
            if (!isDepotUser) {
                return;
            }
            FireBaseAnalyticsUtil.getInstance().logEvent("AccountHandout_Item_Click", null);
            // position 0 is the header row
            if (position != 0) {
                Ledgers ledger = accountTransaction.getLedgers().get(position - 1);
                if (!ledger.isConfirmed()) {
                    AccountHeader accountHeader = accountTransaction.getAccountHeader();
                    AccountProvisional accountProvisional = new AccountProvisional();
                    accountProvisional.setRcvType(4);
                    accountProvisional.setProvType(4);
                    accountProvisional.setAmount(ledger.getAmount());
                    accountProvisional.setFstName(accountHeader.getName());
                    accountProvisional.setRunnBal(accountHeader.getProvBalance());
                    accountProvisional.setAccountId(accountHeader.getId());
                    accountProvisional.setProvId(ledger.getId());
                    accountProvisional.setSenderId(accId);
                    accountProvisional.setMyAccount(myAccount);
                    FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, this, true, 28, accountProvisional, null, null);
                }
            }
        }) {
            // Replaces the base handling with a log line and does not call super.
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                Log.i("disallowIntercept", String.valueOf(disallowIntercept));
            }
        });

        addScrollListener();
    }

    /**
     * With true, only index is reset to -1 and top is left as it was. With false, both are
     * captured: first visible 5, child top -40 and padding 8 give index 5 and top -48.
     */
    private void updateRecyclerScrollPosition(boolean clearScroll) {
        try {
            if (clearScroll) {
                index = -1;
            } else {
                index = linearLayoutManager.findFirstVisibleItemPosition();
                View v = recyclerView.getChildAt(0);
                top = (v == null) ? 0 : (v.getTop() - recyclerView.getPaddingTop());
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * loadMoreItems is invoked by PaginationScrollListener according to isLoading and isLastPage.
     */
    private void addScrollListener() {
        recyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // When offline, isLoading is not set, so a later scroll can try again.
                if (!NetworkUtil.isConnected(getActivityContext())) {
                    return;
                }
                // isLoading is set at once rather than inside the delayed block, so repeated
                // scroll events during the one-second wait do not queue more requests.
                isLoading = true;
                new Handler().postDelayed(() -> {
                    try {
                        // The current position is saved first so that showDataLoading can return
                        // to it after the new page is bound.
                        updateRecyclerScrollPosition(false);
                        sendAccountReqToSync(true);
                    } catch (Exception e) {
                        Logger.getInstance().error(TAG, e);
                    }
                    adapter.addLoadingFooter();
                }, 1000);
            }

            @Override
            public int getTotalPageCount() {
                // Counts the header row: 20 ledgers give 21. Requires accountTransaction to be
                // loaded.
                return accountTransaction.getLedgers().size() + 1;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because index is static, this can restore a position saved by an earlier instance.
        if (index != -1) {
            linearLayoutManager.scrollToPositionWithOffset(index, top);
        }
    }

    /**
     * Called after a reload so the list returns to the position saved before a page request; after
     * dwAccounts index is -1 and nothing moves.
     */
    private void scrollView() {
        if (index != -1) {
            linearLayoutManager.scrollToPositionWithOffset(index, top);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Same capture as updateRecyclerScrollPosition(false), done every time the fragment
            // pauses.
            index = linearLayoutManager.findFirstVisibleItemPosition();
            View v = recyclerView.getChildAt(0);
            top = (v == null) ? 0 : (v.getTop() - recyclerView.getPaddingTop());
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * populate list of mLedgers.
     */
    private void showLedgers() {
        // Loads from the presenter only when nothing is cached; updateLedger replaces
        // accountTransaction first, so this step is skipped after a sync. A non-zero myAccount
        // calls with false and the number; otherwise it calls with true.
        try {
            if (accountTransaction == null) {
                if (myAccount != null && myAccount != 0) {
                    accountTransaction = mPresenter.getLedgersByTransporter(accId, false, myAccount);
                } else {
                    accountTransaction = mPresenter.getLedgersByTransporter(accId, true, myAccount);
                }
            }
            double amt = 0;
            if (accountTransaction != null) {
                AccountHeader accountHeader = accountTransaction.getAccountHeader();
                if (accountHeader != null) {
                    // The shown amount is balance plus provisional balance; for example, 150.5 and
                    // -50 give 100.5. With no header it stays 0 and the blank view replaces the
                    // list.
                    amt = accountHeader.getBal() + accountHeader.getProvBalance();
                    rvBlank.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    rvBlank.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                // A non-zero total shows the bottom bar, labelled "receive" for depot users and
                // "pay" otherwise, followed by the Rs text and the amount from
                // CommonUtil.twoDigitPlain. addBottom(true) then reserves space under the list.
                if (amt != 0) {
                    String amount;
                    if (isDepotUser) {
                        amount = getContext().getString(R.string.receive).toUpperCase() + " " +
                                getContext().getString(R.string.Rs) + " " + CommonUtil.twoDigitPlain(amt);
                    } else {
                        amount = getContext().getString(R.string.pay_tusker).toUpperCase() + " " +
                                getContext().getString(R.string.Rs) + " " + CommonUtil.twoDigitPlain(amt);
                    }
                    tvTaskComp.setText(amount);
                    lvBottom.setVisibility(View.VISIBLE);
                    addBottom(true);
                } else {
                    lvBottom.setVisibility(View.GONE);
                    addBottom(false);
                }
            } else {
                lvBottom.setVisibility(View.GONE);
            }
            // The adapter is created once and updated in place afterwards. If accountTransaction
            // is still null, the call here throws, the catch logs it, and adapter stays null.
            if (adapter == null) {
                adapter = new AccountHandOutAdapter(getActivity(), accountTransaction.getAccountHeader(),
                        (ArrayList<Ledgers>) accountTransaction.getLedgers(), myAccount);
            }
            else
                adapter.updateLedgers(accountTransaction.getAccountHeader(),
                        (ArrayList<Ledgers>) accountTransaction.getLedgers());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Depot users end with the bottom bar hidden, whatever the amount above.
            if (isDepotUser) {
                lvBottom.setVisibility(View.GONE);
                addBottom(false);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Left empty: list updates go through showLedgers and the adapter directly.
     */
    @Override
    public void notifyDataSetChanged() {

    }

    @Override
    public void notifyItemRemoved(int position) {

    }

    @Override
    public void notifyItemInserted(int position) {

    }

    @Override
    public void notifyItemRangeChanged(int start, int size) {

    }

    /**
     * Reloads after new data arrives. It rereads the last-page flag, removes the loading footer,
     * clears isLoading so paging can fire again, stops the spinner, and fetches fresh ledgers with
     * the same myAccount rule as showLedgers before scheduling the redraw.
     */
    public void updateLedger() {
        try {
            isLastPage = ConfigPreference.getInstance().getBoolValue(getActivityContext(), "ledger");
            if (adapter != null) {
                adapter.removeLoadingFooter();
            }
            isLoading = false;
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setRefreshing(false);
            if (myAccount != null && myAccount != 0) {
                accountTransaction = mPresenter.getLedgersByTransporter(accId, false, myAccount);
            } else {
                accountTransaction = mPresenter.getLedgersByTransporter(accId, true, myAccount);
            }
            showDataLoading();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Shows the spinner for one second, then rebinds the list and restores the saved scroll
     * position.
     */
    private void showDataLoading() {
        mSwipeRefreshLayout.setRefreshing(true);
        new Handler().postDelayed(() -> {
            showLedgers();
            scrollView();
            mSwipeRefreshLayout.setRefreshing(false);
        }, 1000);
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showAlert(AlertDialog alertDialog) {

    }

    @Override
    public void showToast(Toast toast) {

    }

    /**
     * setup mPresenter class.
     */
    private void setUp() {
        // The presenter receives this fragment as its view.
        mPresenter = new AccountHandOutPresenter(this);
    }

    /**
     * Shows the blank view only when no ledgers are loaded; it does not hide the list.
     */
    public void noLedgersAvailable() {
        if (accountTransaction == null || (accountTransaction.getLedgers() == null || accountTransaction.getLedgers().isEmpty())) {
            rvBlank.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Context getAppContext() {
        // Requires the fragment to be attached, since getActivity is used directly.
        return getActivity().getApplicationContext();
    }

    @Override
    public Context getActivityContext() {
        return getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is stored before showMenuGroup, which returns early while it is null.
        this.menu = menu;
        showMenuGroup();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item runs a full download, and the item is still passed on to super.
        if (item.getItemId() == R.id.refresh) {
            dwAccounts();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showMenuGroup() {
        try {
            if (menu != null) {
                // Turns every toolbar control on, shows only the refresh item and hides the more,
                // scanner and search items.
                mListener.controlToolBar(true, true, true, true, true);
                menu.findItem(R.id.refresh).setVisible(true);
                menu.findItem(R.id.ic_more).setVisible(false);
                menu.findItem(R.id.ic_scanner).setVisible(false);
                menu.findItem(R.id.ic_search).setVisible(false);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Clears the picker and adds, for each franchisee, a 1dp divider and a 130px row holding the
     * name and a hidden tick image. The row is tagged with its index and the image with
     * "img_<index>". At density 2.0 the divider is 2px, the name's left margin 146px and the
     * tick's right margin 36px.
     */
    private void addDepoSelctView() {
        lvDepoList.removeAllViews();
        AccountController accountController = new AccountController();
        List<Franchisee> franchiseeList = accountController.getFranchisee(getAppContext());
        int franchiseeSize = franchiseeList.size();
        for (int count = 0; count < franchiseeSize; count++) {
            Franchisee f = franchiseeList.get(count);
            View viewLine = new View(getActivity().getApplicationContext());
            int height = (int) (1 * getResources().getDisplayMetrics().density);
            LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            viewLine.setLayoutParams(lpLine);
            viewLine.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.gray_24));
            lvDepoList.addView(viewLine);

            RelativeLayout rlDepoName = new RelativeLayout(getActivity().getApplicationContext());
            RelativeLayout.LayoutParams rlDepoNameLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 130);
            rlDepoNameLp.setMargins(0, 10, 0, 0);
            rlDepoName.setLayoutParams(rlDepoNameLp);
            TextView textView = new TextView(getActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 60);
            textView.setTypeface(FontUtil.getInstance().getFont(0));
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_gray_76));
            float fontSize = getResources().getDimension(R.dimen.text_font_16_7);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            params.setMargins((int) (73 * getResources().getDisplayMetrics().density), 50, 0, 0);
            textView.setLayoutParams(params);
            // params is the same object already given to textView, so the rule added now still
            // applies at layout.
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            textView.setText(getName(f.getfName(), f.getlName()));
            rlDepoName.addView(textView);
            ImageView ivOption = new ImageView(getActivity());
            RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            ivParams.setMargins(0, 0, (int) (18 * getResources().getDisplayMetrics().density), 0);
            ivParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            ivParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            ivOption.setLayoutParams(ivParams);
            ivOption.setVisibility(View.GONE);
            ivOption.setTag("img_" + count);
            rlDepoName.addView(ivOption);
            rlDepoName.setTag(count);
            lvDepoList.addView(rlDepoName);
            // Single selection: the previous tick is hidden first. Tapping the ticked row clears
            // the selection, hides OK and shows cancel. Any other row gets the tick, defaultSel is
            // set from its tag suffix ("img_2" gives 2), OK is shown and cancel is hidden.
            rlDepoName.setOnClickListener(view -> {
                if (defaultSel != -1) {
                    ImageView ivDepoName = lvDepoList.findViewWithTag("img_" + defaultSel);
                    ivDepoName.setVisibility(View.GONE);
                }
                int tag = (int) rlDepoName.getTag();
                ImageView ivDone = rlDepoName.findViewWithTag("img_" + rlDepoName.getTag());
                if (defaultSel == tag) {
                    ivDone.setVisibility(View.GONE);
                    tvOk.setVisibility(View.GONE);
                    ivCancel.setVisibility(View.VISIBLE);
                    defaultSel = -1;
                } else {
                    ivDone.setVisibility(View.VISIBLE);
                    ivDone.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_done));
                    String tagName[] = ivDone.getTag().toString().split("_");
                    defaultSel = Integer.parseInt(tagName[1]);
                    tvOk.setVisibility(View.VISIBLE);
                    ivCancel.setVisibility(View.GONE);
                }
            });

            // The cancel and OK listeners are set again on each pass of the loop with the same
            // captured list, so the final effect is one listener each; with no franchisees,
            // neither is set here.
            ivCancel.setOnClickListener(view -> {
                // Undoes the picker: the background turns transparent, the list and bottom bar
                // return, part of the toolbar is re-enabled and the menu items are reapplied.
                fvLedger.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.transparent));
                lvLedger.setVisibility(View.VISIBLE);
                lvPayerSelect.setVisibility(View.GONE);
                lvBottom.setVisibility(View.VISIBLE);
                mListener.controlToolBar(true, false, false, false, false);
                showMenuGroup();
            });

            // Builds a payment for franchisee defaultSel, so it needs a valid selection. The
            // sender is the logged-in user "id", with sender type 4 for depot view or 8 otherwise;
            // only non-depot users get receive type 4 and provisional type 0. The amount is the
            // header balance alone, without the provisional part, and the payment is sent with
            // code 28.
            tvOk.setOnClickListener(view -> {
                lvBottom.setVisibility(View.GONE);
                lvLedger.setVisibility(View.GONE);
                lvPayerSelect.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ic_task_comp_popup));
                AccountHeader accountHeader = accountTransaction.getAccountHeader();
                Franchisee fr = franchiseeList.get(defaultSel);
                AccountProvisional accountProvisional = new AccountProvisional();
                accountProvisional.setRecvId(fr.getUserId());
                String userId = LoginPreference.getInstance(getActivityContext()).getStringValue("id");
                int senderType = 8;
                if (!LoginPreference.getInstance(getActivityContext()).getBoolValue("depotView")) {
                    accountProvisional.setRcvType(4);
                    accountProvisional.setProvType(0);
                } else {
                    senderType = 4;
                }
                accountProvisional.setAccountType(accountHeader.getAccType());
                accountProvisional.setAccountSubType(accountHeader.getAccSubType());
                accountProvisional.setSenderId(userId);
                accountProvisional.setSenderType(senderType);
                accountProvisional.setAmount(accountHeader.getBal());
                accountProvisional.setFstName(fr.getfName());
                accountProvisional.setLastName(fr.getlName());
                accountProvisional.setRunnBal(accountHeader.getProvBalance());
                accountProvisional.setAccountId(accountHeader.getId());
                FragmentController.getInstance().sendCurrFragmentStatusToActivity(mListener, this, true, 28, accountProvisional, null, null);
            });
        }
    }

    /**
     * true gives the ledger list a 120px bottom margin while the bottom bar is shown; false
     * installs fresh params with no margins.
     */
    private void addBottom(boolean add) {
        FrameLayout.LayoutParams ledgerPram = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (add) {
            ledgerPram.setMargins(0, 0, 0, 120);
            lvLedger.setLayoutParams(ledgerPram);
        } else
            lvLedger.setLayoutParams(ledgerPram);
    }

    /**
     * A null last name yields just the first name; otherwise the two are joined with a space.
     */
    private String getName(String fName, String lName) {
        if (lName == null) return fName;
        return fName + " " + lName;
    }
}
