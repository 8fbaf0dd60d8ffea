package com.solrania.tusker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.solrania.tusker.database.DataBase;
import com.solrania.tusker.syncadapter.SyncHost;
import com.solrania.tusker.view.activity.Login;
import com.solrania.tusker.view.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the tests share: the server stand-in (one per test JVM, with the tusker.server setting
 * pointing the app at it), a wait that keeps the main looper turning, and sign-in through the
 * Login screen.
 */
public final class AppHost {
    private static StubServer server;

    private AppHost() {
    }

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("tusker.server", server.url());
        }
        return server;
    }

    /** Turns the main looper and runs queued syncs until the condition holds (60 s at most). */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000; // generous: the host may be busy
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            SyncHost.run();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Keeps the looper and syncs going for a while, for work that has no visible end. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        await("settle", () -> System.currentTimeMillis() >= end);
    }

    /** Signs in through the Login screen; returns the MainActivity the app opens, created. */
    public static MainActivity signIn(String user, String password) {
        server();
        // the device's start-up (androidx.startup, which Robolectric does not run) starts WorkManager: the app's logs go through it
        try {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder()
                    .setDefaultProcessName(RuntimeEnvironment.getApplication().getPackageName()).build());
        } catch (IllegalStateException startedByTheTest) {
            // one WorkManager per test JVM
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.ev_user)).setText(user);
        ((EditText) login.findViewById(R.id.ev_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Intent[] next = new Intent[1];
        // Login also asks for the battery-optimisation exemption screen; only MainActivity counts.
        await("MainActivity after sign-in", () -> (next[0] = started(MainActivity.class)) != null);
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    /** The last unconsumed start of the given activity (other starts are consumed), or null. */
    public static Intent started(Class<? extends Activity> activity) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && activity.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    public static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view == null ? null : String.valueOf(((android.widget.TextView) view).getText());
    }

    /** The first column of each row the query gives on the app's database. */
    public static List<String> column(String sql) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = DataBase.getInstance().getReadDbHelper().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    /** The drawer's feature rows by title, laid out as the open drawer shows them. */
    public static Map<String, View> drawer(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.drawerList);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 3000);
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null) {
                rows.put(String.valueOf(title.getText()), list.getChildAt(i));
            }
        }
        return rows;
    }
}
