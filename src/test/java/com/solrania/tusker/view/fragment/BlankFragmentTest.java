package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.messaging.MyFirebaseMessagingService;
import com.solrania.tusker.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BlankFragmentTest {

    /**
     * "Not working today" at the start of day is sent and empties the day: home shows that there
     * is nothing to do. Tasks given later are downloaded on the server's push and fill home; the list of
     * all stops filters by search.
     */
    @Test
    public void emptyDayThenNewTasksAreNotifiedAndSearchable() {
        Context ctx = RuntimeEnvironment.getApplication();
        MainActivity main = TaskStartFragmentTest.startOfDay();

        main.findViewById(R.id.tv_not_working_today).performClick();
        main.findViewById(R.id.rv_scnd).performClick();
        main.findViewById(R.id.tv_ok).performClick();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        AppHost.await("not working sent", () -> !AppHost.server().records("schedules").isEmpty()
                && MainActivity.fragmentObj.getCurrFragment() instanceof BlankFragment);
        JsonObject schedule = AppHost.server().records("schedules").get(0);
        assertEquals("TP1", schedule.getAsJsonObject("ownr").get("o_id").getAsString());
        assertEquals(4, schedule.getAsJsonObject("rmk").get("rjn").getAsInt());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rv_blank).getVisibility());

        for (String id : List.of("TK11", "TK12")) {
            AppHost.server().edit("tasks", id, t -> t.addProperty("own", "TP1"));
        }
        // the driver has put the app away (in front, home clears the notifications as it shows the tasks)
        ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo(ctx.getPackageName(), 1,
                new String[] {ctx.getPackageName()});
        away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(ctx.getSystemService(ActivityManager.class)).setProcesses(List.of(away));
        // the server's push asking for a task download, as the messaging service receives it
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "[{\"b_ty\":15,\"ty\":[201]}]")
                .putExtra("google.message_id", "m201").putExtra("from", "1234");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().get().handleIntent(push);
        AppHost.await("new-task notification", () -> {
            for (Notification n : shadowOf(ctx.getSystemService(NotificationManager.class)).getAllNotifications()) {
                if (((TextView) n.contentView.apply(ctx, null).findViewById(R.id.message)).getText().toString()
                        .equals("NEW Order No.\n200005")) {
                    return true;
                }
            }
            return false;
        });
        AppHost.await("new tasks at home", () -> MainActivity.fragmentObj.getCurrFragment() instanceof TaskFragment
                && "Meena Stores".equals(AppHost.text(main, R.id.tv_loc_name)));

        main.findViewById(R.id.tv_show_tasks).performClick();
        AppHost.await("all stops", () -> MainActivity.fragmentObj.getCurrFragment() instanceof TasksAllLocationsFragment);
        AppHost.settle(300);
        RecyclerView stops = main.findViewById(R.id.rv);
        assertEquals(List.of("Meena Stores", "Dr. Asha Clinic"), TaskLists.texts(stops, R.id.tv_loc_name));
        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.ic_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("Asha", false);
        AppHost.settle(300);
        assertEquals(List.of("Dr. Asha Clinic"), TaskLists.texts(stops, R.id.tv_loc_name));
    }
}
