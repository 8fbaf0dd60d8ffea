/*
 * Supplies three auction tab pages to a fragment pager: today, won and history. Each fragment is
 * created on the first request for its position and the same instance is handed back afterwards.
 * Tab titles come straight from the array given to the constructor, indexed by page position.
 */
package com.solrania.tusker.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solrania.tusker.view.fragment.HistoryAuctionsFragment;
import com.solrania.tusker.view.fragment.TodayAuctionsFragment;
import com.solrania.tusker.view.fragment.WonAuctionsFragment;

public class AuctionsTabPagerAdapter extends FragmentPagerAdapter {
    int NumbOfTabs;
    CharSequence Titles[];
    FragmentManager fm;
    Fragment mFragmentAtPos0;
    Fragment mFragmentAtPos1;
    Fragment mFragmentAtPos2;
    int mContiner;

    public AuctionsTabPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs, int container) {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
        this.mContiner = container;
        this.fm = fm;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                // Created lazily and kept in the field, so a later getItem call for this position
                // returns the same fragment rather than a new one.
                if (mFragmentAtPos0 == null) {
                    mFragmentAtPos0 = new TodayAuctionsFragment();

                }
                return mFragmentAtPos0;
            case 1:
                if (mFragmentAtPos1 == null) {
                    mFragmentAtPos1 = new WonAuctionsFragment();

                }
                return mFragmentAtPos1;
            case 2:
                if (mFragmentAtPos2 == null) {
                    mFragmentAtPos2 = new HistoryAuctionsFragment();

                }
                return mFragmentAtPos2;
            default:
                return null;
        }
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // The titles array must hold at least three entries, since the pager can ask for a title
        // at any position from 0 to getCount minus one.
        return Titles[position];
    }


    @Override
    public int getCount() {
        // Fixed at three to match the cases handled in getItem; the tab count passed to the
        // constructor has no effect here.
        return 3;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager rebuild each page on notifyDataSetChanged
        // instead of keeping the current ones.
        return POSITION_NONE;
    }

}
