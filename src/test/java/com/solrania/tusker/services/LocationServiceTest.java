package com.solrania.tusker.services;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;


import com.google.android.gms.location.Geofence;
import com.google.gson.JsonObject;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.database.Schema;
import com.solrania.tusker.view.fragment.SettingFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Play services reports the transitions of the fences the service registered for a task's location. */
    @Test
    public void enteringAndDwellingAtATaskLocationSendsGeofenceMessages() {
        SettingFragmentTest.signedIn();
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class,
                new Intent(app, LocationService.class)).create().startCommand(0, 1);

        Uri l1 = Schema.GeoFence.CONTENT_URI.buildUpon().appendPath("L1").build();
        String notify = null;
        String dwell = null;
        try (Cursor c = app.getContentResolver().query(l1, null, null, null, null)) {
            while (c.moveToNext()) {
                assertEquals(1, c.getInt(c.getColumnIndex("status")));
                if (c.getInt(c.getColumnIndex("radius")) == 500) {
                    notify = c.getString(c.getColumnIndex("reqId"));
                } else {
                    dwell = c.getString(c.getColumnIndex("reqId"));
                }
            }
        }
        service.withIntent(transition(Geofence.GEOFENCE_TRANSITION_ENTER, notify, 500)).startCommand(0, 2);
        service.withIntent(transition(Geofence.GEOFENCE_TRANSITION_DWELL, dwell, 100)).startCommand(0, 3);

        AppHost.await("geofence messages at the server", () -> fenceMessages().size() == 2);
        assertEquals("[GF_NOTIF 1 L1, GF_DWELL 4 L1]", fenceMessages().toString());
        try (Cursor c = app.getContentResolver().query(l1, null, null, null, null)) {
            assertEquals(2, c.getCount());
        }
    }

    private ArrayList<String> fenceMessages() {
        ArrayList<String> out = new ArrayList<>();
        for (JsonObject m : AppHost.server().records("geo")) {
            if (m.get("type").getAsInt() == 8) {
                out.add(m.get("f_id").getAsString() + " " + m.get("f_ntf").getAsInt() + " " + m.get("l_id").getAsString());
            }
        }
        return out;
    }

    /** The intent Play services sends to a geofence's PendingIntent. */
    private Intent transition(int type, String requestId, int radius) {
        Geofence fence = new Geofence.Builder().setRequestId(requestId).setCircularRegion(13.0285, 77.5197, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build();
        Parcel parcel = Parcel.obtain();
        ((Parcelable) fence).writeToParcel(parcel, 0);
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(parcel.marshall());
        parcel.recycle();
        Location here = new Location("fused");
        here.setLatitude(13.0285);
        here.setLongitude(77.5197);
        return new Intent(app, LocationService.class)
                .putExtra("com.google.android.location.intent.extra.transition", type)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", here);
    }
}
