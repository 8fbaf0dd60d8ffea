package com.solrania.tusker.controller;

import static com.solrania.tusker.view.fragment.AuctionDetailFragmentTest.confirm;
import static com.solrania.tusker.view.fragment.AuctionDetailFragmentTest.dialog;
import static com.solrania.tusker.view.fragment.AuctionDetailFragmentTest.text;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.bid;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.openTransport;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.signedIn;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.tapRow;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuctionHandlerTest {

    @Test
    public void bidFromTheDetailScreenIsQueuedSentAndRecorded() {
        MainActivity main = signedIn("driver@tusker.example", "drive123");
        tapRow(openTransport(main), "Peenya");
        View detail = MainActivity.fragmentObj.getCurrFragment().getView();

        assertEquals("₹ 4190", text(detail, R.id.btn_curr_bid));
        detail.findViewById(R.id.btn_curr_bid).performClick();
        confirm();
        AppHost.await("suggested bid on the server", () -> bid("B1").get("amnt").getAsDouble() == 4190);

        ((EditText) detail.findViewById(R.id.ev_bid)).setText("4300");
        detail.findViewById(R.id.btn_bid).performClick();
        View warning = dialog();
        assertEquals("Warning", text(warning, R.id.titleView));
        assertEquals(View.GONE, warning.findViewById(R.id.acceptView).getVisibility());
        warning.findViewById(R.id.cancelView).performClick();

        ((EditText) detail.findViewById(R.id.ev_bid)).setText("4150");
        detail.findViewById(R.id.btn_bid).performClick();
        assertEquals("₹ 4150", text(dialog(), R.id.contentView));
        confirm();
        AppHost.await("typed bid on the server", () -> bid("B1").get("amnt").getAsDouble() == 4150);
        assertEquals("₹ 4150", text(detail, R.id.tv_your_bid_val));
    }
}
