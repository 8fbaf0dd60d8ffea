package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.view.activity.TaskSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class TaskInvoiceFragmentTest {

    @Test
    public void invoiceTaxSplitIsShownAndPrinted() throws IOException {
        // a pickup whose order is to carry a barcode: its manifest step prints the LR copy with invoice
        AppHost.server().edit("tasks", "TK1", t -> t.getAsJsonArray("acts").add(JsonParser.parseString("{\"typ\": 22, \"pri\": 5}")));
        TaskSteps s = TaskSteps.open("TK1", "Peenya", TaskManifestFragmentTest::printerOn);
        s.walkTo(TaskConsignmentFragment.class);
        s.click(R.id.iv_fee_detail);
        AppHost.await("invoice", () -> s.current() instanceof TaskInvoiceFragment);
        assertEquals("Rs 83.5", AppHost.text(s.detail, R.id.tv_net_price_val));
        assertEquals("Rs 7.51", AppHost.text(s.detail, R.id.tv_cgst_val));
        assertEquals("Rs 7.51", AppHost.text(s.detail, R.id.tv_sgst_val));
        assertEquals("Rs 0", AppHost.text(s.detail, R.id.tv_igst_val));
        assertEquals("Rs 100", AppHost.text(s.detail, R.id.tv_total_val));
        s.click(R.id.iv_back_arrow);
        AppHost.await("back to the consignment", () -> s.current() instanceof TaskConsignmentFragment);

        s.walkTo(TaskManifestFragment.class);
        TaskManifestFragmentTest.answer(R.id.tv_yes);
        // the same split on the printed copy, billed to the shipper who pays
        String printed = TaskManifestFragmentTest.printed().replaceAll(" +", " ");
        for (String line : new String[]{"Invoice: 200001", "Bill To: Suresh", "Net : ₹ 83.50", "CGST : ₹ 7.51", "SGST : ₹ 7.51",
                "IGST : ₹ 0", "Total: ₹ 100.00"}) {
            assertTrue(printed, printed.contains(line));
        }
    }
}
