package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.controller.OrderHandler;
import com.solrania.tusker.view.activity.TaskSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskConsignmentFragmentTest {

    @Test
    public void weightEditRepricesAndIsSentAsBulkOrder() {
        TaskSteps s = TaskSteps.open("TK1", "Peenya");
        s.click(R.id.rv_bottom);
        AppHost.await("consignment step", () -> s.current() instanceof TaskConsignmentFragment);
        EditText weight = s.detail.findViewById(R.id.rv_weight).findViewById(R.id.ev_consig);
        assertEquals("12", weight.getText().toString());
        assertFalse(new OrderHandler(s.detail).isBulkOrderExistForSameTask("TK1", "bulkorder"));
        weight.setText("20");
        s.click(R.id.rv_vol);
        int[] sides = {R.id.rv_length, R.id.rv_width, R.id.rv_height};
        String[] measured = {"50", "40", "45"};
        for (int i = 0; i < sides.length; i++) {
            ((EditText) s.detail.findViewById(sides[i]).findViewById(R.id.ev_consig)).setText(measured[i]);
        }
        s.click(R.id.rv_bottom);
        AppHost.settle(300);
        // the price is recomputed for 20 kg (the order's 100 was for 12 kg), the edit queued for the server
        String price = AppHost.text(s.detail, R.id.tv_price);
        assertFalse(price.isEmpty());
        assertNotEquals("100.00", price);
        assertEquals(s.detail.getString(R.string.next), AppHost.text(s.detail, R.id.tv_bottom));
        assertTrue(new OrderHandler(s.detail).isBulkOrderExistForSameTask("TK1", "bulkorder"));
        s.click(R.id.rv_bottom);
        AppHost.await("next step", () -> !(s.current() instanceof TaskConsignmentFragment));
        // the task done, the server keeps the measured sides and the price the driver was shown
        s.walkTo(TaskCompCashFragment.class);
        s.click(R.id.rv_bottom);
        s.click(R.id.rv_bottom);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        AppHost.await("edit on the server", () -> TaskSteps.record("orders", "OD1").getAsJsonObject("consgt").has("vol"));
        JsonObject order = TaskSteps.record("orders", "OD1");
        assertEquals("{\"ln\":50,\"br\":40,\"ht\":45}", order.getAsJsonObject("consgt").get("vol").toString());
        assertEquals(Double.parseDouble(price), order.getAsJsonObject("prc").get("pr_act").getAsDouble(), 0.001);
    }
}
