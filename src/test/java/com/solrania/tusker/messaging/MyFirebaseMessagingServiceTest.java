package com.solrania.tusker.messaging;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.solrania.tusker.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void pullPushDownloadsChangedTasks() {
        AppHost.signIn("driver@tusker.example", "drive123");
        AppHost.await("tasks downloaded", () -> planEnd("TK1") != null);
        long newEnd = System.currentTimeMillis() + 7200000L;
        AppHost.server().edit("tasks", "TK1", t -> t.getAsJsonObject("plan").addProperty("end", newEnd));

        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "m1")
                .putExtra("from", "1234")
                .putExtra("message", "[{\"b_ty\":15,\"ty\":[201]}]");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().get().handleIntent(push);

        AppHost.await("changed task downloaded", () -> String.valueOf(newEnd).equals(planEnd("TK1")));
    }

    private static String planEnd(String taskId) {
        List<String> ends = AppHost.column("SELECT p_end FROM task WHERE id='" + taskId + "'");
        return ends.isEmpty() ? null : ends.get(0);
    }
}
