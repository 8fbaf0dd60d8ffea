package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskDepoFragmentTest {

    /** The depot's pending stops, one stop's tasks, then the transporters with pending tasks and one transporter's stops. */
    @Test
    public void depotSeesItsStopsAndItsTransportersTasks() throws IOException {
        Context ctx = RuntimeEnvironment.getApplication();
        MainActivity main = AppHost.signIn("depot@tusker.example", "depot123");
        AppHost.await("depot home", () -> ConfigPreference.getInstance().getBoolValue(ctx, "dwFsttime")
                && MainActivity.fragmentObj.getCurrFragment() instanceof TaskDepoFragment);
        RecyclerView stops = main.findViewById(R.id.rv);
        assertEquals(List.of("Lakshmi Rao", "Dr. Asha Clinic"), TaskLists.texts(stops, R.id.tv_name));
        // the first download's end reached the list only once it was shown: nothing failed on the way
        StringBuilder logs = new StringBuilder();
        for (File log : new File(ctx.getFilesDir(), "_logs").listFiles()) {
            logs.append(new String(Files.readAllBytes(log.toPath())));
        }
        assertFalse(logs.toString(), logs.toString().contains("Exception"));

        TaskLists.row(stops, R.id.tv_name, "Dr. Asha Clinic").findViewById(R.id.btn_tasks).performClick();
        AppHost.await("stop tasks", () -> MainActivity.fragmentObj.getCurrFragment() instanceof TasksLocationFragment);
        RecyclerView tasks = main.findViewById(R.id.rv_tasks);
        assertEquals(List.of("200004"), TaskLists.texts(tasks, R.id.tv_ref_no));
        shadowOf(main).clickMenuItem(R.id.refresh);
        AppHost.settle(1500);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(List.of("200004"), TaskLists.texts(tasks, R.id.tv_ref_no));

        AppHost.drawer(main).get(main.getString(R.string.navTransporter)).performClick();
        AppHost.await("transporters", () -> MainActivity.fragmentObj.getCurrFragment() instanceof TaskTransporterDepoFragment);
        RecyclerView transporters = main.findViewById(R.id.rv);
        AppHost.await("transporters' tasks", () -> TaskLists.texts(transporters, R.id.tv_name).size() == 2);
        assertEquals(List.of("Ravi Kumar", "Imran Khan"), TaskLists.texts(transporters, R.id.tv_name));
        assertEquals(List.of("Suresh Traders", "Meena Stores"), TaskLists.texts(transporters, R.id.tv_loc_name));

        TaskLists.tap(transporters, TaskLists.row(transporters, R.id.tv_name, "Ravi Kumar"));
        AppHost.await("transporter's stops", () -> MainActivity.fragmentObj.getCurrFragment() instanceof TasksAllLocationsFragment);
        RecyclerView transporterStops = main.findViewById(R.id.rv);
        AppHost.await("transporter's stops listed", () -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return TaskLists.texts(transporterStops, R.id.tv_loc_name).contains("Suresh Traders");
        });
        assertEquals(List.of("Suresh Traders", "Meena Stores", "Lakshmi Rao", "Kavya N", "Deepak S", "Dr. Asha Clinic"),
                TaskLists.texts(transporterStops, R.id.tv_loc_name));
    }
}
