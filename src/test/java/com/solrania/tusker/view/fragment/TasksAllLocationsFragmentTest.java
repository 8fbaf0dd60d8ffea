package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TasksAllLocationsFragmentTest {

    /** Every stop of the day; selecting a stop and accepting sends interaction 17 for its tasks and marks the stop. */
    @Test
    public void listsEveryStopAndAcceptsTheSelectedOnes() {
        Context ctx = RuntimeEnvironment.getApplication();
        MainActivity main = AppHost.signIn("driver@tusker.example", "drive123");
        AppHost.await("home", () -> ConfigPreference.getInstance().getBoolValue(ctx, "dwFsttime")
                && MainActivity.fragmentObj.getCurrFragment() instanceof TaskFragment);
        main.findViewById(R.id.tv_show_tasks).performClick();
        AppHost.await("all stops", () -> MainActivity.fragmentObj.getCurrFragment() instanceof TasksAllLocationsFragment);
        AppHost.settle(300);
        RecyclerView list = main.findViewById(R.id.rv);
        assertEquals(List.of("Suresh Traders", "Meena Stores", "Lakshmi Rao", "Kavya N", "Deepak S", "Dr. Asha Clinic"), TaskLists.texts(list, R.id.tv_loc_name));
        assertEquals("3 Pickups", TaskLists.texts(list, R.id.tv_scnd_row_fst).get(0));

        shadowOf(main).clickMenuItem(R.id.menu_item_select);
        AppHost.settle(300);
        TaskLists.row(list, R.id.tv_loc_name, "Suresh Traders").findViewById(R.id.checkBox).performClick();
        shadowOf(main).clickMenuItem(R.id.menu_item_accept);
        AppHost.await("accept sent", () -> firstInteraction("TK1") == 17 && firstInteraction("TK5") == 17);

        assertNotEquals(17, firstInteraction("TK3"));
        assertEquals(View.VISIBLE, TaskLists.row(list, R.id.tv_loc_name, "Suresh Traders").findViewById(R.id.iv_intrection_sts).getVisibility());
        assertEquals(View.GONE, TaskLists.row(list, R.id.tv_loc_name, "Meena Stores").findViewById(R.id.iv_intrection_sts).getVisibility());
    }

    private static int firstInteraction(String taskId) {
        for (JsonObject t : AppHost.server().records("tasks")) {
            if (t.get("id").getAsString().equals(taskId)) {
                var logs = t.getAsJsonObject("aud").getAsJsonArray("i_logs");
                return logs.size() == 0 ? -1 : logs.get(0).getAsJsonObject().get("i_type").getAsInt();
            }
        }
        return -1;
    }
}
