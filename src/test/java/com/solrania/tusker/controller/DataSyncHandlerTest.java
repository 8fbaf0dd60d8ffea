package com.solrania.tusker.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.view.activity.Login;
import com.solrania.tusker.view.activity.MainActivity;
import com.solrania.tusker.view.activity.TaskSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DataSyncHandlerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void queuedChangesGoOutInFivesWaitWhileOfflineAndA401EndsTheSession() throws IOException {
        MainActivity main = AppHost.signIn("driver@tusker.example", "drive123");
        AppHost.await("first download", () -> ConfigPreference.getInstance().getBoolValue(ctx, "dwFsttime")
                && AppHost.column("select jobId from sync").isEmpty());

        List<String> done = Arrays.asList("TK1", "TK2", "TK3", "TK4", "TK5");
        for (String id : done) {
            queueDone(id);
        }
        assertEquals(5, queued().size());
        AppHost.await("statuses sent", () -> queued().isEmpty());
        for (String id : done) {
            assertEquals(id, 4, serverStatus(id));
        }

        // Offline the change stays queued and the screen says so; it goes out once the server answers.
        String server = System.getProperty("tusker.server");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("tusker.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        queueDone("TK6");
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        AppHost.await("offline notice", () -> main.getString(R.string.internet_not_avail_msg).equals(String.valueOf(toolbar.getSubtitle())));
        assertEquals(Arrays.asList("TK6"), queued());
        System.setProperty("tusker.server", server);
        AppHost.await("sent when online", () -> queued().isEmpty());
        assertEquals(4, serverStatus("TK6"));

        // A busy server (503) keeps the change queued, and the next change sends it after all.
        AtomicInteger busyAnswers = new AtomicInteger();
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", exchange -> {
            busyAnswers.incrementAndGet();
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        busy.start();
        System.setProperty("tusker.server", "http://127.0.0.1:" + busy.getAddress().getPort());
        queueDone("TK9");
        AppHost.await("busy answer", () -> busyAnswers.get() > 0);
        busy.stop(0);
        System.setProperty("tusker.server", server);
        assertEquals(Arrays.asList("TK9"), queued());
        queueDone("TK10");
        AppHost.await("sent after the busy answer", () -> queued().isEmpty());
        assertEquals(4, serverStatus("TK9"));

        // Near-by deliveries noted on two drops go out, when the drops are done, as remarks on their orders.
        OrderHandler orders = new OrderHandler(ctx);
        orders.sendNearByDelivery("TK2", "OD1", "Ravi K", "9100000007");
        orders.sendNearByDelivery("TK4", "OD2", "Uma P", "9100000008");
        for (String drop : new String[]{"TK2", "TK4"}) {
            orders.sendOrderDataFromTempToSyncDb(drop);
            queueDone(drop);
        }
        AppHost.await("drops and remarks sent", () -> queued().isEmpty()
                && TaskSteps.record("orders", "OD1").has("rmks") && TaskSteps.record("orders", "OD2").has("rmks"));
        assertEquals("Order delivered to Uma P(9100000008)", TaskSteps.record("orders", "OD2").getAsJsonArray("rmks")
                .get(0).getAsJsonObject().get("rmk").getAsJsonObject().get("rmk").getAsString());

        // A rejected token ends the session and brings back the sign-in screen.
        LoginPreference.getInstance(ctx).saveStringValue("token", "expired");
        queueDone("TK8");
        AppHost.await("sign-in screen", () -> AppHost.started(Login.class) != null);
        assertFalse(new LoginHandler(ctx).isSessionActive());
        assertEquals(Arrays.asList("TK8"), queued());
    }

    private void queueDone(String taskId) {
        TaskHandlerUpdate.getTaskHandler().addTaskUpdReqToSyncDB(ctx, "\\status", 4, taskId, null, null, false);
    }

    private static int serverStatus(String taskId) {
        for (JsonObject task : AppHost.server().records("tasks")) {
            if (taskId.equals(task.get("id").getAsString())) {
                return task.get("status").getAsInt();
            }
        }
        throw new AssertionError("no task " + taskId);
    }

    private List<String> queued() {
        return AppHost.column("select jobId from sync where jobType = 'task'");
    }
}
