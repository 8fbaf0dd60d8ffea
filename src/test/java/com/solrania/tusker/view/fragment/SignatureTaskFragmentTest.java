package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.view.activity.TaskSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SignatureTaskFragmentTest {

    @Test
    public void shipperSignatureIsUploadedAndRecorded() {
        TaskSteps s = TaskSteps.open("TK1", "Peenya");
        s.walkTo(SignatureTaskFragment.class);
        assertEquals(s.detail.getString(R.string.label_ship), AppHost.text(s.detail, R.id.tv_sig_lbl));
        s.sign();
        s.click(R.id.tv_bottom);
        AppHost.await("next step after signing", () -> !(s.current() instanceof SignatureTaskFragment));
        TaskSteps.runUploads();
        AppHost.settle(500);
        // the signature goes to the server with the rest of the task when it is completed
        s.walkTo(TaskCompCashFragment.class);
        s.click(R.id.rv_bottom);
        s.click(R.id.rv_bottom);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        AppHost.await("shipper ack on the order", () -> !TaskSteps.record("orders", "OD1").getAsJsonObject("lgl").get("s_ack").isJsonNull());
        String ack = TaskSteps.record("orders", "OD1").getAsJsonObject("lgl").get("s_ack").getAsString();
        assertTrue(ack, ack.startsWith("ack_SHIP"));
    }
}
