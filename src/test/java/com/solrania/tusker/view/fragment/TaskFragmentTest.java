package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {

    /** Home: the first stop's tasks; a refresh downloads a task newly given there, which joins the stop. */
    @Test
    public void homeShowsTheFirstStopAndFollowsDownloadedTasks() {
        Context ctx = RuntimeEnvironment.getApplication();
        MainActivity main = AppHost.signIn("driver@tusker.example", "drive123");
        AppHost.await("home", () -> ConfigPreference.getInstance().getBoolValue(ctx, "dwFsttime")
                && MainActivity.fragmentObj.getCurrFragment() instanceof TaskFragment);
        assertEquals("Suresh Traders", AppHost.text(main, R.id.tv_loc_name));
        assertEquals("200001, 200003", AppHost.text(main, R.id.tv_order_no));
        assertEquals(main.getString(R.string.task_pickup_orders), AppHost.text(main, R.id.tv_bottom));

        AppHost.server().edit("tasks", "TK11", t -> {
            t.addProperty("own", "TP1");
            t.addProperty("loc", "L1");
            t.addProperty("ow_seq_l", 3);
            t.getAsJsonObject("cntct").addProperty("o_id", "C1");
        });
        shadowOf(main).clickMenuItem(R.id.refresh);
        AppHost.await("new task on home", () -> AppHost.text(main, R.id.tv_order_no).contains("200005"));
        assertEquals("200001, 200003, 200005", AppHost.text(main, R.id.tv_order_no));
    }
}
