package com.solrania.tusker.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.syncadapter.SyncHost;
import com.solrania.tusker.syncadapter.SyncUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    @After
    public void endSession() {
        // LoginPreference keeps its file open in a static; clear() drops it for the next test.
        LoginPreference.getInstance(RuntimeEnvironment.getApplication()).clear();
    }

    @Test
    public void withoutSessionShowsSignInAndBuildNumber() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<LandingActivity> controller = Robolectric.buildActivity(LandingActivity.class).setup();
        LandingActivity activity = controller.get();
        Button login = activity.findViewById(R.id.btn_login);

        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);

        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals("3.2.0_77", ((TextView) activity.findViewById(R.id.tv_build_no)).getText().toString());
        login.performClick();
        assertEquals(Login.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withActiveSessionOpensMainAndRequestsUploadRetry() {
        LoginPreference.getInstance(RuntimeEnvironment.getApplication())
                .saveStringValue("expTime", String.valueOf(System.currentTimeMillis() + 3600000L));
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();

        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);

        assertNotNull(AppHost.started(MainActivity.class));
        assertTrue(SyncHost.isQueued(SyncUtils.UPLOAD_RETRY_FAILED));
        assertTrue(activity.isFinishing());
    }
}
