package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.view.activity.TaskSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskPictureFragmentTest {

    @Test
    public void consignmentPhotoIsUploadedAndRecordedOnTheOrder() {
        TaskSteps s = TaskSteps.open("TK5", "Peenya");
        s.walkTo(TaskPictureFragment.class);
        s.takePhoto(s.detail.findViewById(R.id.rv_bottom));
        assertEquals(s.detail.getString(R.string.next), AppHost.text(s.detail, R.id.tv_bottom));
        TaskSteps.runUploads();
        s.click(R.id.rv_bottom);
        AppHost.await("signature after the photo", () -> s.current() instanceof SignatureTaskFragment);
        // the photo goes to the order with the rest of the task when it is completed
        s.walkTo(TaskCompCashFragment.class);
        s.click(R.id.rv_bottom);
        s.click(R.id.rv_bottom);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        AppHost.await("photo on the order", () -> TaskSteps.record("orders", "OD3").has("media"));
        JsonArray media = TaskSteps.record("orders", "OD3").getAsJsonArray("media");
        String photo = media.get(0).getAsJsonObject().getAsJsonArray("imgs").get(0).getAsString();
        assertTrue(photo, photo.startsWith("consgt_"));
        assertNotNull(AppHost.server().object("tusker-media", "consgt/" + photo));
    }
}
