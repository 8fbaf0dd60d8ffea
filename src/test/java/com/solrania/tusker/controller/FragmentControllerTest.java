package com.solrania.tusker.controller;

import static com.solrania.tusker.view.fragment.AccountHandOutFragmentTest.repliesIn;
import static com.solrania.tusker.view.fragment.AccountHandOutFragmentTest.rows;
import static com.solrania.tusker.view.fragment.AccountHandOutFragmentTest.signedIn;
import static com.solrania.tusker.view.fragment.AccountHandOutFragmentTest.tap;
import static com.solrania.tusker.view.fragment.AccountHandOutFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.gson.JsonObject;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.view.activity.MainActivity;
import com.solrania.tusker.view.fragment.AccountHandOutFragment;
import com.solrania.tusker.view.fragment.AccountPaymentFragment;
import com.solrania.tusker.view.fragment.AccountTotOutStandingTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentControllerTest {

    /** A depot approves a transporter's hand-over in that transporter's ledger and comes back to the ledger. */
    @Test
    public void depotApprovesHandOverAndReturnsToTheLedger() {
        MainActivity main = signedIn("depot@tusker.example", "depot123");
        AppHost.drawer(main).get("Money").performClick();
        waitFor("accounts", () -> rows(main).size() == 3);
        tap(main, 1);
        waitFor("Ravi's ledger", () -> rows(main).size() == 5);
        repliesIn("Ravi's ledger replies");

        tap(main, 1); // his Rs 500 hand-over, not yet approved
        waitFor("payment screen", () -> MainActivity.fragmentObj.getCurrFragment() instanceof AccountPaymentFragment);
        main.findViewById(R.id.rv_bottom).performClick();
        waitFor("approved on the server", () -> AppHost.server().records("provisionals").get(0).get("status").getAsInt() == 4);
        JsonObject approved = AppHost.server().records("provisionals").get(0);
        assertEquals("PV1", approved.get("id").getAsString());
        assertEquals(500.0, approved.get("amt").getAsDouble(), 0);
        waitFor("recorded", () -> AppHost.column("select status from accountProvisional where id = 'PV1' and sync = 1").contains("4"));

        waitFor("back", () -> MainActivity.fragmentObj.getCurrFragment() instanceof AccountHandOutFragment && rows(main).size() > 1);
        assertEquals("Ravi Kumar", rows(main).get(0).split(" \\| ")[0]);

        // once the queue is empty, the depot's own account holds none of Ravi's rows, not even the one the approval booked
        AccountTotOutStandingTest.syncIdle("queue empty", 40);
        AccountTotOutStandingTest.openDepotAccount(main);
        assertEquals(rows(main).toString(), View.VISIBLE, main.findViewById(R.id.rv_blank).getVisibility());
    }
}
