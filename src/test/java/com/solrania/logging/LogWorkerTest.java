package com.solrania.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.solrania.tusker.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogWorkerTest {

    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    @Test
    public void fileTheIntakeRejectsStaysOnTheDevice() throws IOException {
        Context ctx = ESLogTest.startWorkManager();
        File log = new File(ctx.getFilesDir(), "torn.log");
        try (FileWriter out = new FileWriter(log)) {
            out.write("{\"index\" : { } }\r\n{\"message\":\"cut sh\r\n"); // a line torn by a crash while writing
        }

        LogWorker.Companion.createLogWorker(log.getAbsolutePath());

        AppHost.await("upload tried", () -> {
            try {
                List<WorkInfo> work = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork(log.getAbsolutePath()).get();
                return work.get(0).getState().isFinished();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue(log.exists());
        assertEquals(0, AppHost.server().records("logs").size());
    }
}
