package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.model.enummanager.ConsignmentCategory;
import com.solrania.tusker.model.view.Orders;
import com.solrania.tusker.view.activity.MainActivity;
import com.solrania.tusker.view.adapter.OrdersAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsigFragmentTest {

    @Test
    public void pricedNewOrderIsCreatedOnTheServerAndListedUnderItsId() {
        MainActivity main = OrdersFragmentTest.signedIn("driver@tusker.example", "drive123");
        OrdersFragmentTest.openOrders(main).findViewById(R.id.addNewOrder).performClick();
        OrdersFragmentTest.idle(500);

        View parties = screen(NewOrderFragment.class);
        pick(parties, R.id.myautocomplete, "Sur"); // a known customer, who ships it
        parties.findViewById(R.id.checkBoxPickup).performClick();
        pick(parties, R.id.recvAutoComp, "Kav");
        parties.findViewById(R.id.button).performClick();
        OrdersFragmentTest.idle(500);

        View consignment = screen(ConsigFragment.class);
        type(consignment, R.id.desc, "Soap cartons");
        type(consignment, R.id.value, "4500");
        type(consignment, R.id.totWeight, "12");
        type(consignment, R.id.totPackage, "3");
        type(consignment, R.id.largePackage, "0");
        category(consignment, 24);
        consignment.findViewById(R.id.checkBoxship).performClick();
        consignment.findViewById(R.id.button).performClick();

        // online price (discounts are on): 40 + 2.5*12*145/100 = 83.5, less 10% FEST10, with 18% tax
        AppHost.await("price", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog price = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Price: \u20b9 90.00", price.getTitleView().getText().toString());
        assertEquals("Price: \u20b9 83.50\nDiscount:  -\u20b98.35", price.getContentView().getText().toString());
        price.getActionButton(DialogAction.POSITIVE).performClick();

        AppHost.await("order on the server", () -> created() != null);
        JsonObject order = created();
        assertEquals("L1", order.get("shppr").getAsString());
        assertEquals("L4", order.get("rcvr").getAsString());
        assertEquals(90.0, order.getAsJsonObject("prc").get("pr_act").getAsDouble(), 0.001);
        assertEquals("FEST10", order.getAsJsonObject("prc").get("d_cd").getAsString());
        String id = order.get("id").getAsString();
        View orders = screen(OrdersFragment.class);
        // the screen merges the saved order after a second
        AppHost.await("server id in the list", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ids(orders).contains(id);
        });
        List<String> reopened = ids(OrdersFragmentTest.openOrders(main)); // the temporary order is gone
        assertEquals(new HashSet<>(Arrays.asList(id, "OD1", "OD2")), new HashSet<>(reopened));
        assertEquals(3, reopened.size());
    }

    static JsonObject created() {
        for (JsonObject order : AppHost.server().records("orders")) {
            if (!order.get("id").getAsString().matches("OD[1-5]")) { // not one of the seeded orders
                return order;
            }
        }
        return null;
    }

    private static List<String> ids(View orders) {
        List<String> ids = new ArrayList<>();
        for (Object order : ((OrdersAdapter) ((RecyclerView) orders.findViewById(R.id.rv_tasks)).getAdapter()).getOrdersList()) {
            ids.add(((Orders) order).getOrderId());
        }
        return ids;
    }

    static View screen(Class<?> type) {
        AppHost.await(type.getSimpleName(), () -> type.isInstance(MainActivity.fragmentObj.getCurrFragment()));
        return MainActivity.fragmentObj.getCurrFragment().getView();
    }

    static void category(View consignment, int id) {
        Spinner category = consignment.findViewById(R.id.tv_category);
        for (int i = 0; i < category.getCount(); i++) {
            ConsignmentCategory c = (ConsignmentCategory) category.getItemAtPosition(i);
            if (c.ConsignmentCategoryData(c.name()) == id) {
                category.setSelection(i);
            }
        }
    }

    static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types the start of a name and taps the first suggestion. */
    static void pick(View screen, int id, String start) {
        AutoCompleteTextView field = screen.findViewById(id);
        field.setText(start);
        assertTrue("suggestions for " + start, field.getAdapter() != null && field.getAdapter().getCount() > 0);
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }
}
