package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.view.activity.TaskSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskCompCashFragmentTest {

    @Test
    public void cashCollectedCompletesTaskAndTellsTheList() {
        // the task's cash is mandatory (priority 1), so the driver must collect it
        TaskSteps s = TaskSteps.open("TK5", "Peenya");
        s.walkTo(TaskCompCashFragment.class);
        s.click(R.id.rv_bottom);
        AppHost.settle(200);
        assertEquals(s.detail.getString(R.string.next), AppHost.text(s.detail, R.id.tv_bottom));
        s.click(R.id.rv_bottom);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        AppHost.await("task finished", s.detail::isFinishing);
        Intent result = shadowOf(s.detail).getResultIntent();
        assertTrue(result.getBooleanExtra("taskFinish", false));
        shadowOf(s.main).receiveResult(s.started, shadowOf(s.detail).getResultCode(), result);
        AppHost.settle(300);
        for (Object o : s.stopTasks()) {
            assertFalse(o instanceof Task && "TK5".equals(((Task) o).getTaskId()));
        }
        AppHost.await("task done on the server", () -> TaskSteps.record("tasks", "TK5").get("status").getAsInt() == 4);
        assertEquals(190, TaskSteps.record("orders", "OD3").getAsJsonObject("prc").get("pr_rcv").getAsInt());
        // the order row keeps the whole amount received
        assertEquals(190, Double.parseDouble(AppHost.column("select pr_rcv from orders where id = 'OD3'").get(0)), 0);
    }
}
