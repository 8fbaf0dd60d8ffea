package com.solrania.tusker.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.wshandler.NwTimeSync;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationHandlerTest {

    @Test
    public void currentPositionIsGivenOnlyForAFixOfAtMostSevenMinutes() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        LocationHandler handler = new LocationHandler(ctx);
        ConfigPreference pref = ConfigPreference.getInstance();
        assertNull("no fix yet", handler.getCurrentGeoLocation());

        long now = new NwTimeSync(ctx).getCurrTime();
        pref.saveLongValue(ctx, "latitude", Double.doubleToRawLongBits(12.9721));
        pref.saveLongValue(ctx, "longitude", Double.doubleToRawLongBits(77.5933));
        pref.saveFloatValue(ctx, "accuracy", 8f);
        pref.saveLongValue(ctx, "gpsTime", now - 7 * 60000);
        JSONObject fix = new JSONObject(handler.getCurrentGeoLocation());
        assertEquals("12.9721 77.5933 8.0 googleMap", fix.getDouble("lat") + " " + fix.getDouble("long") + " "
                + fix.getDouble("accr") + " " + fix.getString("src"));

        pref.saveLongValue(ctx, "gpsTime", now - 8 * 60000);
        assertNull("stale fix", handler.getCurrentGeoLocation());
    }
}
