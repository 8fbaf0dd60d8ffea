package com.solrania.tusker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.view.activity.MainActivity;
import com.solrania.tusker.view.activity.TaskDetailActivity;
import com.solrania.tusker.view.activity.TaskSteps;
import com.solrania.tusker.view.adapter.TasksLocationAdapter;
import com.solrania.tusker.view.fragment.SettingFragmentTest;
import com.solrania.tusker.view.fragment.TaskFragment;
import com.solrania.tusker.view.fragment.TasksAllLocationsFragment;
import com.solrania.tusker.view.fragment.TasksLocationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    /** The app's Bluetooth printer, turned on in Settings, is paired when a task opens and shown by name. */
    @Test
    public void printerTurnedOnInSettingsIsPairedOnTheTaskScreen() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = SettingFragmentTest.openSettings();
        main.findViewById(R.id.switch_printer).performClick();
        assertEquals(app.getString(R.string.disable_printer), AppHost.text(main, R.id.tv_printer_hint));

        SettingFragmentTest.drawer(main, app.getString(R.string.navTasks));
        AppHost.await("current stop", () -> MainActivity.fragmentObj.getCurrFragment() instanceof TaskFragment);
        main.findViewById(R.id.tv_show_tasks).performClick();
        AppHost.await("all stops", () -> MainActivity.fragmentObj.getCurrFragment() instanceof TasksAllLocationsFragment);
        TaskSteps.tap(main.findViewById(R.id.rv), 1);
        Intent started = shadowOf(main).getNextStartedActivity();
        if (started == null) {
            AppHost.await("tasks of the stop", () -> MainActivity.fragmentObj.getCurrFragment() instanceof TasksLocationFragment);
            RecyclerView list = main.findViewById(R.id.rv_tasks);
            List<?> tasks = ((TasksLocationAdapter) list.getAdapter()).getTasksList();
            for (int i = 0; i < tasks.size() && started == null; i++) {
                if (tasks.get(i) instanceof Task) {
                    TaskSteps.tap(list, i);
                    started = shadowOf(main).getNextStartedActivity();
                }
            }
        }
        assertNotNull(started);
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, started).setup().get();

        AppHost.await("printer paired", () -> (app.getString(R.string.connected) + "NGX virtual printer")
                .equals(AppHost.text(detail, R.id.tv_bluetooth_status)));
        assertEquals("NGX virtual printer", MyApplication.getInstance().getBTDeviceName());
    }
}
