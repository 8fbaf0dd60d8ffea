package com.solrania.tusker.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrania.tusker.R;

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
}
