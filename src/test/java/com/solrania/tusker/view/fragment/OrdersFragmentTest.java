package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.model.view.Orders;
import com.solrania.tusker.view.adapter.OrdersAdapter;
import com.solrania.tusker.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrdersFragmentTest {

    @Test
    public void listsTheUsersOrdersRefreshesThemAndShowsWhenOffline() {
        MainActivity main = signedIn("driver@tusker.example", "drive123");
        View orders = openOrders(main);

        // the screen's own download may have merged 200002 to the top already; each order shows its own row
        assertEquals(new HashSet<>(Arrays.asList("200001", "200002")), new HashSet<>(refs(orders)));
        assertEquals(refs(orders), TaskLists.texts(orders.findViewById(R.id.rv_tasks), R.id.orderRefNo));
        View first = TaskLists.row(orders.findViewById(R.id.rv_tasks), R.id.orderRefNo, "200001");
        assertEquals("Suresh", ((TextView) first.findViewById(R.id.shipName)).getText().toString());
        assertEquals("Mysuru", ((TextView) first.findViewById(R.id.recvAdd)).getText().toString());
        assertEquals("12 Kgs", ((TextView) first.findViewById(R.id.weight)).getText().toString());
        assertEquals(View.GONE, orders.findViewById(R.id.tv_nw_sts).getVisibility());

        // the depot hands order 200005 to this user; the refresh menu brings it to the top
        AppHost.server().edit("orders", "OD5", o -> o.addProperty("crt_id", "U1"));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        // the screen merges the download after a second
        AppHost.await("refreshed list", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return refs(orders).size() == 3;
        });
        assertEquals(Arrays.asList("200005", "200002", "200001"), refs(orders)); // last changed first

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(View.VISIBLE, openOrders(main).findViewById(R.id.tv_nw_sts).getVisibility());
    }

    // ---- shared with the other order tests ----

    static MainActivity signedIn(String user, String password) {
        // the orders come after the tasks, over the network's own threads: this waits until they have landed too
        return AccountHandOutFragmentTest.signedIn(user, password);
    }

    /** Opens "Orders" from the drawer and waits for its download; returns the list screen's view. */
    static View openOrders(MainActivity main) {
        main.openDrawer();
        idle(100);
        AppHost.drawer(main).get("Orders").performClick();
        idle(1500);
        assertTrue(MainActivity.fragmentObj.getCurrFragment() instanceof OrdersFragment);
        return MainActivity.fragmentObj.getCurrFragment().getView();
    }

    /** The reference numbers of the list's rows, top first. */
    static List<String> refs(View orders) {
        List<String> shown = new ArrayList<>();
        for (Object order : ((OrdersAdapter) ((RecyclerView) orders.findViewById(R.id.rv_tasks)).getAdapter()).getOrdersList()) {
            shown.add(((Orders) order).getRefNo());
        }
        return shown;
    }

    static void idle(long millis) {
        for (long done = 0; done < millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AppHost.await("syncs", () -> true);
        }
    }
}
