/*
 * Shows the won auctions (tab 11) read from the local store through AuctionHandler, or an
 * empty-state panel with an SVG icon and two messages when there are none. onActivityCreated sets
 * up the RecyclerView, its layout manager and a row-touch listener that hands the tapped auction
 * to the host activity as screen 13. onResume reloads the list and swaps in an adapter whose
 * accept and withdraw buttons update the auction locally and on the server. The host must
 * implement OnFragmentInteractionListener, and initUi must run before any view method.
 */
package com.solrania.tusker.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.solrania.tusker.MyApplication;
import com.solrania.tusker.R;
import com.solrania.tusker.controller.AuctionHandler;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.model.view.Auctions;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NetworkUtil;
import com.solrania.tusker.view.OnFragmentInteractionListener;
import com.solrania.tusker.view.adapter.AuctionsAdapter;
import com.solrania.tusker.view.swipe.OnItemClickListener;
import com.solrania.tusker.view.swipe.RecyclerItemClickListener;

import java.util.ArrayList;

public class WonAuctionsFragment extends Fragment {

    /**
     * Bundle keys written by newInstance; onCreate reads back only TITLE.
     */
    private static final String TITLE = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "WonAuctionsFragment";
    private RecyclerView recyclerView;
    private LinearLayout aucEmptyFrame;
    private LinearLayout auc_empty_status_layout;
    private TextView fst_empty_msg;
    private TextView sec_empty_msg;
    private ImageView emptyIcon;
    private String title;
    /**
     * Set in onAttach and cleared in onDetach; row taps check it for null, so taps after detach do
     * nothing.
     */
    private OnFragmentInteractionListener mListener;
    private TextView offlineStatus;
    /**
     * Replaced on each non-empty showAuction; the touch listener reads rows from whichever adapter
     * is current.
     */
    private AuctionsAdapter adapter;

    public WonAuctionsFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments go in a Bundle so they survive the framework rebuilding the fragment through the
     * empty constructor.
     */
    public static WonAuctionsFragment newInstance(String title, String param2) {
        WonAuctionsFragment fragment = new WonAuctionsFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Forces portrait before inflating; setUserVisibleHint does the same when this page
        // becomes visible.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View layout = inflater.inflate(R.layout.fragment_auction_list, container, false);
        initUi(layout);
        return layout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that doesn't implement the interface fails here, with the context named in
            // the message.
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
        // Reloads on every return to the foreground so local status changes appear, then matches
        // the offline banner to current connectivity.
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
        // Runs after onCreateView, so recyclerView already exists; layout manager and touch
        // listener are attached once here, while showAuction may later swap adapters.
        adapterHandler();
    }

    private void initUi(View layout) {
        recyclerView = layout.findViewById(R.id.rv_tasks);

        aucEmptyFrame = layout.findViewById(R.id.lv_empty_auc);

        auc_empty_status_layout = layout.findViewById(R.id.lv_auc_empty_status);

        fst_empty_msg = layout.findViewById(R.id.tv_fst_empty_msg);
        sec_empty_msg = layout.findViewById(R.id.tv_sec_empty_msg);
        emptyIcon=layout.findViewById(R.id.iv_empty);
        offlineStatus = layout.findViewById(R.id.tv_nw_sts);
        offlineStatus.setTypeface(FontUtil.getInstance().getFont(1));
    }

    private void updateDataAdapter(final ArrayList list) {
        // The callback's position indexes the same list given to the adapter; each button first
        // writes a number into the local record's "sts" field by aucId, then sends that number to
        // the server by getId (16 for accept, 14 for withdraw).
        adapter = new AuctionsAdapter(list, getActivity(), 11, (view, position) -> {
            Auctions auction = (Auctions) list.get(position);
            if(view.getId()==R.id.acceptBtn){
                new AuctionHandler(getContext()).updatedAuctionByLocalChange(16.0,auction.getAucId(),"sts");
                new AuctionHandler(getContext()).updateBidStatusToServer(16,auction.getId());

            }else if(view.getId()==R.id.withDrawBtn){
                new AuctionHandler(getContext()).updatedAuctionByLocalChange(14.0,auction.getAucId(),"sts");
                new AuctionHandler(getContext()).updateBidStatusToServer(14,auction.getId());
            }
        });
        recyclerView.setAdapter(adapter);
        // The adapter is new, so this and invalidate just force the list to redraw with the fresh
        // rows.
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            final Activity act = getActivity();
            if (act != null)
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * For other classes to trigger a refresh; any exception, such as one from views not yet
     * created, is printed and swallowed rather than reaching the caller.
     */
    void updateView() {
        try {
            showAuction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ArrayList getAuctionsFromDB() {
        // Uses the application context, so the query works even while the fragment is detached.
        return new AuctionHandler(MyApplication.getInstance().getApplicationContext()).getAuctions(11);
    }

    private void adapterHandler() {

        try {
            // The first adapter gets 12 and no button callback; the first non-empty showAuction in
            // onResume replaces it with a tab-11 adapter that has one.
            adapter = new AuctionsAdapter(getAuctionsFromDB(), getActivity(),12,null);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager
                    .setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            // Lets the RecyclerView skip re-measuring itself when the adapter's contents change.
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(recyclerView, new OnItemClickListener() {

                @Override
                public void onItemClick(View view, int selectedIndex) {
                    if (mListener != null) {
                        FragmentHandler newFragmentHandler = new FragmentHandler();
                        newFragmentHandler.setTitle("");
                        newFragmentHandler.setIsBackFragmentMove(false);
                        newFragmentHandler.setIsNextFragmentMove(true);
                        // Reads from the adapter currently set, not a captured list, because
                        // showAuction may have replaced it since this listener was made.
                        Auctions auctions = (Auctions) adapter.getAuctionsList().get(selectedIndex);
                        // Tab number 11 and screen number 13 travel with the auction so the host
                        // can route to the next fragment.
                        auctions.setTabNo(11);
                        newFragmentHandler.setData(auctions);
                        newFragmentHandler.setCurrFragment(WonAuctionsFragment.this);
                        newFragmentHandler.setScrNo(13);
                        mListener.onFragmentInteraction(newFragmentHandler);
                    }
                }

            }) {
                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            });
        } catch (Exception e) {
            // Setup errors are logged, not rethrown, so the fragment still appears.
            Logger.getInstance().error(TAG, e);
        }
    }

    private void showAuction() {
        ArrayList list = getAuctionsFromDB();
        // A null or empty result both lead to the empty-state panel.
        if (list != null && list.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            aucEmptyFrame.setVisibility(View.GONE);
            updateDataAdapter(list);
        } else {
            aucEmptyFrame.setVisibility(View.VISIBLE);
            fst_empty_msg.setTypeface(FontUtil.getInstance().getFont(1));
            sec_empty_msg.setTypeface(FontUtil.getInstance().getFont(1));
            // The SVG is parsed from the raw resource each time the empty state is shown.
            SVG svg = SVGParser.getSVGFromResource(emptyIcon.getResources(),R.raw.ic_won_empty);
            PictureDrawable drawable = svg.createPictureDrawable();
            // Picture drawables need software rendering
            emptyIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            emptyIcon.setImageDrawable(drawable);
            // Drawn at half opacity so the placeholder icon looks muted.
            emptyIcon.setAlpha(0.5f);
            fst_empty_msg.setText(getResources().getText(R.string.won_empty_fst_msg));
            sec_empty_msg.setText(getResources().getText(R.string.won_empty_sec_msg));
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Public so the host can push connectivity changes; onResume also calls it with the current
     * state.
     */
    public void updateNetworkSts(boolean isConnected) {
        try {
            if (isConnected) {
                offlineStatus.setVisibility(View.GONE);
            } else {
                offlineStatus.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
