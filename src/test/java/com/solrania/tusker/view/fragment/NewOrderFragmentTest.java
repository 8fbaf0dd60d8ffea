package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewOrderFragmentTest {

    @Test
    public void wrongPhoneKeepsThePartiesAndLeavingAsksFirst() {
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
    }
}
