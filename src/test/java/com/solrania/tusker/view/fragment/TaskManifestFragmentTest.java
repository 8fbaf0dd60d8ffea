package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.gson.JsonParser;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.view.activity.MainActivity;
import com.solrania.tusker.view.activity.TaskSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskManifestFragmentTest {

    @Test
    public void scannedBarcodeAndPrintedTrackerAreTheOrders() throws IOException {
        // a pickup whose order is to carry a barcode (action 22)
        AppHost.server().edit("tasks", "TK5", t -> t.getAsJsonArray("acts").add(JsonParser.parseString("{\"typ\": 22, \"pri\": 5}")));
        TaskSteps s = TaskSteps.open("TK5", "Peenya", TaskManifestFragmentTest::printerOn);
        s.walkTo(TaskManifestFragment.class);
        answer(R.id.tv_no); // the LR copy with invoice, offered at once: not now
        s.click(R.id.rv_scan);
        s.scan("TSK200003");
        assertEquals("TSK200003", AppHost.text(s.detail, R.id.tv_barcode));

        s.click(R.id.rv_tracker);
        answer(R.id.tv_yes);
        String printed = printed();
        for (String line : new String[]{"Invoice: 200003", "Shipper: Suresh", "Receiver: Dr. Asha", "Bengaluru to  Bengaluru",
                "[BARCODE CODE128 300x100] TSK200003"}) {
            assertTrue(printed, printed.contains(line));
        }

        s.walkTo(TaskCompCashFragment.class);
        s.click(R.id.rv_bottom);
        s.click(R.id.rv_bottom);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        AppHost.await("barcode on the order", () -> TaskSteps.record("orders", "OD3").get("barcode").toString().contains("TSK200003"));
    }

    /** Switches the Bluetooth printer on in Settings, then goes back to the tasks. */
    public static void printerOn(MainActivity main) {
        SettingFragmentTest.drawer(main, "Settings");
        AppHost.await("settings", () -> main.findViewById(R.id.switch_printer) != null);
        main.findViewById(R.id.switch_printer).performClick();
        SettingFragmentTest.drawer(main, "Tasks");
    }

    /** Answers the print question showing. */
    public static void answer(int button) {
        Dialog question = ShadowDialog.getLatestDialog();
        question.findViewById(button).performClick();
        AppHost.settle(100);
    }

    /** What the printer stand-in has printed so far. */
    public static String printed() throws IOException {
        File out = new File(RuntimeEnvironment.getApplication().getFilesDir(), "printer_output.txt");
        return out.exists() ? new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) : "";
    }
}
