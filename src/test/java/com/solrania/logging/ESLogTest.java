package com.solrania.logging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.gson.JsonObject;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.Logger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ESLogTest {

    @BeforeClass
    public static void startServer() {
        AppHost.server(); // before the app starts, so that its log intake is the stand-in
    }

    @Test
    public void fullLogFileIsPostedToBulkThenRemoved() throws InterruptedException {
        Context ctx = startWorkManager();
        CommonUtil.getInstance().setContext(ctx);
        String text = new String(new char[300]).replace('\0', 'x');
        File dir = new File(ctx.getFilesDir(), "_logs");
        int lines = 0;
        while (dir.listFiles() == null || dir.listFiles()[0].length() <= 25 * 1024) {
            Logger.getInstance().info("ESLogTest", lines++ + text);
        }
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        Thread.sleep(1100); // the next file gets a name of a later second
        Logger.getInstance().info("ESLogTest", "next");

        AppHost.await("log file posted", () -> !files[0].exists());
        List<JsonObject> logs = AppHost.server().records("logs");
        assertEquals(lines, logs.size());
        assertEquals("0" + text, logs.get(0).get("message").getAsString());
        assertEquals("INFO", logs.get(0).get("level").getAsString());
        assertEquals("logstash-fleet-tusker-android", logs.get(0).get("_index").getAsString());
        assertEquals(1, dir.listFiles().length);
    }

    /** A working network (as WorkManager's CONNECTED constraint needs) and WorkManager, as the device's start-up sets it up. */
    static Context startWorkManager() {
        Context ctx = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        WorkManager.initialize(ctx, new Configuration.Builder().setDefaultProcessName(ctx.getPackageName()).build());
        return ctx;
    }
}
