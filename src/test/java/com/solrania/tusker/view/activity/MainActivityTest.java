package com.solrania.tusker.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.view.fragment.AuctionsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void drawerHoldsTheEnabledFeaturesAndOpensTheChosenScreen() {
        Context ctx = RuntimeEnvironment.getApplication();
        MainActivity main = AppHost.signIn("driver@tusker.example", "drive123");
        AppHost.await("first download", () -> ConfigPreference.getInstance().getBoolValue(ctx, "dwFsttime"));

        assertEquals(Arrays.asList(main.getString(R.string.navTasks), main.getString(R.string.orders),
                main.getString(R.string.navTransport), main.getString(R.string.navMoney),
                main.getString(R.string.navSettings), main.getString(R.string.navCallSupport),
                main.getString(R.string.navSignOut)),
                new ArrayList<>(AppHost.drawer(main).keySet()));

        AppHost.drawer(main).get(main.getString(R.string.navTransport)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof AuctionsFragment);
    }
}
