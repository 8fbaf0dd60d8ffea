package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.services.LocationService;
import com.solrania.tusker.view.activity.TaskSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SetLocationFragmentTest {

    @Test
    public void driversPositionIsRecordedAsThePickupLocation() {
        TaskSteps s = TaskSteps.open("TK5", "Peenya");
        s.click(R.id.tv_set_location);
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(s.detail.getString(R.string.set_loc_msg_shipper),
                ((TextView) ask.getCustomView().findViewById(R.id.tv_content)).getText().toString());
        ask.getCustomView().findViewById(R.id.tv_yes).performClick();
        AppHost.await("set location", () -> s.current() instanceof SetLocationFragment);
        s.click(R.id.rv_bottom);
        AppHost.await("back to the detail", () -> s.current() instanceof TaskDetailFragment);

        // the location service takes a fix where the driver stands
        Intent checkIn;
        do {
            checkIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!checkIn.getBooleanExtra("checkInEnable", false));
        Robolectric.buildService(LocationService.class, checkIn).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(13.0291);
        fix.setLongitude(77.5204);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) s.detail.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppHost.await("location at the server", () -> place().getAsJsonObject("geo").get("lat").getAsDouble() == 13.0291);
        assertEquals(77.5204, place().getAsJsonObject("geo").get("long").getAsDouble(), 0);
        TextView done = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.tv_status);
        assertEquals(s.detail.getString(R.string.location_set), done.getText().toString());
    }

    private static JsonObject place() {
        return TaskSteps.record("locations", "L1");
    }
}
