/*
 * Runs the sign-in screen: it collects a user id and password, checks them, and hands a JSON login
 * request to the login handler. A user saved in preferences is pre-filled and locked, and the
 * switch-profile icon clears that user along with session, database and download state. A support
 * overlay offers one or two dial numbers depending on the package name. Permission results close
 * the app when location or phone-state access is refused. A call-state listener is registered in
 * initUi and unregistered in onDestroy.
 */
package com.solrania.tusker.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.solrania.tusker.MyApplication;
import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.DownloadHandler;
import com.solrania.tusker.controller.LoginHandler;
import com.solrania.tusker.database.DataBase;
import com.solrania.tusker.model.request.LoginRequest;
import com.solrania.tusker.preference.AppVersionPreference;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.pricing.DataProvider;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DisplayUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.HardwareUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NetworkUtil;
import com.solrania.tusker.util.WhiteListUtil;
import com.solrania.tusker.view.PhoneCallListener;

public class Login extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "Login";
    private LoginHandler loginHandler;
    private EditText evUser;
    private EditText evPwd;
    private Button btnLogin;
    private TextView tvCallSupport;
    private LinearLayout callLayoutNew;
    private TextView tvFstLblCall;
    private TextView tvScndLblCall;
    private TextView tvFstValCall;
    private TextView tvScndValCall;
    private ImageView ivCancelCall;
    private RelativeLayout rvFstCall;
    private RelativeLayout rvScndCall;
    private FrameLayout fvLogin;
    private RelativeLayout rvLogin;
    private TextInputLayout tilUser;
    private ImageView ivSwitchProfile;
    private TextView tvChange;
    /**
     * Type codes sent with the id in the login request, chosen by checkUserId.
     */
    private static final int USER_ID = 0;
    private static final int USER_EMAIL = 2;
    private static final int USER_PHNO = 4;
    private TextInputLayout tilPwd;
    private String userStr;
    private String pwdStr;
    private PhoneCallListener phoneCallListener;

    /**
     * first function to be called at starting of activity
     *
     * @param savedInstanceState to get bundle of your recent activity state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The whole setup runs in one try, so a failure in any step is logged and the later steps
        // for that call are skipped. setContentView must precede initUi because initUi looks up
        // views, and setDesign must follow initUi because it styles the fields initUi assigned.
        try {
            super.onCreate(savedInstanceState);

            //initialize UI element
            setContentView(R.layout.activity_login);
            // Adds the app to whitelist
            WhiteListUtil.addWhiteList(this);
            CommonUtil.getInstance().setContext(getApplicationContext());
            FontUtil.getInstance().setFont(getApplicationContext());
            loginHandler = new LoginHandler(this);
            initUi();

            // set design for all the ui element
            setDesign();
            MyApplication.getInstance().setCurrActivity(this);
            HardwareUtil.grantLocation();
            FireBaseAnalyticsUtil.getInstance().logCurrScreen(getClass().getName());
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    @Override
    protected void onDestroy() {
        // Passing LISTEN_NONE stops call-state callbacks to the listener registered in initUi; the
        // null check covers the case where initUi failed before creating it.
        if (phoneCallListener != null) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
            phoneCallListener = null;
        }
        super.onDestroy();
    }

    /**
     * builds the login request json from the entered user id and password
     */
    private String getJson() {
        // Starts empty, so a failure while building or serialising is logged and an empty string
        // is returned rather than null.
        String jsonData = "";
        try {

            LoginRequest loginRequest = new LoginRequest();
            LoginRequest.Pl pl = new LoginRequest.Pl();
            LoginRequest.UserId userId;
            userId = new LoginRequest.UserId();
            userId.type = checkUserId(userStr);
            userId.id = userStr;
            pl.u_id = userId;
            pl.pswd = pwdStr;
            loginRequest.pl = pl;

            Gson gson = new Gson();
            jsonData = gson.toJson(loginRequest);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        return jsonData;
    }

    private int checkUserId(final String id) {
        int type = USER_ID;
        if (CommonUtil.isEmailValid(id)) {
            type = USER_EMAIL;
        } else if (CommonUtil.isValidPhNo(id)) {
            type = USER_PHNO;
        }
        return type;
    }

    /**
     * check location and read phone state permission access or not
     *
     * @param requestCode  request code for permission access
     * @param permissions  permission whether granted or not
     * @param grantResults contains result value
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        // A result for code 100 is treated as the location request: a grant moves on to the
        // phone-state check, while a refusal shows a toast, finishes and quits.
        switch (requestCode) {
            case 100:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    grantReadPhoneStateTodirectory();
                } else {

                    Toast.makeText(this, getString(R.string.toast_loc_not_enable), Toast.LENGTH_LONG).show();
                    finish();
                    DisplayUtil.getInstance().quit();
                }
                break;
            // Code 104 comes from grantReadPhoneStateTodirectory; an empty or denied result closes
            // the app and a grant needs no further action.
            case 104:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                    DisplayUtil.getInstance().quit();
                }
                break;
        }
    }

    /**
     * initialize all the ui variables
     */
    private void initUi() {
        try {

            evUser = (EditText) findViewById(R.id.ev_user);
            evPwd = (EditText) findViewById(R.id.ev_pwd);
            btnLogin = (Button) findViewById(R.id.btn_login);
            btnLogin.setOnClickListener(this);
            tvCallSupport = (TextView) findViewById(R.id.tv_call_support);
            tvCallSupport.setOnClickListener(this);
            // Registering for call-state changes here means onDestroy must undo it; the listener
            // gets the application context rather than the activity.
            phoneCallListener = new PhoneCallListener(getApplicationContext());
            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
            telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);

            tilUser = (TextInputLayout) findViewById(R.id.til_user);

            ivSwitchProfile = (ImageView) findViewById(R.id.iv_switch_profile);
            ivSwitchProfile.setOnClickListener(this);
            tvChange = (TextView) findViewById(R.id.tv_change);

            // A saved non-empty user fills and disables the id field, shows the change controls,
            // and tints the field's underline transparent so it reads as fixed text.
            String userLogin = LoginPreference.getInstance(this).getStringValue("user");
            if (userLogin != null && !userLogin.equalsIgnoreCase("")) {
                ivSwitchProfile.setVisibility(View.VISIBLE);
                evUser.setText(userLogin);
                tvChange.setVisibility(View.VISIBLE);
                evUser.setEnabled(false);
                evUser.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_87));
                Drawable wrapDrawable = DrawableCompat.wrap(evUser.getBackground());
                DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(getApplicationContext(), R.color.transparent));
                evUser.setBackground(wrapDrawable);
            } else {
                // With no saved user the switch icon stays hidden, so the id field is widened to
                // the full row with its margins cleared.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tilUser.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.setMargins(0, 0, 0, 0);
                tilUser.setLayoutParams(layoutParams);
            }

            callLayoutNew = (LinearLayout) findViewById(R.id.call_layout_new);
            tvFstLblCall = (TextView) findViewById(R.id.tv_fst_lbl_call);
            tvScndLblCall = (TextView) findViewById(R.id.tv_scnd_lbl_call);
            tvFstValCall = (TextView) findViewById(R.id.tv_fst_val_call);
            tvScndValCall = (TextView) findViewById(R.id.tv_scnd_val_call);

            ivCancelCall = (ImageView) findViewById(R.id.iv_cancel_call);
            ivCancelCall.setOnClickListener(this);

            rvFstCall = (RelativeLayout) findViewById(R.id.rv_fst_call);
            rvFstCall.setOnClickListener(this);

            rvScndCall = (RelativeLayout) findViewById(R.id.rv_scnd_call);
            rvScndCall.setOnClickListener(this);

            fvLogin = (FrameLayout) findViewById(R.id.fv_login);
            rvLogin = (RelativeLayout) findViewById(R.id.rv_login);

            // Package names containing "uganda" hide the support call link, so callBtnPressed
            // cannot be reached there.
            if (getApplicationContext().getPackageName().contains("uganda")) {
                tvCallSupport.setVisibility(View.GONE);
            }

            tilPwd = (TextInputLayout) findViewById(R.id.til_pwd);

            // The visibility toggle is on while the password field has focus, and after focus
            // leaves it stays on only if the field holds text.
            evPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        tilPwd.setPasswordVisibilityToggleEnabled(true);
                    } else {
                        if (TextUtils.isEmpty(evPwd.getText().toString())) {
                            tilPwd.setPasswordVisibilityToggleEnabled(false);
                        } else {
                            tilPwd.setPasswordVisibilityToggleEnabled(true);
                        }
                    }
                }
            });

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    private void setDesign() {
        try {

            evUser.setTypeface(FontUtil.getInstance().getFont(1));
            evPwd.setTypeface(FontUtil.getInstance().getFont(1));
            tvCallSupport.setTypeface(FontUtil.getInstance().getFont(0));
            btnLogin.setTypeface(FontUtil.getInstance().getFont(0));
            tvChange.setTypeface(FontUtil.getInstance().getFont(0));

            // Same API 19-only background swap used for the landing screen's login button.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                btnLogin.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.btn_login));
            }

        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * ACTION_DIAL opens the dialler with the number filled in and does not place the call itself.
     */
    private void makeCall(String callNo) {

        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + callNo));
        startActivity(callIntent);
    }

    /**
     * Returns true below API 23, when the permission is already held, or when the check throws;
     * otherwise it issues request 104 and returns false. The only caller ignores the result.
     */
    private boolean grantReadPhoneStateTodirectory() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try {
                if (ContextCompat.checkSelfPermission(Login.this,
                        android.Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Login.this,
                            new String[]{android.Manifest.permission.READ_PHONE_STATE}, 104);
                    return false;
                }
            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
        }
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_switch_profile:
                switchedProfileIconPressed();
                break;
            case R.id.btn_login:
                loginBtnPressed();
                break;
            case R.id.tv_call_support:
                callBtnPressed();
                break;
            // Closes the support overlay, reversing the three view changes that callBtnPressed
            // made.
            case R.id.iv_cancel_call:
                callLayoutNew.setVisibility(View.GONE);
                rvLogin.setVisibility(View.VISIBLE);
                fvLogin.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
                FireBaseAnalyticsUtil.getInstance().logEvent("Login_Call_Cancel", null);
                break;
            case R.id.rv_fst_call:
                makeCall(tvFstValCall.getText().toString());
                FireBaseAnalyticsUtil.getInstance().logEvent("Login_Call_FstNo", null);
                break;
            case R.id.rv_scnd_call:
                makeCall(tvScndValCall.getText().toString());
                FireBaseAnalyticsUtil.getInstance().logEvent("Login_Call_ScndNo", null);
                break;
            default:
                break;
        }
    }

    private void loginBtnPressed() {
        DisplayUtil.hideSoftKeyBoardOnTabClicked(btnLogin, Login.this);
        // An app update requirement blocks login before any input is read; the preference is
        // cleared only once that check passes.
        if (new AppVersionPreference(getApplicationContext()).isAppUpdReq()) {
            Toast.makeText(Login.this, getResources().getString(R.string.app_exp_msg),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        new AppVersionPreference(getApplicationContext()).clear();
        // Both values are trimmed before the empty checks, so a password of only spaces counts as
        // empty.
        userStr = (evUser.getText().toString().trim());
        pwdStr = evPwd.getText().toString().trim();

        // The id is checked before the password, so at most one warning is shown per press.
        if (userStr.equalsIgnoreCase("")) {
            DisplayUtil.showAlert(getResources().getString(R.string.login_sts),
                    getResources().getString(R.string.login_email_warning_msg), false, Login.this);
            return;
        }
        if (pwdStr.equalsIgnoreCase("")) {
            DisplayUtil.showAlert(getResources().getString(R.string.login_sts),
                    getResources().getString(R.string.login_pwd_warning_msg), false, Login.this);
            return;
        }
        // The request is sent only while connected, and userStr goes along with the JSON built
        // from the same fields.
        if (NetworkUtil.isConnected(Login.this)) {
            loginHandler.sendLoginReqToServer(getJson(), userStr);
        } else {
            DisplayUtil.showAlert(getResources().getString(R.string.login_sts),
                    getResources().getString(R.string.internet_not_avail_msg), false, Login.this);
        }
        // The analytics event is logged after both the send and the offline alert, but not after
        // the early returns above.
        FireBaseAnalyticsUtil.getInstance().logEvent("Login_Login", null);
    }

    /**
     * The UI is reset first: the stored user is emptied, the field is re-enabled, widened and
     * tinted back, and the change controls are hidden. Only after that does the session teardown
     * run.
     */
    private void switchedProfileIconPressed() {
        ivSwitchProfile.setVisibility(View.GONE);
        tvChange.setVisibility(View.GONE);
        LoginPreference.getInstance(getApplicationContext()).saveStringValue(
                "user", "");
        evUser.setText("");
        evUser.setEnabled(true);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tilUser.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.setMargins(0, 0, 0, 0);
        tilUser.setLayoutParams(layoutParams);
        evUser.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ic_top_bar_87));
        Drawable wrapDrawable = DrawableCompat.wrap(evUser.getBackground());
        DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(getApplicationContext(), R.color.ic_top_bar_87));
        evUser.setBackground(wrapDrawable);
        // The teardown steps run in order in one try, so a failure partway is logged and the
        // remaining steps are skipped, while the UI reset above has already happened.
        try {
            loginHandler.setLogOutSession();
            CommonUtil.getInstance().clearSelTask();
            CommonUtil.getInstance().clearSelTaskView();
            CommonUtil.getInstance().clearSig();
            LoginHandler.clearLogin();
            DataProvider.clearTestDataProvider();
            ConfigPreference.getInstance().finish(getApplicationContext());
            LoginPreference.getInstance(getApplicationContext()).clear();
            // The database is reopened right after being reset.
            DataBase.getInstance().resetDataBase();
            DataBase.getInstance().open();
            DownloadHandler.getDwHandler(getApplicationContext()).clearQueue();
            FireBaseAnalyticsUtil.getInstance().logEvent("Login_Change", null);
        } catch (Exception ex) {
            Logger.getInstance().error(TAG, ex);
        }
    }

    /**
     * Shows the call overlay over a darkened background and hides the login form; the cancel icon
     * in onClick reverses this.
     */
    private void callBtnPressed() {
        try {
            final String _pkgname = getApplicationContext().getPackageName();
            callLayoutNew.setVisibility(View.VISIBLE);
            fvLogin.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_gray_84));
            rvLogin.setVisibility(View.GONE);
            // Package names containing "moz" fill both number rows; every other package fills only
            // the first row and hides the second.
            if (_pkgname.contains("moz")) {
                tvFstValCall.setText("+000 555000111");
                tvScndValCall.setText("+000 555000222");
            } else {
                tvFstValCall.setText("5550000000");
                rvScndCall.setVisibility(View.GONE);
            }
            FireBaseAnalyticsUtil.getInstance().logEvent("Login_Call_Support", null);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }
}
