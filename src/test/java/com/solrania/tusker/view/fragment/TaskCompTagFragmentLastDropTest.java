package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.view.activity.TaskSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskCompTagFragmentLastDropTest {

    @Test
    public void lastDropScanOfTheOrdersTagsCompletesTheTagStep() {
        // the order was picked up with its three packages tagged; its drop checks the tags (action 17)
        AppHost.server().edit("tasks", "TK1", t -> t.addProperty("status", 4));
        AppHost.server().edit("orders", "OD1", o -> {
            o.addProperty("status", 6);
            o.add("trk_ids", JsonParser.parseString("[\"TG1\", \"TG2\", \"TG3\"]"));
        });
        AppHost.server().edit("tasks", "TK2", t -> t.getAsJsonArray("acts").add(JsonParser.parseString("{\"typ\": 17, \"pri\": 2}")));
        TaskSteps s = TaskSteps.open("TK2", "Vijayanagar");
        s.click(R.id.rv_bottom);
        AppHost.await("tag step", () -> s.current() instanceof TaskCompTagFragment);
        assertEquals(s.detail.getString(R.string.label_sig_scan), AppHost.text(s.detail, R.id.tv_bottom));

        s.click(R.id.rv_bottom);
        s.scan("Tusker-TG1", "Tusker-TG2", "Tusker-TG3");
        assertEquals(s.detail.getString(R.string.next), AppHost.text(s.detail, R.id.tv_bottom));
        s.walkTo(TaskCompCashFragment.class);
        assertEquals(s.detail.getString(R.string.sts_comp), AppHost.text(s.detail, R.id.tv_tag_sts));
    }
}
