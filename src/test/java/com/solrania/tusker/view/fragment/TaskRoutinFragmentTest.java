package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.view.activity.MainActivity;
import com.solrania.tusker.view.activity.TaskSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TaskRoutinFragmentTest {

    /**
     * A lunch break comes first: START and DONE complete its two tasks on the server; at the first
     * stop the pickup is not ready, and "30 minutes later" reschedules its pickups there.
     */
    @Test
    public void lunchBreakIsTakenAndAPickupRescheduled() {
        Context ctx = RuntimeEnvironment.getApplication();
        long first = TaskSteps.record("tasks", "TK1").get("est").getAsLong();
        String[][] lunch = {{"TK11", "-2"}, {"TK12", "-1"}};
        for (String[] t : lunch) {
            AppHost.server().edit("tasks", t[0], task -> {
                task.remove("od_id");
                task.addProperty("own", "TP1");
                task.addProperty("loc", "L3");
                task.addProperty("type", 12);
                task.addProperty("ow_seq_l", Integer.parseInt(t[1]));
                task.addProperty("est", first + Integer.parseInt(t[1]) * 1800000L);
                task.addProperty("ect", first + Integer.parseInt(t[1]) * 1800000L);
                task.getAsJsonObject("addn").addProperty("ts_typ", 50);
                task.getAsJsonObject("cntct").addProperty("o_id", "A0");
            });
        }
        AppHost.server().edit("tasks", "TK1", t -> t.addProperty("o_sts", 6));
        AppHost.server().edit("tasks", "TK5", t -> t.addProperty("o_sts", 6));
        MainActivity main = AppHost.signIn("driver@tusker.example", "drive123");
        AppHost.await("lunch break", () -> ConfigPreference.getInstance().getBoolValue(ctx, "dwFsttime")
                && MainActivity.fragmentObj.getCurrFragment() instanceof TaskRoutinFragment);
        assertEquals(main.getString(R.string.tr_lunch).toUpperCase(), AppHost.text(main, R.id.tv_btm_fst));
        assertEquals(main.getString(R.string.start), AppHost.text(main, R.id.tv_bottom));

        main.findViewById(R.id.rv_bottom).performClick();
        AppHost.await("break started", () -> status("TK11") == 4);
        assertEquals(main.getString(R.string.done), AppHost.text(main, R.id.tv_bottom));
        main.findViewById(R.id.rv_bottom).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.tv_yes).performClick();
        AppHost.await("break over", () -> status("TK12") == 4 && MainActivity.fragmentObj.getCurrFragment() instanceof TaskFragment);
        assertEquals("Suresh Traders", AppHost.text(main, R.id.tv_loc_name));

        shadowOf(main).clickMenuItem(R.id.menu_item_task_failed);
        main.findViewById(R.id.rv_fst).performClick();
        main.findViewById(R.id.tv_ok).performClick();
        AppHost.await("pickups rescheduled", () -> TaskSteps.record("tasks", "TK1").has("rsch") && TaskSteps.record("tasks", "TK5").has("rsch"));
        JsonObject moved = TaskSteps.record("tasks", "TK1");
        assertEquals(main.getString(R.string.remarks_customer_req_30_min_later), moved.getAsJsonObject("rsch").getAsJsonObject("rmk").get("rmk").getAsString());
        // moved to the asked time, half an hour from now, whatever the hour the suite runs at
        long asked = moved.getAsJsonObject("rsch").get("nxt_p_t").getAsLong();
        assertEquals(asked, moved.get("est").getAsLong());
        assertTrue(asked > System.currentTimeMillis());
    }

    private static int status(String taskId) {
        return TaskSteps.record("tasks", taskId).get("status").getAsInt();
    }
}
