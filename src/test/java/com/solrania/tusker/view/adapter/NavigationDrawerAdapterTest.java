package com.solrania.tusker.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.controller.LoginHandler;
import com.solrania.tusker.controller.TaskHandlerUpdate;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.view.activity.Login;
import com.solrania.tusker.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerAdapterTest {

    @Test
    public void callSupportDialsAndSignOutWaitsUntilDataIsSynced() {
        Context ctx = RuntimeEnvironment.getApplication();
        MainActivity main = AppHost.signIn("driver@tusker.example", "drive123");
        AppHost.await("first download", () -> ConfigPreference.getInstance().getBoolValue(ctx, "dwFsttime")
                && AppHost.column("select jobId from sync").isEmpty());

        AppHost.drawer(main).get(main.getString(R.string.navCallSupport)).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+919000000100", dial.getDataString());

        // A change not yet sent keeps the user signed in (sign out from Settings).
        TaskHandlerUpdate.getTaskHandler().addTaskUpdReqToSyncDB(ctx, "\\status", 4, "TK1", null, null, false);
        AppHost.drawer(main).get(main.getString(R.string.navSettings)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CompoundButton logout = main.findViewById(R.id.logoutSwitch);
        logout.setChecked(true);
        assertEquals(" Data is not synced yet. please try after some time ", ShadowToast.getTextOfLatestToast());
        assertFalse(logout.isChecked());
        assertTrue(new LoginHandler(ctx).isSessionActive());

        // Once it is sent, sign out (from the drawer) ends the session and opens Login.
        AppHost.await("change sent", () -> AppHost.column("select jobId from sync").isEmpty());
        AppHost.drawer(main).get(main.getString(R.string.navSignOut)).performClick();
        assertNotNull(AppHost.started(Login.class));
        assertFalse(new LoginHandler(ctx).isSessionActive());
    }
}
