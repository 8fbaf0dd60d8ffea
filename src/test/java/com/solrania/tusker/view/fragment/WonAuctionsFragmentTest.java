package com.solrania.tusker.view.fragment;

import static com.solrania.tusker.view.fragment.AuctionDetailFragmentTest.confirm;
import static com.solrania.tusker.view.fragment.AuctionDetailFragmentTest.dialog;
import static com.solrania.tusker.view.fragment.AuctionDetailFragmentTest.text;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.bid;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.idle;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.openTransport;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.signedIn;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.tab;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WonAuctionsFragmentTest {

    @Test
    public void withdrawBidAndRejectWonTrip() {
        MainActivity main = signedIn("driver@tusker.example", "drive123");
        tapRow(openTransport(main), "Peenya");
        View detail = MainActivity.fragmentObj.getCurrFragment().getView();

        detail.findViewById(R.id.btn_withdraw).performClick();
        assertEquals("Withdraw Bid", text(dialog(), R.id.titleView));
        confirm();
        AppHost.await("withdrawn bid on the server", () -> bid("B1").get("sts").getAsInt() == 14);
        assertFalse(detail.findViewById(R.id.btn_withdraw).isShown());
        assertFalse(detail.findViewById(R.id.tv_your_bid_val).isShown());

        main.onBackPressed();
        idle(200);
        View auctions = MainActivity.fragmentObj.getCurrFragment().getView();
        tab(auctions, "Won");
        tapRow(auctions, "Whitefield");
        detail = MainActivity.fragmentObj.getCurrFragment().getView();
        assertTrue(detail.findViewById(R.id.btn_withdraw_trip).isShown());
        detail.findViewById(R.id.btn_withdraw_trip).performClick();
        assertEquals("Reject Bid", text(dialog(), R.id.titleView));
        confirm();
        AppHost.await("rejected trip on the server", () -> bid("B2").get("sts").getAsInt() == 13);
        assertEquals("Your bid was rejected", text(detail, R.id.tv_lost_fst_bid_status));
        assertTrue(detail.findViewById(R.id.tv_lost_fst_bid_status).isShown());
        assertFalse(detail.findViewById(R.id.btn_withdraw_trip).isShown());
    }
}
