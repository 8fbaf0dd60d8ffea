package com.solrania.tusker.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solrania.tusker.model.response.PermissionResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigPreferenceTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ConfigPreference pref = ConfigPreference.getInstance();

    @Test
    public void missingKeysReadAsNeverSetAlsoAfterFinish() {
        pref.saveLongValue(ctx, "lastDwTime", 42);
        pref.saveBoolValue(ctx, "online", false);
        pref.saveIntValue(ctx, "gpsCount", 3);
        pref.finish(ctx);

        assertEquals(1, pref.getLongValue(ctx, "lastDwTime"));
        assertEquals(1, pref.getLongValue(ctx, "latitude"));
        assertTrue(pref.getBoolValue(ctx, "online", true));
        assertFalse(pref.getBoolValue(ctx, "bt_printer_active"));
        assertEquals(0, pref.getIntValue(ctx, "gpsCount"));
        assertEquals(0f, pref.getFloatValue(ctx, "accuracy"), 0);
    }

    @Test
    public void anyNonZeroPermissionGrantsOrderReferences() {
        pref.savePermission(null);
        assertFalse(pref.getPermission());
        pref.savePermission(permissions(0, 0));
        assertFalse(pref.getPermission());
        pref.savePermission(permissions(0, 4));
        assertTrue(pref.getPermission());
    }

    private static PermissionResponse permissions(int... values) {
        PermissionResponse response = new PermissionResponse();
        response.pl = new PermissionResponse.Payload();
        response.pl.perms = new PermissionResponse.Perms[values.length];
        for (int i = 0; i < values.length; i++) {
            response.pl.perms[i] = new PermissionResponse.Perms();
            response.pl.perms[i].value = values[i];
        }
        return response;
    }
}
