package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.controller.OrderHandler;
import com.solrania.tusker.view.activity.TaskSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    }
}
