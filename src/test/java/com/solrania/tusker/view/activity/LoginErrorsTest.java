package com.solrania.tusker.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.preference.LoginPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The ways a sign-in is refused: each shows its message and leaves the user on Login. */
@RunWith(RobolectricTestRunner.class)
public class LoginErrorsTest {
    private Login login;

    @Before
    public void openLogin() {
        AppHost.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        login = Robolectric.buildActivity(Login.class).setup().get();
    }

    @After
    public void forgetProfile() {
        LoginPreference.getInstance(login).clear();
    }

    @Test
    public void emptyFieldsAndNoNetworkShowTheirMessages() {
        assertEquals(login.getString(R.string.login_email_warning_msg), signIn(" ", "drive123"));
        assertEquals(login.getString(R.string.login_pwd_warning_msg), signIn("driver@tusker.example", " "));
        shadowOf(login.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(login.getString(R.string.internet_not_avail_msg), signIn("driver@tusker.example", "drive123"));
        assertNull(AppHost.started(MainActivity.class));
    }

    @Test
    public void wrongPasswordShowsWrongCredentials() {
        assertEquals(login.getString(R.string.login_wrong_credential), signIn("driver@tusker.example", "drive999"));
        assertEquals("", LoginPreference.getInstance(login).getStringValue("token"));
        assertNull(AppHost.started(MainActivity.class));
    }

    @Test
    public void anotherUsersDeviceIsWarnedAndNotSignedIn() {
        LoginPreference.getInstance(login).saveStringValue("id", "U3");

        assertEquals(login.getString(R.string.login_different_user_warning), signIn("driver@tusker.example", "drive123"));
        AppHost.settle(200);

        assertNull(AppHost.started(MainActivity.class));
        assertFalse(login.isFinishing());
        assertEquals("U3", LoginPreference.getInstance(login).getStringValue("id"));
        assertEquals("", LoginPreference.getInstance(login).getStringValue("token"));
    }

    /** Presses sign-in and returns the text of the alert it brings up. */
    private String signIn(String user, String password) {
        ((EditText) login.findViewById(R.id.ev_user)).setText(user);
        ((EditText) login.findViewById(R.id.ev_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        AppHost.await("an alert", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        alert.dismiss();
        return String.valueOf(((MaterialDialog) alert).getContentView().getText());
    }
}
