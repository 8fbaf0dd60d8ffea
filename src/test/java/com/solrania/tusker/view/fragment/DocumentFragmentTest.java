package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.view.activity.TaskSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DocumentFragmentTest {

    @Test
    public void eWayBillIsCheckedItsPhotoUploadedAndSentWithTheTask() {
        // the pickup asks for the order's e-way bill
        AppHost.server().edit("tasks", "TK5", t -> t.getAsJsonArray("acts")
                .add(JsonParser.parseString("{\"typ\": 20, \"pri\": 5, \"meta\": {\"ids\": \"EWB-OD3\"}}")));
        TaskSteps s = TaskSteps.open("TK5", "Peenya");
        s.walkTo(TaskPictureFragment.class);
        s.takePhoto(s.detail.findViewById(R.id.rv_bottom));
        s.click(R.id.rv_bottom);
        AppHost.await("e-way bill", () -> s.current() instanceof DocumentFragment);
        assertEquals("E-WAY BILL", AppHost.text(s.detail, R.id.tv_header));

        EditText number = s.detail.findViewById(R.id.doc_editText);
        number.setText("12345");
        s.click(R.id.rv_bottom);
        MaterialDialog refused = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("The e-way bill number has 12 digits", refused.getContentView().getText().toString().trim());
        refused.dismiss();
        assertTrue(s.current() instanceof DocumentFragment);

        number.setText("331000123456");
        LinearLayout images = s.detail.findViewById(R.id.image_linear_layout);
        s.takePhoto(images.getChildAt(images.getChildCount() - 1));
        // its thumbnail opens the photo through the app's file provider
        images.getChildAt(images.getChildCount() - 2).findViewById(R.id.image_view_layout).performClick();
        Intent viewer = shadowOf(s.detail).getNextStartedActivity();
        assertEquals("content", viewer.getData().getScheme());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        s.click(R.id.rv_bottom);
        AppHost.await("signature after the bill", () -> s.current() instanceof SignatureTaskFragment);
        TaskSteps.runUploads();
        AppHost.settle(300);
        s.walkTo(TaskCompCashFragment.class);
        s.click(R.id.rv_bottom);
        s.click(R.id.rv_bottom);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        AppHost.await("bill on the order", () -> "331000123456".equals(bill().get("ewb_no").getAsString()));
        String photo = bill().get("ewb_img").getAsString();
        assertTrue(photo, photo.startsWith("doc_"));
        assertNotNull(AppHost.server().object("tusker-media", "consgt/" + photo));
    }

    private static JsonObject bill() {
        return TaskSteps.record("orders", "OD3").getAsJsonArray("documents").get(0).getAsJsonObject().getAsJsonObject("particulars");
    }
}
