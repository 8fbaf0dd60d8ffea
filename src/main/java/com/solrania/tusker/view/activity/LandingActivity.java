/*
 * Shows a start screen with a build label, then one second later decides where to send the user. A
 * message posted to a main-thread handler runs that decision. If the login handler reports an
 * active session, it logs power-saver state, starts a sync, opens the main screen and the
 * recent-tasks service, and finishes. Otherwise it asks for write-storage permission and shows the
 * login button once that is granted. The permission callback takes the same path or closes the app
 * on refusal, and onDestroy drops the pending message.
 */
package com.solrania.tusker.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solrania.tusker.R;
import com.solrania.tusker.controller.LoginHandler;
import com.solrania.tusker.services.OnClearFromRecentService;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DisplayUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.PowerSaverUtil;
import com.solrania.tusker.util.WhiteListUtil;

public class LandingActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = "LandingActivity";
    private Button login;

    /**
     * sets up the landing screen and schedules the splash handling
     *
     * @param savedInstanceState bundle of recent activity stop.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Firebase is initialised before anything else here so the Crashlytics instance fetched on
        // the next line is available, with collection switched on for every run.
        FirebaseApp.initializeApp(this.getApplicationContext());
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        setContentView(R.layout.activity_landing);
        // The shared utilities get the application context rather than the activity, so they do
        // not hold on to this screen after it finishes.
        CommonUtil.getInstance().setContext(getApplicationContext());
        FontUtil.getInstance().setFont(this.getApplicationContext());

        TextView tvBuildNo = (TextView) findViewById(R.id.tv_build_no);
        Button signUp = (Button) findViewById(R.id.btn_sign_up);
        login = (Button) findViewById(R.id.btn_login);
        login.setOnClickListener(this);
        // Only on API 19 exactly is the button background replaced with the mipmap drawable; every
        // other version keeps the layout's background.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            login.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.btn_login));
        }

        tvBuildNo.setTypeface(FontUtil.getInstance().getFont(1));
        signUp.setTypeface(FontUtil.getInstance().getFont(0));
        login.setTypeface(FontUtil.getInstance().getFont(0));

        try {
            // The label reads versionName, an underscore, then versionCode, for example "2.3" and
            // 41 give "2.3_41"; any lookup failure is logged and leaves the label as the layout
            // set it.
            tvBuildNo.setText(getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName + "_"
                    + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }

        Message message = new Message();
        message.what = STOPSPLASH;
        // The login handler is created before the delayed message is queued, so handleMessage
        // never reads a null field when it fires SPLASHTIME later.
        loginHandler = new LoginHandler(this);
        splashHandler.sendMessageDelayed(message, SPLASHTIME);
    }

    private LoginHandler loginHandler;

    private static final int STOPSPLASH = 0;
    /**
     * Delay in milliseconds between onCreate and the STOPSPLASH handling.
     */
    private static final long SPLASHTIME = 1000;

    /**
     * Returns true below API 23, when the permission is already held, or when the check throws. It
     * returns false after issuing request 102, and in that case onRequestPermissionsResult
     * finishes the work.
     */
    private boolean grantWriteExternalStoragePermission() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try {
                if (ContextCompat.checkSelfPermission(LandingActivity.this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(LandingActivity.this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);

                    return false;
                }
            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
        }
        return true;
    }

    /**
     * check write external storage permission access or not
     *
     * @param requestCode  request code for permission access
     * @param permissions  permission whether granted or not
     * @param grantResults contains result value
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request 102 is handled. A grant repeats the splash handler's steps, showing the
        // login button and creating the app directory, while an empty or denied result finishes
        // the activity and quits.
        if (requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                login.setVisibility(View.VISIBLE);
                CommonUtil.getInstance().createTuskerFileDirectory();
            } else {
                finish();
                DisplayUtil.getInstance().quit();
            }
        }
    }

    /**
     * Bound to the main looper, so the STOPSPLASH work and its view changes run on the UI thread.
     */
    private final Handler splashHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            switch (message.what) {
                case STOPSPLASH:
                    // No active session keeps the user here; when permission is already held, the
                    // login button and app directory are set up at once, otherwise the permission
                    // callback does it.
                    if (!loginHandler.isSessionActive()) {
                        if (grantWriteExternalStoragePermission()) {
                            login.setVisibility(View.VISIBLE);
                            CommonUtil.getInstance().createTuskerFileDirectory();
                        }

                    } else {
                        // Records doze state, power-save state and whether the package is exempt
                        // from battery optimisation before the main screen starts, for diagnosing
                        // background sync problems.
                        Logger.getInstance().info(TAG, "dozstate:" + PowerSaverUtil.getDozeState(getApplicationContext()).name() + ",pwSavests:" + PowerSaverUtil.getPowerSaveState(getApplicationContext()).name() + ",whiteList:" + PowerSaverUtil.getIfAppIsWhiteListedFromBatteryOptimizations(getApplicationContext(), "com.solrania.tusker").name());
                        SyncUtils.SyncReq(13);

                        // The main screen and the recent-tasks service are started before
                        // finish(), and the whitelist step is called on this activity after
                        // finish() has been requested.
                        Intent main = new Intent(LandingActivity.this, MainActivity.class);
                        startActivity(main);
                        Context context = getBaseContext();
                        startService(new Intent(context, OnClearFromRecentService.class));
                        finish();
                        WhiteListUtil.addWhiteList(LandingActivity.this);
                    }
                    break;
            }
            super.handleMessage(message);
        }
    };

    /**
     * login button pressed to proceed login screen
     *
     * @param v which btn pressed
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            Intent loginAct = new Intent(this, Login.class);
            startActivity(loginAct);
            finish();
        }
    }

    /**
     * drops the pending splash message so it does not run after the screen is gone
     */
    @Override
    protected void onDestroy() {
        splashHandler.removeMessages(STOPSPLASH);
        super.onDestroy();
    }
}
