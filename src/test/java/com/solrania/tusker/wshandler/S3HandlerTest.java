package com.solrania.tusker.wshandler;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.PeriodicSync;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.accounts.GenericAccountService;
import com.solrania.tusker.syncadapter.SyncUtils;

import com.solrania.tusker.view.activity.TaskSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class S3HandlerTest {

    @Test
    public void dailyDownloadLoadsTheDistanceAndPinFiles() throws IOException {
        AppHost.server().putObject("tusker-media", "meta/dst/dharwad.csv.zip", zip("dist.csv", "590001,590002,77\n"));
        AppHost.server().putObject("tusker-media", "meta/pins/dharwad.csv.zip",
                zip("pin.csv", "Hubli,Hubli,580020,Vidyanagar,9001\n"));
        AppHost.signIn("driver@tusker.example", "drive123");
        AppHost.await("first download", () -> AppHost.column("select jobId from sync").isEmpty()
                && !AppHost.column("select src_dest from distance").isEmpty());

        PeriodicSync daily = null;
        for (PeriodicSync sync : ContentResolver.getPeriodicSyncs(GenericAccountService.GetAccount(), SyncUtils.CONTENT_AUTHORITY)) {
            if (sync.extras.getInt(SyncUtils.SYNC_TYPE) == SyncUtils.DISTANCE_DW_ID) {
                daily = sync;
            }
        }
        PeriodicSync day = daily;
        int[] polls = {0};
        AppHost.await("files loaded", () -> {
            if (polls[0]++ % 40 == 0) { // a day passes; a day's run may only re-arm the download
                ContentResolver.requestSync(day.account, day.authority, day.extras);
            }
            TaskSteps.runUploads(); // the transfers the download queued
            return !AppHost.column("select distance from distance where src_dest='590001_590002'").isEmpty()
                    && !AppHost.column("select locality from cityPin where id='9001'").isEmpty();
        });
        assertEquals(Collections.singletonList("77"), AppHost.column("select distance from distance where src_dest='590001_590002'"));
        assertEquals(Collections.singletonList("Vidyanagar"), AppHost.column("select locality from cityPin where id='9001'"));
    }

    private static byte[] zip(String name, String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
