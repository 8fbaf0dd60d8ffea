package com.solrania.tusker.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.database.DataBase;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DownloadHandlerTest {

    @Test
    public void firstDownloadFillsTheDatabaseAndLaterOnesFetchOnlyChanges() {
        Context ctx = RuntimeEnvironment.getApplication();
        AppHost.signIn("driver@tusker.example", "drive123");

        AppHost.await("download progress", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().getClass() == Dialog.class && ShadowDialog.getLatestDialog().isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        AppHost.await("first download", () -> !progress.isShowing() && !AppHost.column("select id from franchisee").isEmpty()
                && AppHost.column("select jobId from sync").isEmpty());

        assertTrue(ConfigPreference.getInstance().getBoolValue(ctx, "dwFsttime"));
        assertEquals(1, MainActivity.fragmentObj.getScrNo()); // the first pickup
        assertTrue(AppHost.column("select key from config").contains("m_app_features"));
        assertEquals(2, AppHost.column("select id from override").size());
        assertEquals(Arrays.asList("TK1", "TK2", "TK3", "TK4", "TK5", "TK6", "TK8"),
                AppHost.column("select id from task order by id"));
        assertFalse(AppHost.column("select id from location").isEmpty());
        assertFalse(AppHost.column("select id from user").isEmpty());
        assertFalse(AppHost.column("select id from orders").isEmpty());
        assertFalse(AppHost.column("select id from auction").isEmpty());

        // Tasks changed since the last download come again; the others do not.
        long since = ConfigPreference.getInstance().getLongValue(ctx, "lastDwTime");
        SyncUtils.SyncReq(SyncUtils.TASK_DW_ID);
        AppHost.await("task refresh", () -> ConfigPreference.getInstance().getLongValue(ctx, "lastDwTime") > since);
        DataBase.getInstance().getWriteDbHelper().delete("task", null, null);
        TaskHandlerUpdate.getTaskHandler().addTaskUpdReqToSyncDB(ctx, "\\status", 4, "TK5", null, null, false);
        AppHost.await("status upload", () -> AppHost.column("select jobId from sync").isEmpty());
        SyncUtils.SyncReq(SyncUtils.TASK_DW_ID);
        AppHost.await("changed tasks", () -> !AppHost.column("select id from task").isEmpty());

        assertEquals(Collections.singletonList("TK5"), AppHost.column("select id from task"));
        assertEquals(Collections.singletonList("4"), AppHost.column("select status from task"));
    }
}
