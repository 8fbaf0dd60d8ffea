package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.google.gson.JsonParser;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.view.activity.TaskSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskNearByDeliveryFragmentTest {

    @Test
    public void deliveryToANeighbourIsSentAsAnOrderRemark() {
        // a drop where the receiver signs
        AppHost.server().edit("tasks", "TK8", t -> t.add("acts", JsonParser.parseString("[{\"typ\": 2, \"pri\": 1}]")));
        TaskSteps s = TaskSteps.open("TK8", "Rajajinagar");
        s.click(R.id.tv_bottom_skip);
        s.click(R.id.tv_fst_lbl);
        AppHost.await("near-by delivery", () -> s.current() instanceof TaskNearByDeliveryFragment);
        ((EditText) s.detail.findViewById(R.id.ev_name)).setText("Ravi K");
        ((EditText) s.detail.findViewById(R.id.ev_phno)).setText("9100000007");
        s.click(R.id.rv_bottom);
        AppHost.await("next step", () -> !(s.current() instanceof TaskNearByDeliveryFragment));
        // the remark goes out with the rest of the drop when it is completed
        s.walkTo(TaskCompCashFragment.class);
        s.click(R.id.rv_bottom);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        AppHost.await("remark on the order", () -> TaskSteps.record("orders", "OD4").has("rmks"));
        assertEquals("Order delivered to Ravi K(9100000007)", TaskSteps.record("orders", "OD4").getAsJsonArray("rmks")
                .get(0).getAsJsonObject().getAsJsonObject("rmk").get("rmk").getAsString());
    }
}
