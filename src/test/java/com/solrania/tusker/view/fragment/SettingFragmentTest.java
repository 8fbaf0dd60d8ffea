package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.services.LocationService;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void goingOfflineStopsTrackingAndGoingOnlineSendsPositions() {
        MainActivity main = openSettings();
        View online = main.findViewById(R.id.switch_online);

        online.performClick();
        AppHost.await("offline at the server", () -> !transporterOnline());
        assertEquals(app.getString(R.string.setting_offline_hint), AppHost.text(main, R.id.tv_online_hint));
        assertNull(gpsAlarm());
        assertEquals(LocationService.class.getName(), lastStoppedService().getComponent().getClassName());

        online.performClick();
        AppHost.await("online at the server", this::transporterOnline);
        ShadowAlarmManager.ScheduledAlarm alarm = gpsAlarm();
        assertNotNull(alarm);
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class,
                lastStartedService()).create().startCommand(0, 1);
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        AppHost.settle(100);
        Intent periodic = lastStartedService();
        assertEquals(true, periodic.getBooleanExtra("isPeriodic", false));
        service.withIntent(periodic).startCommand(0, 2);

        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9721);
        fix.setLongitude(77.5933);
        fix.setAccuracy(12);
        fix.setTime(System.currentTimeMillis());
        gps.simulateLocation(fix);
        AppHost.await("position at the server", () -> AppHost.server().records("geo").stream().anyMatch(m ->
                m.has("g_loc") && m.getAsJsonObject("g_loc").get("lat").getAsDouble() == 12.9721));
        assertEquals(12.9721, AppHost.server().records("transporters").stream().filter(t -> "TP1".equals(t.get("id").getAsString()))
                .findFirst().get().getAsJsonObject("geo").get("lat").getAsDouble(), 0);
    }

    /** Signs the driver in and opens Settings from the drawer once the first download has shown the tasks. */
    public static MainActivity openSettings() {
        MainActivity main = signedIn();
        drawer(main, "Settings");
        AppHost.await("settings", () -> MainActivity.fragmentObj.getCurrFragment() instanceof SettingFragment
                && main.findViewById(R.id.switch_online) != null);
        return main;
    }

    /** Signs the driver in; returns once the first download has replaced the blank screen. */
    public static MainActivity signedIn() {
        MainActivity main = AppHost.signIn("driver@tusker.example", "drive123");
        AppHost.await("home", () -> MainActivity.fragmentObj != null && !(MainActivity.fragmentObj.getCurrFragment() instanceof BlankFragment));
        return main;
    }

    /** Taps the drawer item with this title. */
    public static void drawer(MainActivity main, String item) {
        RecyclerView drawer = main.findViewById(R.id.drawerList);
        drawer.measure(0, 0);
        drawer.layout(0, 0, 1000, 3000);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView title = drawer.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && item.contentEquals(title.getText())) {
                drawer.getChildAt(i).performClick();
            }
        }
    }

    private boolean transporterOnline() {
        for (JsonObject tp : AppHost.server().records("transporters")) {
            if ("TP1".equals(tp.get("id").getAsString())) {
                return tp.getAsJsonObject("prefs").get("online").getAsBoolean();
            }
        }
        throw new AssertionError("no TP1");
    }

    private ShadowAlarmManager.ScheduledAlarm gpsAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (alarm.operation != null && shadowOf(alarm.operation).getSavedIntent().getIntExtra(SyncUtils.SYNC_TYPE, 0) == 101) {
                return alarm;
            }
        }
        return null;
    }

    private Intent lastStartedService() {
        Intent last = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (LocationService.class.getName().equals(next.getComponent().getClassName())) {
                last = next;
            }
        }
        return last;
    }

    private Intent lastStoppedService() {
        Intent last = null;
        for (Intent next; (next = shadowOf(app).getNextStoppedService()) != null; ) {
            last = next;
        }
        return last;
    }
}
