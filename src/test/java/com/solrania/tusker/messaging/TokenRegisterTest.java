package com.solrania.tusker.messaging;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.preference.FcmPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TokenRegisterTest {

    @Test
    public void newTokenRegistersDeviceThenTokenPerOwner() {
        AppHost.signIn("driver@tusker.example", "drive123");
        Intent newToken = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-1");
        Robolectric.buildService(MyFirebaseMessagingService.class, newToken).create().get().handleIntent(newToken);

        AppHost.await("token registered", () -> {
            List<JsonObject> devices = AppHost.server().records("devices");
            return devices.size() == 1 && devices.get(0).getAsJsonObject("tkns").has("TP1");
        });
        JsonObject device = AppHost.server().records("devices").get(0);
        assertEquals("tok-1", device.getAsJsonObject("tkns").get("TP1").getAsString());
        assertEquals(device.get("id").getAsString(),
                FcmPreference.getInstance(RuntimeEnvironment.getApplication()).getStringValue("deviceId"));
    }
}
