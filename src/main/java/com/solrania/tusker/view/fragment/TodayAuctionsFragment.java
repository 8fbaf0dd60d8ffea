/*
 * Shows the auctions returned by AuctionHandler.getAuctions(10) as a list, or an empty-state
 * message with an icon when there are none, together with an offline banner driven by
 * updateNetworkSts. adapterHandler builds the first adapter and the row tap listener in
 * onActivityCreated. Every later display, from onResume or updateView, goes through showAuction,
 * which replaces the adapter with one whose accept and withdraw buttons change the auction's
 * status both locally and on the server. Tapping a row hands the selected auction, marked with tab
 * 10, to the host activity to open screen 13. The three-argument updateView shows a refresh
 * spinner, redisplays the list a second later, and clears notifications or plays a sound depending
 * on the notification type.
 */
package com.solrania.tusker.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.solrania.tusker.preference.FcmPreference;
import com.solrania.tusker.util.DisplayUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NetworkUtil;
import com.solrania.tusker.util.NotificationUtility;
import com.solrania.tusker.view.MyAdapterListener;
import com.solrania.tusker.view.OnFragmentInteractionListener;
import com.solrania.tusker.view.adapter.AuctionsAdapter;
import com.solrania.tusker.view.swipe.RecyclerItemClickListener;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * <p>Use the {@link TodayAuctionsFragment#newInstance} factory method to
 * create an instance of this fragment.</p>
 */
public class TodayAuctionsFragment extends Fragment {
    private static final String TAG = "TodayAuctionsFragment";
    // the fragment initialization parameters
    private static final String TITLE = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String title;
    private OnFragmentInteractionListener mListener;
    private RecyclerView recyclerView;

    private LinearLayout aucEmptyFrame;
    private TextView fst_empty_msg;
    private TextView sec_empty_msg;
    private ImageView emptyIcon;
    private TextView offlineStatus;
    private SwipeRefreshLayout refreshLayout;
    private AuctionsAdapter adapter;
    private LinearLayout auc_empty_status_layout;


    /**
     * param1 is stored under the TITLE key and read back into title by onCreate; param2 is stored
     * under ARG_PARAM2.
     */
    public static TodayAuctionsFragment newInstance(String param1, String param2) {
        TodayAuctionsFragment fragment = new TodayAuctionsFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @description: TodayAuctionsFragment's overriding method
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built without newInstance, and title then
        // stays null.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
        }
    }

    /**
     * @description: TodayAuctionsFragment's overriding method
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return This method returns the rootView of this screen
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View rootView = inflater.inflate(R.layout.fragment_auction_list, container, false);
        initUi(rootView);
        return rootView;
    }

    /**
     * @description: TodayAuctionsFragment's overriding method
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the listener; if the cast fails, a
            // ClassCastException naming the context is rethrown and the attach stops.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * @description: TodayAuctionsFragment's overriding method
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * @description: TodayAuctionsFragment's overriding method
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reloads and redraws on every resume, replacing whatever adapter is in place, then sets
        // the offline banner from the current connection state.
        showAuction(null);
        updateNetworkSts(NetworkUtil.isConnected(getContext()));
    }

    /**
     * @description: TodayAuctionsFragment's overriding method
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * @description: TodayAuctionsFragment's overriding method
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before onResume, so this first adapter, which has no button handling, is replaced
        // by showAuction's adapter during onResume.
        adapterHandler();
    }

    private void initUi(View rootView) {
        recyclerView = rootView.findViewById(R.id.rv_tasks);
        aucEmptyFrame = rootView.findViewById(R.id.lv_empty_auc);
        auc_empty_status_layout = rootView.findViewById(R.id.lv_auc_empty_status);
        fst_empty_msg = rootView.findViewById(R.id.tv_fst_empty_msg);
        sec_empty_msg = rootView.findViewById(R.id.tv_sec_empty_msg);
        emptyIcon = rootView.findViewById(R.id.iv_empty);
        offlineStatus = rootView.findViewById(R.id.tv_nw_sts);
        offlineStatus.setTypeface(FontUtil.getInstance().getFont(1));
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Pull-to-refresh stays off; the three-argument updateView turns the layout on only to
        // show its spinner and turns it off again afterwards.
        refreshLayout.setEnabled(false);
    }

    /**
     * @description: TodayAuctionsFragment old adapter update based on updated data
     * @param auctionsList
     */
    private void updateDataAdapter(ArrayList auctionsList) {
        // Each call builds a new adapter whose button listener captures auctionsList, so position
        // indexes the list passed in here and not any later one.
        adapter = new AuctionsAdapter(auctionsList, getActivity(), 10, new MyAdapterListener() {
            @Override
            public void btnOnClick(View v, int position) {
                Auctions auction = (Auctions) auctionsList.get(position);
                if (v.getId() == R.id.acceptBtn) {
                    // Accept writes status 16 to the local copy, keyed by auction id, and sends 16
                    // to the server keyed by the record id; withdraw below does the same with 14.
                    new AuctionHandler(getContext()).updatedAuctionByLocalChange(16.0, auction.getAucId(), "sts");
                    new AuctionHandler(getContext()).updateBidStatusToServer(16, auction.getId());
                } else if (v.getId() == R.id.withDrawBtn) {
                    new AuctionHandler(getContext()).updatedAuctionByLocalChange(14.0, auction.getAucId(), "sts");
                    new AuctionHandler(getContext()).updateBidStatusToServer(14, auction.getId());
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The new adapter is set first and then notified, so the list is redrawn from the data
        // passed in.
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }


    /**
     * @description: TodayAuctionsFragment calling to check wheather a tasks fragment screen should be visible or not
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Applies only when the fragment becomes visible and is attached, because getActivity
        // returns null before attach.
        if (isVisibleToUser) {
            Activity act = getActivity();
            if (act != null) {
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    void updateView() {
        try {
            // Reloads at once, with no spinner or delay; exceptions are printed, not thrown.
            showAuction(null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the refresh spinner, reads the list right away and displays it 1000 ms later, unless
     * the fragment is detached by then. The try below does not cover the delayed code, so auctionId
     * must be non-null for types 111 and 112.
     */
    void updateView(String auctionId, int notificationType, boolean isFcm) {
        try {
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(true);
            // Read before the delay, so the list shown a second later is the database state at the
            // time of this call.
            ArrayList auctionListenerUpdate = getAuctionsFromDB();
            new Handler().postDelayed(() -> {
                // The screen may have been left within the second.
                if (!isAdded())
                    return;
                showAuction(auctionListenerUpdate);
                // Notification handling is skipped while the app is in the background, but the
                // list is still redrawn.
                if (!DisplayUtil.getInstance().isAppIsInBackground(getContext())) {
                    // Type 109 clears notification 109 and plays the sound with true, whether or
                    // not the update came from FCM.
                    if (notificationType == 109) {
                        new NotificationUtility().clearNotification(getActivity(), 109);
                        new NotificationUtility().soundNotification(getActivity(), true);
                    } else if (notificationType == 111) {
                        // When the stored newAucId equals this auction, it is reset to empty and
                        // notification 109 is cleared; a later update for the same auction then no
                        // longer matches.
                        if(auctionId.equalsIgnoreCase(FcmPreference.getInstance(getActivity()).getStringValue("newAucId"))) {
                            FcmPreference.getInstance(getActivity()).saveStringValue("newAucId", "");
                            new NotificationUtility().clearNotification(getActivity(), 109);
                        }
                        // For type 111 the sound plays only when isFcm is set.
                        if(isFcm)
                        new NotificationUtility().soundNotification(getActivity(), false);
                    } else if (notificationType == 112) {
                        if(auctionId.equalsIgnoreCase(FcmPreference.getInstance(getActivity()).getStringValue("newAucId"))) {
                            FcmPreference.getInstance(getActivity()).saveStringValue("newAucId", "");
                            new NotificationUtility().clearNotification(getActivity(), 109);
                        }
                        // Type 112 also checks the stored aucId and clears notification 111 for a
                        // match, after the same newAucId check as type 111.
                        if(auctionId.equalsIgnoreCase(FcmPreference.getInstance(getActivity()).getStringValue("aucId"))) {
                            FcmPreference.getInstance(getActivity()).saveStringValue("aucId", "");
                            new NotificationUtility().clearNotification(getActivity(), 111);
                        }
                        if(isFcm)
                        new NotificationUtility().soundNotification(getActivity(), false);
                    }
                }
                // Reached on every path of the delayed code that is still attached, so the spinner
                // always stops and pull-to-refresh is off again afterwards.
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(false);
            } , 1000);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * @description: TodayAuctionsFragment calling for get list of auctions
     * @return This method returns the auction list
     */
    private ArrayList getAuctionsFromDB() {
        // Needs the fragment to be attached, since it reads the application context through
        // getActivity; tab 10 here is the same value given to each adapter and set on tapped
        // auctions.
        return new AuctionHandler(getActivity().getApplicationContext()).getAuctions(10);
    }

    /**
     * @description: TodayAuctionsFragment's setup of the auction list adapter and item clicks
     */
    private void adapterHandler() {
        try {
            // The null listener leaves this first adapter without accept or withdraw handling
            // until showAuction replaces it.
            adapter = new AuctionsAdapter(getAuctionsFromDB(), getActivity(), 10, null);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(llm);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnItemTouchListener(
                    new RecyclerItemClickListener(recyclerView, (view, position) -> {
                        // Taps after detach are ignored, because onDetach sets mListener to null.
                        if (mListener != null) {
                            FragmentHandler fragmentHandler = new FragmentHandler();
                            fragmentHandler.setTitle("");
                            fragmentHandler.setIsBackFragmentMove(false);
                            fragmentHandler.setIsNextFragmentMove(true);
                            // Reads the adapter field at tap time, so after showAuction swaps
                            // adapters, the tapped position still indexes the list on screen.
                            Auctions auctionlocal = (Auctions) adapter.getAuctionsList().get(position);
                            auctionlocal.setTabNo(10);
                            fragmentHandler.setData(auctionlocal);
                            // Inside the lambda, this refers to the fragment itself.
                            fragmentHandler.setCurrFragment(this);
                            fragmentHandler.setScrNo(13);
                            mListener.onFragmentInteraction(fragmentHandler);
                            return;
                        }
                    }
                    ) {
                        // Overridden with an empty body.
                        @Override
                        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                        }
                    });
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }


    /**
     * @description: TodayAuctionsFragment's show the auction list details based on data
     */
    private void showAuction(ArrayList auctionListenerUpdate) {
        // Null means the list is read from the database here; the delayed updateView passes in a
        // list it read earlier.
        if(auctionListenerUpdate==null)
            auctionListenerUpdate = getAuctionsFromDB();
        // A null or empty list shows the empty state; any other list shows the list through a
        // freshly built adapter.
        if (auctionListenerUpdate != null && auctionListenerUpdate.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            aucEmptyFrame.setVisibility(View.GONE);
            updateDataAdapter(auctionListenerUpdate);
        } else {
            aucEmptyFrame.setVisibility(View.VISIBLE);
            fst_empty_msg.setTypeface(FontUtil.getInstance().getFont(1));
            sec_empty_msg.setTypeface(FontUtil.getInstance().getFont(1));
            SVG svg = SVGParser.getSVGFromResource(emptyIcon.getResources(), R.raw.ic_today_empty);
            PictureDrawable pictureDrawable = svg.createPictureDrawable();
            // The icon is a PictureDrawable, and hardware-accelerated canvases on older Android
            // versions do not draw Pictures, so this view is drawn in a software layer.
            emptyIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            emptyIcon.setImageDrawable(pictureDrawable);
            // Half opacity dims the empty-state icon.
            emptyIcon.setAlpha(0.5f);
            CharSequence emptyFstMsg = getResources().getText(R.string.today_empty_fst_msg);
            fst_empty_msg.setText(emptyFstMsg);
            CharSequence emptySecMsg = getResources().getText(R.string.today_empty_sec_msg);
            sec_empty_msg.setText(emptySecMsg);
            recyclerView.setVisibility(View.GONE);
            // An empty list also clears every notification, and unlike the delayed update it does
            // this without checking whether the app is in the background.
            new NotificationUtility().clearAllNotification(getActivity());
        }
    }

    /**
     * @description: TodayAuctionsFragment to update the network status
     */
    public void updateNetworkSts(boolean isConnected) {
        try {
            // The offline banner is hidden when connected and shown otherwise; being public, this
            // can also be called from outside the fragment when connectivity changes.
            if (isConnected) {
                offlineStatus.setVisibility(View.GONE);
            } else {
                offlineStatus.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Exceptions are printed, not thrown, so a failed banner update does not interrupt
            // onResume.
            e.printStackTrace();
        }
    }
}
