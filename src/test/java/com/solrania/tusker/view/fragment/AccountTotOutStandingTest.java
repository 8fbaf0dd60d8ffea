package com.solrania.tusker.view.fragment;

import static com.solrania.tusker.view.fragment.AccountHandOutFragmentTest.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import java.util.List;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTotOutStandingTest {

    @Test
    public void depotSeesOutstandingAccountsSearchesAndOpensOne() {
        MainActivity main = signedIn("depot@tusker.example", "depot123");
        // Depot Account: the depot's own account has no ledger rows; the empty state stays once the provisional reply is in.
        openDepotAccount(main);
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.rv_blank).getVisibility());
        AppHost.drawer(main).get("Money").performClick();
        waitFor("accounts", () -> rows(main).size() == 3);
        assertEquals("[For Tusker | \u20b9 2990.0, Ravi Kumar | \u20b9 2350.0, Imran Khan | \u20b9 640.0]", rows(main).toString());

        Menu menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.ic_search).getActionView();
        search.setQuery("ravi", false);
        waitFor("filtered", () -> rows(main).size() == 2);
        assertEquals("Ravi Kumar | \u20b9 2350.0", rows(main).get(1));

        tap(main, 1);
        waitFor("Ravi's ledger", () -> MainActivity.fragmentObj.getCurrFragment() instanceof AccountHandOutFragment
                && rows(main).size() == 5 && !rows(main).contains(""));
        List<String> rows = rows(main);
        assertEquals("Ravi Kumar | \u20b9 2350.0", rows.get(0));
        assertTrue(rows.toString(), rows.get(1).startsWith("Lakshmi Rao") && rows.get(1).endsWith("- \u20b9 500.0"));

        // back on the depot's own account, none of Ravi's rows are left
        openDepotAccount(main);
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.rv_blank).getVisibility());
    }

    /** Opens Depot Account and waits out its ledger and provisional replies. */
    public static void openDepotAccount(MainActivity main) {
        AppHost.drawer(main).get("Depot Account").performClick();
        syncIdle("depot account replies", 30);
    }

    /** Runs the main looper's clock for at least rounds x 200 ms, until the sync queue is empty. */
    public static void syncIdle(String what, int rounds) {
        int[] n = {0};
        waitFor(what, () -> ++n[0] > rounds && AppHost.column("select jobId from sync").isEmpty());
    }
}
