/*
 * Hosts the Today, Won and History auction tabs in a custom Pager with a tab strip, and passes
 * updates from outside to whichever tab is current. onAttach requires the host activity to be an
 * OnFragmentInteractionListener, and the fragment reports itself to it as screen 9 in onCreate and
 * again in onCreateView. The param2 argument picks the first tab shown: screen numbers 10, 11 and
 * 12 map to tabs 0, 1 and 2. Selecting a page collapses the search view, refreshes that tab's
 * fragment, logs an analytics event and pushes the current connectivity. The shared `fragment`
 * field holds whichever child was last fetched from the adapter.
 */
package com.solrania.tusker.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NetworkUtil;
import com.solrania.tusker.view.OnFragmentInteractionListener;
import com.solrania.tusker.view.SlidingTabLayout;
import com.solrania.tusker.view.adapter.AuctionsTabPagerAdapter;
import com.solrania.tusker.view.custom.Pager;

/**
 * Auctions View
 */
public class AuctionsFragment extends Fragment {

    /**
     * Bundle keys written by newInstance; onCreate reads back ARG_PARAM2.
     */
    private static final String TITLE = "title";
    private static final String TAG = "AuctionsFragment";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Null until setUpPager runs inside onCreateView, which is why both update methods check it
     * before switching on the current item.
     */
    public Pager pager;
    AuctionsTabPagerAdapter adapter;
    /**
     * Overwritten by every page selection and every update call, so it reflects only the most
     * recent adapter lookup.
     */
    Fragment fragment;
    FragmentHandler fragmentHandler;
    /**
     * Order matters: index 0, 1 and 2 here match the switch cases in onPageSelected and both
     * update methods.
     */
    private CharSequence[] Titles = {"Today", "Won", "History"};
    private OnFragmentInteractionListener mListener;
    private SearchView searchView = null;
    private Menu menu;
    /**
     * An empty string means no tab was requested; onCreate replaces it with the argument when
     * arguments exist.
     */
    private String mParam2 = "";

    /**
     * Arguments go into a Bundle, so the framework restores them if it recreates the fragment.
     */
    public static AuctionsFragment newInstance(String title, String param2) {
        AuctionsFragment fragment = new AuctionsFragment();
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
            mParam2 = getArguments().getString(ARG_PARAM2);
            // onAttach runs before onCreate, so mListener is already set and the report reaches
            // the activity.
            sendDataToActivity(this, 9);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is forced to portrait each time the view is built; setUserVisibleHint
        // repeats this when the fragment becomes visible.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.fragment_tasks, container, false);
        // Must run before the tab switch below, because it is what assigns pager.
        setUpPager(view);
        sendDataToActivity(AuctionsFragment.this, 9);

        // Open the tab requested by the screen number passed in the arguments
        if(!mParam2.equalsIgnoreCase("")) {
            // Example: param2 "11" selects case 11 and opens tab 1 (Won). Numbers outside 10 to 12
            // leave the pager on its default tab, and text that is not an integer makes parseInt
            // throw NumberFormatException.
            switch (Integer.parseInt(mParam2)) {
                case 10:
                    pager.setCurrentItem(0);
                    break;
                case 11:
                    pager.setCurrentItem(1);
                    break;
                case 12:
                    pager.setCurrentItem(2);
                    break;
            }
        }
        FireBaseAnalyticsUtil.getInstance().logCurrScreen(this.getClass().getName());
        // Needed for onCreateOptionsMenu to be called, which is where the menu reference is
        // stored.
        setHasOptionsMenu(true);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failed cast is rethrown with a message naming the context that lacks the
            // interface.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once this is cleared, sendDataToActivity sends nothing.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter = null;
        }
    }

    private void setUpPager(View view) {

        // Adapter gets the three titles, a page count of 3 and the subContainer id, using the
        // child fragment manager so the tab fragments are nested in this one.
        adapter = new AuctionsTabPagerAdapter(getChildFragmentManager(), Titles, 3, R.id.subContainer);
        pager = (Pager) view.findViewById(R.id.pager);
        pager.setOffscreenPageLimit(0);
        pager.setAdapter(adapter);
        pager.setPagingEnabled(false);
        SlidingTabLayout tabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        // The colorizer ignores position, so every tab's indicator uses the same highlight colour.
        tabs.setCustomTabColorizer(position -> ContextCompat.getColor(getContext(), R.color.ic_highlight));
        tabs.setViewPager(pager);

        // The listener is registered through the tab strip rather than directly on the pager.
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Any expanded search is collapsed before the newly selected tab refreshes.
                if (searchView != null)
                    searchView.onActionViewCollapsed();

                // Each case casts the adapter item to its tab's type; a wrong type, a null item or
                // a failure in the tab is caught and logged, so switching tabs does not crash.
                switch (position) {
                    case 0:
                        try {
                            fragment = adapter.getItem(position);
                            ((TodayAuctionsFragment) fragment).updateView();
                            FireBaseAnalyticsUtil.getInstance().logEvent("Auction_Today", null);
                            ((TodayAuctionsFragment) fragment).updateNetworkSts(NetworkUtil.isConnected(getContext()));
                        } catch (Exception e) {
                            Logger.getInstance().error(TAG, e);
                        }
                        break;
                    case 1:
                        try {
                            fragment = adapter.getItem(position);
                            ((WonAuctionsFragment) fragment).updateView();
                            FireBaseAnalyticsUtil.getInstance().logEvent("Auction_Won", null);
                            ((WonAuctionsFragment) fragment).updateNetworkSts(NetworkUtil.isConnected(getContext()));
                        } catch (Exception e) {
                            Logger.getInstance().error(TAG, e);
                        }
                        break;
                    case 2:
                        try {
                            fragment = adapter.getItem(position);
                            ((HistoryAuctionsFragment) fragment).updateView(false);
                            FireBaseAnalyticsUtil.getInstance().logEvent("Auction_History", null);
                            ((HistoryAuctionsFragment) fragment).updateNetworkSts(NetworkUtil.isConnected(getContext()));
                        } catch (Exception e) {
                            Logger.getInstance().error(TAG, e);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies menu item visibility on each resume, once onCreateOptionsMenu has stored the
        // menu.
        setMenu();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only when the fragment becomes visible; hiding it leaves the orientation alone.
        if (isVisibleToUser) {
            Activity act = getActivity();
            if (act != null) {
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

    }

    /**
     * Sends a FragmentHandler titled "Transport" with no back or next move and no data, carrying
     * the given fragment and screen number. Nothing is sent while mListener is null.
     */
    private void sendDataToActivity(Fragment fragment, int currScrNo) {
        if (mListener != null) {
            FragmentHandler handler = new FragmentHandler();
            handler.setTitle("Transport");
            handler.setIsBackFragmentMove(false);
            handler.setIsNextFragmentMove(false);
            handler.setData(null);
            handler.setCurrFragment(fragment);
            handler.setScrNo(currScrNo);
            mListener.onFragmentInteraction(handler);
        }
    }

    /**
     * Only the Today tab receives response, count and isSent; Won and History just refresh. Any
     * exception, including a wrong cast, is logged rather than thrown.
     */
    public void updateAuctionsData(String response, int count, boolean isSent) {
        try {
            if (pager != null) {
                // Example: with the pager on tab 2, the History fragment gets updateView(true) and
                // the response is not used.
                switch (pager.getCurrentItem()) {
                    case 0:
                        fragment = adapter.getItem(0);
                        ((TodayAuctionsFragment) fragment).updateView(response, count, isSent);
                        break;
                    case 1:
                        fragment = adapter.getItem(1);
                        ((WonAuctionsFragment) fragment).updateView();
                        break;
                    case 2:
                        fragment = adapter.getItem(2);
                        ((HistoryAuctionsFragment) fragment).updateView(true);
                        break;
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Forwards the connection flag to the current tab only; the other tabs get it on their next
     * selection through onPageSelected.
     */
    public void updateNetworkStatus(boolean sts) {
        try {
            if (pager != null) {
                switch (pager.getCurrentItem()) {
                    case 0:
                        fragment = adapter.getItem(0);
                        if (fragment != null)
                            ((TodayAuctionsFragment) fragment).updateNetworkSts(sts);
                        break;
                    case 1:
                        fragment = adapter.getItem(1);
                        if (fragment != null)
                            ((WonAuctionsFragment) fragment).updateNetworkSts(sts);
                        break;
                    case 2:
                        fragment = adapter.getItem(2);
                        if (fragment != null)
                            ((HistoryAuctionsFragment) fragment).updateNetworkSts(sts);
                        break;
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Kept so that setMenu can adjust the items again in onResume.
        this.menu = menu;
        setMenu();
    }

    private void setMenu() {
        if (menu != null) {
            // On this screen the scanner item is hidden and refresh is shown.
            menu.findItem(R.id.ic_scanner).setVisible(false);
            menu.findItem(R.id.refresh).setVisible(true);
        }
    }
}
