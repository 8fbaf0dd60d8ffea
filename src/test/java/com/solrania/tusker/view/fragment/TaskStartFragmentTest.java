package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskStartFragmentTest {

    /** A start-of-day task comes first; START completes it on the server and moves on to the first stop. */
    @Test
    public void startingTheDayCompletesTheTaskAndOpensTheFirstStop() {
        MainActivity main = startOfDay();
        assertEquals("Office", AppHost.text(main, R.id.tv_name));
        assertEquals(main.getString(R.string.start), AppHost.text(main, R.id.tv_bottom));

        main.findViewById(R.id.rv_bottom).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        AppHost.await("day started", () -> MainActivity.fragmentObj.getCurrFragment() instanceof TaskFragment
                && AppHost.server().records("tasks").stream().anyMatch(t -> t.get("id").getAsString().equals("TK7")
                && t.get("status").getAsInt() == 4));
        assertEquals("200001, 200003", AppHost.text(main, R.id.tv_order_no));
    }

    /** Signs the driver in on a day that begins with a start-of-day task (TK7 made one); returns at that screen. */
    static MainActivity startOfDay() {
        Context ctx = RuntimeEnvironment.getApplication();
        AppHost.server().edit("tasks", "TK7", t -> {
            t.addProperty("status", 0);
            t.addProperty("type", 99);
            t.getAsJsonObject("cntct").addProperty("o_id", "A0");
        });
        MainActivity main = AppHost.signIn("driver@tusker.example", "drive123");
        AppHost.await("start of day", () -> ConfigPreference.getInstance().getBoolValue(ctx, "dwFsttime")
                && MainActivity.fragmentObj.getCurrFragment() instanceof TaskStartFragment);
        return main;
    }
}
