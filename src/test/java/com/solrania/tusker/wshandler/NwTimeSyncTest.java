package com.solrania.tusker.wshandler;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.preference.DeviceTimePreference;
import com.solrania.tusker.receiver.BootReceiver;
import com.solrania.tusker.util.DateTimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NwTimeSyncTest {

    @Test
    public void afterBootTheNetworkTimeIsTakenFromNtp() {
        Context ctx = RuntimeEnvironment.getApplication();
        AppHost.server();
        DeviceTimePreference.getInstance(ctx).saveLongValue("delta", 86400000L); // a day's offset kept from before

        new BootReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(DateTimeUtil.getTime(ctx) - System.currentTimeMillis() > 86000000L);

        AppHost.await("time synced", () -> Math.abs(DateTimeUtil.getTime(ctx) - System.currentTimeMillis()) < 5000);
        assertTrue(Math.abs(DeviceTimePreference.getInstance(ctx).getLongValue("delta")) < 5000);
    }
}
