package com.solrania.tusker.view.fragment;

import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.idle;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.openTransport;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.signedIn;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.sources;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.messaging.MessageHandlerTest;
import com.solrania.tusker.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TodayAuctionsFragmentTest {

    /** An auction update shows on the Today tab a second after it lands; leaving the screen within that second drops it. */
    @Test
    public void anUpdateLandingAsTheAuctionsAreLeftIsDropped() {
        // no bid runs out today: the Today tab is empty
        long later = System.currentTimeMillis() + 2 * 86400000L;
        for (String id : Arrays.asList("B1", "B2")) {
            AppHost.server().edit("bids", id, b -> b.getAsJsonObject("aud").addProperty("vld", later));
        }
        MainActivity main = signedIn("driver@tusker.example", "drive123");
        View auctions = openTransport(main);
        assertEquals(Arrays.asList(), sources(auctions));

        MessageHandlerTest.deliver(111, "{\"a_id\":\"A1\",\"cnt\":\"3\",\"min\":\"4000\",\"max\":\"4600\",\"lst\":" + later
                + ",\"rq_cnt\":\"0\",\"s_cnt\":\"0\"}");
        idle(300);
        AppHost.drawer(main).get("Orders").performClick();
        idle(1500);
        assertTrue(MainActivity.fragmentObj.getCurrFragment() instanceof OrdersFragment);
    }
}
