package com.solrania.tusker.view.adapter;

import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.bid;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.openTransport;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.row;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.signedIn;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.tab;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuctionsAdapterTest {

    @Test
    public void rowButtonSendsTheRowsOwnBidStatus() {
        View auctions = openTransport(signedIn("driver@tusker.example", "drive123"));
        tab(auctions, "Won");

        row(auctions, "Whitefield").findViewById(R.id.acceptBtn).performClick();

        AppHost.await("accepted bid on the server", () -> bid("B2").get("sts").getAsInt() == 16);
        assertEquals(4, bid("B1").get("sts").getAsInt());
        assertEquals("16", AppHost.column("select sts from auction where id='B2'").get(0));
    }
}
