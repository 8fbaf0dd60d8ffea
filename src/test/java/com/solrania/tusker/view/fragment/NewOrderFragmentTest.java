package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonNull;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.model.view.Locality;
import com.solrania.tusker.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewOrderFragmentTest {

    @Test
    public void wrongPhoneKeepsThePartiesLeavingAsksFirstAndANewReceiverIsPricedOffline() {
        // the operators switch discounts off, so the device prices from its stored config and distances
        AppHost.server().edit("configs", "discount_on_nv", c -> c.addProperty("val", "false"));
        AppHost.server().edit("configs", "m_disc_coupon", c -> c.add("val", JsonNull.INSTANCE));
        MainActivity main = OrdersFragmentTest.signedIn("driver@tusker.example", "drive123");
        OrdersFragmentTest.openOrders(main).findViewById(R.id.addNewOrder).performClick();
        View parties = ConsigFragmentTest.screen(NewOrderFragment.class);

        ConsigFragmentTest.pick(parties, R.id.myautocomplete, "Sur");
        assertEquals("9100000001", AppHost.text(main, R.id.user)); // the customer's details filled in
        assertEquals("560058", AppHost.text(main, R.id.pincode));
        parties.findViewById(R.id.checkBoxPickup).performClick();
        ConsigFragmentTest.type(parties, R.id.recvAutoComp, "Asha Verma");
        ConsigFragmentTest.type(parties, R.id.recvAdd, "12, 4th Cross");
        ConsigFragmentTest.type(parties, R.id.recvCity, "Bengaluru");
        ConsigFragmentTest.type(parties, R.id.recv, "98450");
        parties.findViewById(R.id.button).performClick();

        assertEquals("One or more required fields are either missing or incorrect !", ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.fragmentObj.getCurrFragment() instanceof NewOrderFragment);

        main.onBackPressed();
        MaterialDialog leave = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Yes", leave.getActionButton(DialogAction.POSITIVE).getText().toString());
        leave.getActionButton(DialogAction.POSITIVE).performClick();
        ConsigFragmentTest.screen(OrdersFragment.class);

        OrdersFragmentTest.openOrders(main).findViewById(R.id.addNewOrder).performClick();
        parties = ConsigFragmentTest.screen(NewOrderFragment.class);

        ConsigFragmentTest.pick(parties, R.id.myautocomplete, "Sur"); // ships from Peenya, 560058
        parties.findViewById(R.id.checkBoxPickup).performClick();
        ConsigFragmentTest.type(parties, R.id.recvAutoComp, "Asha Verma");
        ConsigFragmentTest.type(parties, R.id.recvAdd, "12, 4th Cross");
        ConsigFragmentTest.type(parties, R.id.recv, "9845012345");
        ConsigFragmentTest.pick(parties, R.id.recvCity, "Beng");
        assertEquals("Bengaluru", AppHost.text(main, R.id.recvCity));
        Spinner localities = parties.findViewById(R.id.recvLocality);
        for (int i = 0; i < localities.getCount(); i++) {
            if ("Hebbal".equals(((Locality) localities.getItemAtPosition(i)).getLocality())) {
                localities.setSelection(i);
            }
        }
        OrdersFragmentTest.idle(200);
        assertEquals("560024", AppHost.text(main, R.id.recvPincode));
        parties.findViewById(R.id.button).performClick();

        View consignment = ConsigFragmentTest.screen(ConsigFragment.class);
        ConsigFragmentTest.type(consignment, R.id.desc, "Soap cartons");
        ConsigFragmentTest.type(consignment, R.id.value, "4500");
        ConsigFragmentTest.type(consignment, R.id.totWeight, "12");
        ConsigFragmentTest.type(consignment, R.id.totPackage, "3");
        ConsigFragmentTest.type(consignment, R.id.largePackage, "0");
        ConsigFragmentTest.category(consignment, 24);
        consignment.findViewById(R.id.checkBoxship).performClick();
        consignment.findViewById(R.id.button).performClick();

        // 40 + 2.5*12*9.8/100 = 42.94 over the stored 9.8 km from 560058 to 560024; untaxed below 50, rounded up
        AppHost.await("price", () -> ShadowDialog.getLatestDialog() != leave);
        assertEquals("Price: \u20b9 45.0", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        // accepted with no discount: saved and sent at the device's price
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.await("order on the server", () -> ConsigFragmentTest.created() != null);
        assertEquals(45.0, ConsigFragmentTest.created().getAsJsonObject("prc").get("pr_act").getAsDouble(), 0.001);
    }
}
