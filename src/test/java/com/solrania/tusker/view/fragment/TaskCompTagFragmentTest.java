package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.gson.JsonParser;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.view.activity.TaskSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskCompTagFragmentTest {

    @Test
    public void packagesTaggedByNfcAndQrTagsRemovedAndRetaggedGoToTheServer() {
        // a pickup of three packages whose order is to carry tags (action 17)
        AppHost.server().edit("tasks", "TK1", t -> t.getAsJsonArray("acts").add(JsonParser.parseString("{\"typ\": 17, \"pri\": 5}")));
        TaskSteps s = TaskSteps.open("TK1", "Peenya");
        s.walkTo(TaskCompManifestFragment.class);
        // on the way, the order's manifest drawn for a look
        assertEquals("200001", AppHost.text(s.detail, R.id.tv_order_no));
        assertNotNull(((ImageView) s.detail.findViewById(R.id.frameLayout)).getDrawable());
        s.walkTo(TaskLabelFragment.class);
        s.click(R.id.rv_bottom);
        AppHost.await("tag step", () -> s.current() instanceof TaskCompTagFragment);
        assertEquals(s.detail.getString(R.string.label_sig_scan), AppHost.text(s.detail, R.id.tv_bottom));

        // the first package's NFC tag is tapped, the two others' QR codes scanned
        Tag nfc = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag", ClassParameter.from(byte[].class, new byte[]{4, -95, -78}),
                ClassParameter.from(int[].class, new int[0]), ClassParameter.from(Bundle[].class, new Bundle[0]), ClassParameter.from(long.class, 0L));
        ReflectionHelpers.callInstanceMethod(s.detail, "onNewIntent", ClassParameter.from(Intent.class,
                new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, nfc)));
        s.click(R.id.rv_bottom);
        s.scan("Tusker-TG1", "Tusker-TG2");
        assertEquals(s.detail.getString(R.string.next), AppHost.text(s.detail, R.id.tv_bottom));

        // two tags taken off, then stuck on again
        remove(s, "1_TG1");
        remove(s, "2_TG2");
        assertEquals(s.detail.getString(R.string.label_sig_scan), AppHost.text(s.detail, R.id.tv_bottom));
        s.click(R.id.rv_bottom);
        s.scan("Tusker-TG1", "Tusker-TG2");
        assertEquals(s.detail.getString(R.string.next), AppHost.text(s.detail, R.id.tv_bottom));

        s.walkTo(TaskCompCashFragment.class);
        s.click(R.id.rv_bottom);
        s.click(R.id.rv_bottom);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        Set<String> expected = new HashSet<>(Arrays.asList("04A1B2", "TG1", "TG2"));
        AppHost.await("tags on the order", () -> {
            Set<String> trackers = new HashSet<>();
            TaskSteps.record("orders", "OD1").getAsJsonArray("trk_ids").forEach(e -> trackers.add(e.getAsString()));
            return trackers.equals(expected);
        });
    }

    private static void remove(TaskSteps s, String row) {
        s.detail.findViewById(R.id.lv_tags).findViewWithTag(row).performClick();
        AppHost.settle(100);
    }
}
