package com.solrania.tusker.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.BuildConfig;
import com.solrania.tusker.R;
import com.solrania.tusker.view.activity.Login;
import com.solrania.tusker.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppVersionPreferenceTest {

    @Test
    public void expiredVersionBlocksTheNextSignIn() {
        Context ctx = RuntimeEnvironment.getApplication();
        AppHost.server().edit("settings", null, s -> s.getAsJsonObject("app_version").getAsJsonObject("exp")
                .addProperty(BuildConfig.VERSION_NAME + "_" + BuildConfig.VERSION_CODE, System.currentTimeMillis() - 60000));
        AppHost.signIn("driver@tusker.example", "drive123"); // MainActivity's update check finds no update
        AppHost.await("version checked", () -> new AppVersionPreference(ctx).isAppUpdReq());

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.ev_user)).setText("driver@tusker.example");
        ((EditText) login.findViewById(R.id.ev_pwd)).setText("drive123");
        login.findViewById(R.id.btn_login).performClick();
        AppHost.settle(500);

        assertEquals(ctx.getString(R.string.app_exp_msg), ShadowToast.getTextOfLatestToast());
        Intent next;
        while ((next = shadowOf(login).getNextStartedActivity()) != null) {
            assertNotEquals(new ComponentName(ctx, MainActivity.class), next.getComponent());
        }
    }
}
