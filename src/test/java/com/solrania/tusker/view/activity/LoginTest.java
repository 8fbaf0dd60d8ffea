package com.solrania.tusker.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.controller.LoginHandler;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.preference.LoginPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void signInStoresTheProfileAndSwitchingProfileWipesIt() {
        Context ctx = RuntimeEnvironment.getApplication();
        MainActivity main = AppHost.signIn("driver@tusker.example", "drive123");

        assertTrue(main.getIntent().getBooleanExtra("login", false));
        LoginPreference profile = LoginPreference.getInstance(ctx);
        assertEquals("U1", profile.getStringValue("id"));
        assertEquals("TP1", profile.getStringValue("transPotrId"));
        assertEquals("driver@tusker.example", profile.getStringValue("user"));
        assertTrue(new LoginHandler(ctx).isSessionActive());
        AppHost.await("first download", () -> ConfigPreference.getInstance().getBoolValue(ctx, "dwFsttime"));

        // the session runs out while the app's shared login still holds its token; signing in again replaces it
        String expired = new LoginHandler(ctx).getLoginInfo().getToken();
        profile.saveStringValue("expTime", null);
        main = AppHost.signIn("driver@tusker.example", "drive123");
        assertNotEquals(expired, profile.getStringValue("token"));
        assertEquals(profile.getStringValue("token"), new LoginHandler(ctx).getLoginInfo().getToken());

        main.logOut();
        Login login = Robolectric.buildActivity(Login.class, AppHost.started(Login.class)).setup().get();
        EditText user = login.findViewById(R.id.ev_user);
        assertEquals("driver@tusker.example", user.getText().toString());
        assertFalse(user.isEnabled());

        login.findViewById(R.id.iv_switch_profile).performClick();

        assertEquals(View.GONE, login.findViewById(R.id.iv_switch_profile).getVisibility());
        assertTrue(user.isEnabled());
        assertEquals("", LoginPreference.getInstance(ctx).getStringValue("user"));
        assertEquals("", LoginPreference.getInstance(ctx).getStringValue("id"));
        assertEquals("", LoginPreference.getInstance(ctx).getStringValue("token"));
        assertTrue(AppHost.column("select id from task").isEmpty());
        assertTrue(AppHost.column("select key from config").isEmpty());
    }
}
