package com.solrania.tusker.view.fragment;

import static com.solrania.tusker.view.fragment.AccountHandOutFragmentTest.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;


import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountPaymentFragmentTest {

    @Test
    public void payToDepotIsQueuedSentAndTakesServerId() {
        MainActivity main = signedIn("driver@tusker.example", "drive123");
        AppHost.drawer(main).get("Money").performClick();
        waitFor("ledger rows", () -> rows(main).size() == 5);
        repliesIn("ledger replies");
        main.findViewById(R.id.rv_bottom).performClick();
        LinearLayout depots = main.findViewById(R.id.lv_depo_list);
        assertEquals("Lakshmi Rao | Venkat Gowda", texts(depots));
        depots.getChildAt(3).performClick();
        main.findViewById(R.id.tv_ok).performClick();
        waitFor("payment screen", () -> MainActivity.fragmentObj.getCurrFragment() instanceof AccountPaymentFragment);
        View pay = MainActivity.fragmentObj.getCurrFragment().getView();
        assertEquals("Payment to | Venkat Gowda | Amount | 2350.0 | Balance due \u20b9 2350.0 | CANCEL | CONFIRM", texts(pay));

        ((EditText) main.findViewById(R.id.ev_consig)).setText("300");
        main.findViewById(R.id.rv_bottom).performClick();
        waitFor("sent", () -> AppHost.server().records("provisionals").size() == 2);
        JsonObject sent = AppHost.server().records("provisionals").get(1);
        assertEquals(300.0, sent.get("amt").getAsDouble(), 0);
        assertEquals("U1", sent.getAsJsonObject("sender").get("o_id").getAsString());
        assertEquals("U4", sent.getAsJsonObject("receiver").get("o_id").getAsString());
        String serverId = sent.get("id").getAsString();
        waitFor("local row takes the server id", () -> AppHost.column("select id from accountProvisional where sync = 1").contains(serverId));

        waitFor("back on the ledger", () -> MainActivity.fragmentObj.getCurrFragment() instanceof AccountHandOutFragment
                && rows(main).toString().contains("Venkat Gowda"));
        assertEquals("PAY TUSKER \u20b9 2050.0", AppHost.text(main, R.id.tv_bottom));

        // The server's copy, once refreshed, reads the same: the depot's name and what is still owed.
        shadowOf(main).clickMenuItem(R.id.refresh);
        waitFor("server's copy", () -> AppHost.column("select senderName from accountProvisional where id = '" + serverId + "'").contains("Ravi Kumar"));
        AccountTotOutStandingTest.syncIdle("shown", 10);
        assertTrue(rows(main).toString(), rows(main).toString().contains("Venkat Gowda"));
        assertEquals("PAY TUSKER \u20b9 2050.0", AppHost.text(main, R.id.tv_bottom));
    }
}
