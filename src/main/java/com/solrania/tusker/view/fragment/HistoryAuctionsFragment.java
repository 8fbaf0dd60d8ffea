/*
 * Shows the auction history list that AuctionHandler reads from the local store with the value 12.
 * It also shows an empty-state panel when nothing is found and an offline banner set from
 * NetworkUtil. onActivityCreated sets up the RecyclerView's layout, an adapter without button
 * callbacks and the row-tap listener. Each onResume reloads through showAuction, which swaps in an
 * adapter whose accept and withdraw buttons write a status both locally and to the server. initUi
 * must run before all of these, because they use the view fields it fills.
 */
package com.solrania.tusker.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.solrania.tusker.R;
import com.solrania.tusker.controller.AuctionHandler;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.model.view.Auctions;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NetworkUtil;
import com.solrania.tusker.view.MyAdapterListener;
import com.solrania.tusker.view.OnFragmentInteractionListener;
import com.solrania.tusker.view.adapter.AuctionsAdapter;
import com.solrania.tusker.view.swipe.RecyclerItemClickListener;

import java.util.ArrayList;

public class HistoryAuctionsFragment extends Fragment {
    private static final String TAG = "HistoryAuctionsFragment";
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout aucEmptyFrame;
    private TextView fst_empty_msg, sec_empty_msg;
    private ImageView emptyIcon;
    private AuctionsAdapter adapter;
    /**
     * Set in onAttach and cleared in onDetach; the row-tap handler checks it for null, so a tap
     * arriving after detach does nothing.
     */
    private OnFragmentInteractionListener mListener;
    private TextView offlineStatus;
    private static final String TITLE = "param1";
    private static final String ARG_PARAM2 = "param2";

    public HistoryAuctionsFragment() {
        // Required empty public constructor
    }

    public static HistoryAuctionsFragment newInstance(String title, String param2) {
        HistoryAuctionsFragment fragment = new HistoryAuctionsFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.fragment_auction_list, container, false);
        initUi(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener; otherwise attaching fails at once
        // with a ClassCastException naming the context, rather than later at the first tap.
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

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the store on every resume, so status changes made elsewhere show when the
        // user returns; the banner then follows the current connectivity.
        showAuction();
        updateNetworkSts(NetworkUtil.isConnected(getContext()));
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so recyclerView is already bound, and before onResume, so the
        // first showAuction replaces the listener-less adapter built here.
        adapterHandler();
    }

    private void initUi(View view) {
        recyclerView = view.findViewById(R.id.rv_tasks);
        aucEmptyFrame = view.findViewById(R.id.lv_empty_auc);
        fst_empty_msg = view.findViewById(R.id.tv_fst_empty_msg);
        sec_empty_msg = view.findViewById(R.id.tv_sec_empty_msg);
        emptyIcon = view.findViewById(R.id.iv_empty);
        offlineStatus = view.findViewById(R.id.tv_nw_sts);
        offlineStatus.setTypeface(FontUtil.getInstance().getFont(1));
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Disabled so the user cannot pull to refresh by hand; updateView enables it only while
        // its own spinner is showing.
        refreshLayout.setEnabled(false);
    }


    /**
     * Builds a fresh adapter instead of changing the old one; the button callback closes over this
     * same list, so position indexes the rows actually drawn.
     */
    private void updateDataAdapter(ArrayList data) {
        adapter = new AuctionsAdapter(data, getActivity(), 12, new MyAdapterListener() {
            @Override
            public void btnOnClick(View v, int position) {
                Auctions auction = (Auctions) data.get(position);
                // Each button makes two calls on separate AuctionHandler instances: a local change
                // under the "sts" key keyed by getAucId (16.0 for accept, 14.0 for withdraw), then
                // a server update with the same value as an int keyed by getId.
                if (v.getId() == R.id.acceptBtn) {
                    AuctionHandler auctionHandler = new AuctionHandler(getContext());
                    auctionHandler.updatedAuctionByLocalChange(
                            16.0
                            , auction.getAucId()
                            , "sts");
                    new AuctionHandler(getContext()).updateBidStatusToServer(
                            16
                            , auction.getId());
                } else if (v.getId() == R.id.withDrawBtn) {
                    AuctionHandler auctionHandler = new AuctionHandler(getContext());
                    auctionHandler.updatedAuctionByLocalChange(
                            14.0
                            , auction.getAucId()
                            , "sts");
                    new AuctionHandler(getContext()).updateBidStatusToServer(
                            14
                            , auction.getId());
                }
            }
        });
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

    /**
     * Waits 1000 ms on a Handler tied to the calling thread's Looper, so the caller needs a
     * Looper, normally the main thread. Example: updateView(true) shows the spinner at 0 ms, then
     * reloads and hides and disables the layout at about 1000 ms; updateView(false) only reloads
     * at about 1000 ms.
     */
    void updateView(boolean isRefresh) {
        try {
            if (isRefresh) {
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(true);
            }
            new Handler().postDelayed(() -> {
                Log.e("updateView", Thread.currentThread().getName());
                showAuction();
                if (isRefresh) {
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setEnabled(false);
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs and returns null if the read throws; both callers treat null like an empty result.
     */
    private ArrayList getAuctionsFromDB() {
        ArrayList auctionsDatas = null;
        try {
            auctionsDatas = new AuctionHandler(getContext())
                    .getAuctions(12);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
            e.printStackTrace();
        }
        return auctionsDatas;
    }

    // attach adapter with recyclerview
    private void adapterHandler() {
        try {
            ArrayList auctions = getAuctionsFromDB();
            if (auctions == null) {
                auctions = new ArrayList();
            }
            // The listener is null here, so button taps do nothing until showAuction installs a
            // callback adapter; the tap handler reads the adapter field at tap time, so it follows
            // whichever adapter is current.
            adapter = new AuctionsAdapter(auctions, this.getActivity(), 12, null);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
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
                                    // Tags the auction with 12, then asks the host for a forward
                                    // move to scrNo 13, passing the auction and this fragment.
                                    Auctions auction = (Auctions) adapter.getAuctionsList().get(position);
                                    auction.setTabNo(12);
                                    fragmentHandler.setData(auction);
                                    fragmentHandler.setCurrFragment(this);
                                    fragmentHandler.setScrNo(13);
                                    mListener.onFragmentInteraction(fragmentHandler);
                                }
                            }) {
                        // Empty body, so this listener ignores child requests to stop touch
                        // interception.
                        @Override
                        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                        }
                    });
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    private void showAuction() {
        try {
            ArrayList auctions = getAuctionsFromDB();
            // Only a non-null, non-empty result shows the list; a failed read (null) and an empty
            // list both lead to the empty-state panel.
            if (auctions != null && auctions.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                aucEmptyFrame.setVisibility(View.GONE);
                updateDataAdapter(auctions);
            } else {
                aucEmptyFrame.setVisibility(View.VISIBLE);
                fst_empty_msg.setTypeface(FontUtil.getInstance().getFont(1));
                sec_empty_msg.setTypeface(FontUtil.getInstance().getFont(1));
                // The icon is parsed from an SVG raw resource into a PictureDrawable, and the view
                // is switched to a software layer so that Picture-backed drawable is rendered
                // without hardware acceleration.
                SVG svg = SVGParser.getSVGFromResource(emptyIcon.getResources(), R.raw.ic_history);
                PictureDrawable pct = svg.createPictureDrawable();
                emptyIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                emptyIcon.setImageDrawable(pct);
                emptyIcon.setAlpha(0.5f);
                fst_empty_msg.setText(getResources().getText(R.string.history_empty_fst_msg));
                sec_empty_msg.setText(getResources().getText(R.string.history_empty_sec_msg));
                recyclerView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG,e);
            e.printStackTrace();
        }
    }

    /**
     * Public so the host can push connectivity changes; any exception, such as a call before
     * initUi has bound offlineStatus, is swallowed and the banner stays as it was.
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
}
