package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.view.activity.TaskDetailActivity;
import com.solrania.tusker.view.activity.TaskSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailFragmentTest {

    @Test
    public void detailShowsOrderContactAndFeeBreakdown() {
        TaskSteps s = TaskSteps.open("TK1", "Peenya");
        TaskDetailActivity detail = s.detail;
        assertEquals("200001", AppHost.text(detail, R.id.tv_order_no));
        assertEquals("3 Items", AppHost.text(detail, R.id.tv_items));
        assertEquals("12 KGS", AppHost.text(detail, R.id.tv_weights));
        assertEquals("Rs 100.0", AppHost.text(detail, R.id.tv_fee));

        detail.findViewById(R.id.rv_loc).findViewById(R.id.iv_call).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9100000001", dial.getDataString());

        s.click(R.id.iv_fee_detail);
        AppHost.await("invoice breakdown", () -> s.current() instanceof TaskInvoiceFragment);
        assertEquals("Rs 83.5", AppHost.text(detail, R.id.tv_net_price_val));
        assertEquals("Rs 7.51", AppHost.text(detail, R.id.tv_cgst_val));
        assertEquals("Rs 7.51", AppHost.text(detail, R.id.tv_sgst_val));
        detail.onBackPressed();
        AppHost.await("back to detail", () -> s.current() instanceof TaskDetailFragment);
    }
}
