package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.view.activity.MainActivity;
import com.solrania.tusker.view.activity.QrcodeActivity;
import com.solrania.tusker.view.activity.TaskSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TasksScanFragmentTest {

    /**
     * The depot scans two packages for pickup, selects both and hands them to a transporter found by
     * phone; the server takes one and refuses the other, whose order is listed under the reason.
     */
    @Test
    public void scannedPackagesAreHandedToATransporterAndRefusalsListed() {
        Context ctx = RuntimeEnvironment.getApplication();
        AppHost.server().edit("orders", "OD5", o -> o.addProperty("barcode", "TSK200005"));
        AppHost.server().edit("tasks", "TK11", t -> {
            t.addProperty("own", "FR1");
            t.addProperty("loc", "L10");
            t.remove("acts");
        });
        AppHost.server().edit("tasks", "TK9", t -> t.remove("acts"));
        MainActivity main = AppHost.signIn("depot@tusker.example", "depot123");
        AppHost.await("depot home", () -> ConfigPreference.getInstance().getBoolValue(ctx, "dwFsttime")
                && MainActivity.fragmentObj.getCurrFragment() instanceof TaskDepoFragment);

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.ic_scanner).getActionView().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rv_scan_pickup).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        QrcodeActivity camera = Robolectric.buildActivity(QrcodeActivity.class, scan.intent).setup().get();
        camera.handleResult(new Result("TSK200004", null, null, BarcodeFormat.CODE_128));
        camera.handleResult(new Result("TSK200005", null, null, BarcodeFormat.CODE_128));
        ViewGroup frame = camera.findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) frame.getChildAt(0);
        root.getChildAt(root.getChildCount() - 1).performClick();
        shadowOf(main).receiveResult(scan.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        AppHost.await("scanned tasks", () -> MainActivity.fragmentObj.getCurrFragment() instanceof TasksScanFragment);
        RecyclerView list = main.findViewById(R.id.rv_tasks);
        AppHost.settle(300);
        assertEquals(List.of("200004", "200005"), TaskLists.texts(list, R.id.tv_ref_no));
        assertEquals(List.of("TSK200005", "TSK200004"), AppHost.column("SELECT barcodeNo FROM task WHERE id IN ('TK9', 'TK11') ORDER BY id"));

        for (String ref : List.of("200004", "200005")) {
            View row = TaskLists.row(list, R.id.tv_ref_no, ref);
            TaskLists.swipe(list, row, row.getWidth() * 0.8f);
            AppHost.settle(300);
        }
        shadowOf(main).clickMenuItem(R.id.menu_assign);
        View popup = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        ((Spinner) popup.findViewById(R.id.transporterSearchFieldsSpinner)).setSelection(1);
        ((TextView) popup.findViewById(R.id.tietSearchString)).setText("9000000003");
        popup.findViewById(R.id.btnGo).performClick();
        AppHost.await("transporter found", () -> popup.findViewById(R.id.txtTransporterDetails).getVisibility() == View.VISIBLE);
        assertEquals("Imran Khan,Bengaluru Urban,Bengaluru,Karnataka", ((TextView) popup.findViewById(R.id.txtTransporterDetails)).getText().toString());
        popup.findViewById(R.id.btnAssign).performClick();

        AppHost.await("assignment result", () -> MainActivity.fragmentObj.getCurrFragment() instanceof ErrorsFragment);
        AppHost.settle(300);
        assertEquals(main.getString(R.string.consignment_dropped, 1), AppHost.text(main, R.id.txtSuccess));
        assertEquals(main.getString(R.string.some_tasks_could_not_be_processed) + "\n\n"
                + main.getString(R.string.previous_task_must_be_completed) + ":\n200004", AppHost.text(main, R.id.txtError));
        assertEquals(4, TaskSteps.record("tasks", "TK11").get("status").getAsInt());
        assertEquals(0, TaskSteps.record("tasks", "TK9").get("status").getAsInt());

        main.findViewById(R.id.btnDone).performClick();
        AppHost.await("depot home again", () -> MainActivity.fragmentObj.getCurrFragment() instanceof TaskDepoFragment);
        assertEquals(List.of("Lakshmi Rao", "Dr. Asha Clinic"), TaskLists.texts(main.findViewById(R.id.rv), R.id.tv_name));
    }
}
