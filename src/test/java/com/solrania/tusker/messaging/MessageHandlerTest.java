package com.solrania.tusker.messaging;

import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.idle;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.openTransport;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.signedIn;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.sources;
import static com.solrania.tusker.view.fragment.AuctionsFragmentTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MessageHandlerTest {

    @Test
    public void pushedAuctionsAndUpdatesReachTheOpenScreens() {
        MainActivity main = signedIn("driver@tusker.example", "drive123");
        long now = System.currentTimeMillis();

        push(109, "{\"id\":\"B9\",\"amnt\":0,\"score\":0,\"sts\":4,\"upd\":" + now + ",\"aud\":{\"bgn\":" + (now - 60000)
                + ",\"vld\":" + (now + 1800000) + "},\"auc\":{\"id\":\"A9\",\"type\":1,\"ref\":\"AUC-1009\",\"cptn\":\"Hebbal to Tumakuru\","
                + "\"strt\":" + (now - 60000) + ",\"end\":" + (now + 1800000) + ",\"sts\":4,\"crt\":" + now + ",\"upd\":" + now
                + ",\"pblsh\":" + now + ",\"ctxt\":{\"wt\":80,\"o_c\":1,\"i_c\":4,\"dist\":70,\"a_pr\":3000,\"s_type\":0,\"d_type\":0,"
                + "\"o_src\":{\"addr\":{\"loc\":\"Hebbal\",\"city\":\"Bengaluru\"}},\"o_dst\":{\"addr\":{\"loc\":\"Kunigal\",\"city\":\"Tumakuru\"}}},"
                + "\"cfg\":{\"b_dr\":1860,\"ch_ty\":10,\"dfq\":0,\"imd\":false,\"s_ty\":0},\"b_meta\":{\"strt\":" + (now - 60000)
                + ",\"end\":" + (now + 1800000) + ",\"win\":0}}}");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(109));

        View auctions = openTransport(main);
        assertEquals(Arrays.asList("Hebbal", "Peenya", "Whitefield"), sources(auctions));

        tapRow(auctions, "Peenya");
        View detail = MainActivity.fragmentObj.getCurrFragment().getView();
        push(111, "{\"a_id\":\"A1\",\"cnt\":\"3\",\"min\":\"4000\",\"max\":\"4600\",\"lst\":" + (now + 1000)
                + ",\"rq_cnt\":\"0\",\"s_cnt\":\"0\"}");
        assertEquals("₹ 4000", ((TextView) detail.findViewById(R.id.tv_curr_bid_val)).getText().toString());

        push(112, "{\"a_id\":\"A1\",\"a_sts\":8,\"b_amt\":4600,\"b_id\":\"B1\",\"b_sts\":11,\"upd\":" + (now + 2000)
                + ",\"win\":4000}");
        assertEquals("This auction is closed", ((TextView) detail.findViewById(R.id.tv_lost_fst_bid_status)).getText().toString());

        // an auction pushed before any bidding (no b_meta, no aud block) is still stored
        push(109, "{\"id\":\"B10\",\"amnt\":0,\"score\":0,\"sts\":4,\"upd\":" + now + ",\"auc\":{\"id\":\"A10\",\"type\":1,"
                + "\"ref\":\"AUC-1010\",\"cptn\":\"Yelahanka to Hosur\",\"strt\":" + now + ",\"sts\":4,\"crt\":" + now + ",\"upd\":" + now
                + ",\"pblsh\":" + now + ",\"ctxt\":{\"wt\":50,\"o_c\":1,\"i_c\":2,\"dist\":60,\"a_pr\":2500,\"s_type\":0,\"d_type\":0,"
                + "\"o_src\":{\"addr\":{\"loc\":\"Yelahanka\",\"city\":\"Bengaluru\"}},\"o_dst\":{\"addr\":{\"loc\":\"Hosur\",\"city\":\"Hosur\"}}},"
                + "\"cfg\":{\"b_dr\":1800,\"ch_ty\":10,\"dfq\":0,\"imd\":false,\"s_ty\":0}}}");
        assertEquals(Arrays.asList("A10"), AppHost.column("select aucId from auction where id = 'B10'"));
    }

    /** Delivers one FCM data message of the given auction type, as the push service would, and lets the app take it. */
    private static void push(int type, String vals) {
        deliver(type, vals);
        idle(1500);
    }

    public static void deliver(int type, String vals) {
        JsonObject msg = new JsonObject();
        msg.addProperty("b_ty", 13);
        msg.addProperty("ty", type);
        msg.addProperty("vals", vals);
        JsonArray batch = new JsonArray();
        batch.add(msg);
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", batch.toString())
                .putExtra("google.message_id", "m" + vals.hashCode()).putExtra("from", "1234");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().get().handleIntent(push);
    }
}
