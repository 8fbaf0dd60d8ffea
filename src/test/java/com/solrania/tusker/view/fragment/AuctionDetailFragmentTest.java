package com.solrania.tusker.view.fragment;

import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.bid;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.idle;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.openTransport;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.signedIn;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrania.tusker.R;
import com.solrania.tusker.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AuctionDetailFragmentTest {

    @Test
    public void detailShowsLoadBidsAndACountdownThatStopsOnLeaving() {
        MainActivity main = signedIn("driver@tusker.example", "drive123");
        tapRow(openTransport(main), "Peenya");
        View detail = MainActivity.fragmentObj.getCurrFragment().getView();

        assertEquals("Vijayanagar", text(detail, R.id.dst));
        assertEquals("Mysuru", text(detail, R.id.tv_dst_city));
        assertEquals("120.0Kgs", text(detail, R.id.weight));
        assertEquals("10 Items", text(detail, R.id.itemText));
        assertEquals("Current lowest bid", text(detail, R.id.tv_curr_bid_lbl));
        assertEquals("₹ 4200", text(detail, R.id.tv_curr_bid_val));
        assertEquals("₹ 4600", text(detail, R.id.tv_your_bid_val));
        String counter = text(detail, R.id.tv_counter);
        idle(2000);
        assertNotEquals(counter, text(detail, R.id.tv_counter));

        main.onBackPressed();
        idle(200);
        assertTrue(MainActivity.fragmentObj.getCurrFragment() instanceof AuctionsFragment);
        counter = text(detail, R.id.tv_counter);
        idle(3000);
        assertEquals(counter, text(detail, R.id.tv_counter));
        assertNotEquals("Auction time over", counter);
    }

    public static View dialog() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
    }

    public static void confirm() {
        dialog().findViewById(R.id.acceptView).performClick();
        idle(200);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
