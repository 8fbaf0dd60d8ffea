package com.solrania.tusker.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.solrania.tusker.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderRefPreferenceTest {

    @Test
    public void anEmptyPoolIsFilledFromTheServer() {
        Context ctx = RuntimeEnvironment.getApplication();
        AppHost.signIn("driver@tusker.example", "drive123");
        OrderRefPreference pool = OrderRefPreference.getInstance(ctx);

        assertNull(pool.getOrderRef(true));
        AppHost.await("order references", () -> ctx.getSharedPreferences("orderRef", Context.MODE_PRIVATE)
                .getStringSet("odrRefList", null) != null);

        assertEquals("200001", pool.getOrderRef(true)); // the first of the references the server handed out
    }
}
