package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.util.S3Util;
import com.solrania.tusker.view.activity.MainActivity;
import com.solrania.tusker.view.activity.TaskSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailFragmentTest {

    @Test
    public void rowOpensTheOrderWithItsPartiesTimelineInvoiceAndPhoto() {
        AppHost.server().edit("orders", "OD5", o -> o.addProperty("crt_id", "U1")); // the depot's, this user holds no task of it
        MainActivity main = OrdersFragmentTest.signedIn("driver@tusker.example", "drive123");
        View orders = OrdersFragmentTest.openOrders(main);
        TaskSteps.tap(orders.findViewById(R.id.rv_tasks), OrdersFragmentTest.refs(orders).indexOf("200001"));
        OrdersFragmentTest.idle(500);

        ConsigFragmentTest.screen(OrderDetailFragment.class);
        assertEquals("200001", AppHost.text(main, R.id.orderRef));
        assertEquals("12 Kgs", AppHost.text(main, R.id.weight));
        assertEquals("3 Items", AppHost.text(main, R.id.items));
        assertEquals("\u20b9 100.0", AppHost.text(main, R.id.tv_fee));
        assertEquals("Suresh", AppHost.text(main, R.id.shipName));
        assertEquals("9100000001", AppHost.text(main, R.id.shipPhno));
        assertEquals("Kavya", AppHost.text(main, R.id.recv_name));
        assertEquals("Mysuru", AppHost.text(main, R.id.recv_city));
        assertEquals("Suresh Traders", AppHost.text(main, R.id.cust_name));
        List<String> timeline = texts(main.findViewById(R.id.orderStatusLayout));
        assertTrue(timeline.toString(), timeline.indexOf("Picked from") >= 0
                && timeline.indexOf("Picked from") < timeline.indexOf("Delivered to"));

        main.findViewById(R.id.locationFrameLayout).performClick();
        Intent browser;
        do {
            browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(browser.getAction()));
        assertEquals("https://orders.example/service/orders/invoices/inv-od1?dl=true", browser.getDataString());

        // The consignment photo: the camera writes the picture where the screen asked; the screen shows it,
        // uploads it to the file store and records it on the order.
        String name = TaskSteps.takePhoto(main, main.findViewById(R.id.rv_img_not_available)).getLastPathSegment();
        AppHost.await("photo shown", () -> main.findViewById(R.id.iv_items).getVisibility() == View.VISIBLE);
        AppHost.await("photo in the file store", () -> {
            TaskSteps.runUploads();
            return AppHost.server().object(S3Util.getBucket(main), "consgt/" + name) != null;
        });
        // recorded on the order through its pickup task (sent with the task, which is not started yet)
        assertEquals(Arrays.asList(name), AppHost.column("select img from orders where id = 'OD1'"));

        // an order with no task on this device: the photo is recorded on the order itself
        View all = OrdersFragmentTest.openOrders(main);
        TaskSteps.tap(all.findViewById(R.id.rv_tasks), OrdersFragmentTest.refs(all).indexOf("200005"));
        OrdersFragmentTest.idle(500);
        ConsigFragmentTest.screen(OrderDetailFragment.class);
        String other = TaskSteps.takePhoto(main, main.findViewById(R.id.rv_img_not_available)).getLastPathSegment();
        AppHost.await("recorded on the order", () -> {
            TaskSteps.runUploads();
            return AppHost.column("select img from orders where id = 'OD5'").equals(Arrays.asList(other));
        });
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
