package com.solrania.tusker.view.fragment;

import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.openTransport;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.shownPage;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.signedIn;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.sources;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.tab;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.solrania.tusker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HistoryAuctionsFragmentTest {

    @Test
    public void tabWithoutBidsShowsEmptyState() {
        View auctions = openTransport(signedIn("driver2@tusker.example", "drive234"));
        assertEquals(Arrays.asList("Peenya"), sources(auctions));

        tab(auctions, "History");

        assertEquals(Collections.emptyList(), sources(auctions));
        View empty = shownPage(auctions).findViewById(R.id.lv_empty_auc);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No auction history", ((TextView) empty.findViewById(R.id.tv_fst_empty_msg)).getText().toString());
    }
}
