package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.view.activity.MainActivity;
import com.solrania.tusker.view.activity.TaskDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TasksLocationFragmentTest {

    /** The stop's orders as listed; a search filters them, a swipe right selects a row, a tap opens the task, a finished detail removes it (later searches too). */
    @Test
    public void listsTheStopSelectsOpensAndDropsFinishedTasks() {
        Context ctx = RuntimeEnvironment.getApplication();
        AppHost.server().edit("tasks", "TK5", t -> t.add("acts", new JsonArray()));
        MainActivity main = AppHost.signIn("driver@tusker.example", "drive123");
        AppHost.await("home", () -> ConfigPreference.getInstance().getBoolValue(ctx, "dwFsttime")
                && MainActivity.fragmentObj.getCurrFragment() instanceof TaskFragment);
        main.findViewById(R.id.rv_orders).performClick();
        AppHost.await("stop list", () -> MainActivity.fragmentObj.getCurrFragment() instanceof TasksLocationFragment);
        RecyclerView list = main.findViewById(R.id.rv_tasks);
        AppHost.settle(300);
        assertEquals(List.of("200001", "200003"), TaskLists.texts(list, R.id.tv_ref_no));

        View swiped = TaskLists.row(list, R.id.tv_ref_no, "200003");
        TaskLists.swipe(list, swiped, swiped.getWidth() * 0.8f);
        AppHost.settle(300);
        assertEquals(View.VISIBLE, swiped.findViewById(R.id.view_order_selector).getVisibility());

        Menu menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.ic_search).getActionView();
        search.setQuery("200003", false);
        AppHost.settle(300);
        assertEquals(List.of("200003"), TaskLists.texts(list, R.id.tv_ref_no));
        search.setQuery("", false);
        AppHost.settle(300);
        assertEquals(List.of("200001", "200003"), TaskLists.texts(list, R.id.tv_ref_no));

        TaskLists.tap(list, TaskLists.row(list, R.id.tv_ref_no, "200001"));
        AppHost.settle(300);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TaskDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("TK1", ((Task) started.intent.getParcelableExtra("taskDetail")).getTaskId());

        shadowOf(main).receiveResult(started.intent, 3, new Intent().putExtra("taskFinish", true).putExtra("taskId", "TK1"));
        AppHost.settle(300);
        assertEquals(List.of("200003"), TaskLists.texts(list, R.id.tv_ref_no));
        // a later search finds only what is left
        search.setQuery("2000", false);
        AppHost.settle(300);
        assertEquals(List.of("200003"), TaskLists.texts(list, R.id.tv_ref_no));
    }
}
