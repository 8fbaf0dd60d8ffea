package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailFragmentTest {

    @Test
    public void rowOpensTheOrderWithItsPartiesTimelineAndInvoice() {
        MainActivity main = OrdersFragmentTest.signedIn("driver@tusker.example", "drive123");
        View orders = OrdersFragmentTest.openOrders(main);
        tapTopRow(orders);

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
    }

    /** Taps the top row as a finger would (the list watches touches, not clicks). */
    static void tapTopRow(View orders) {
        RecyclerView list = orders.findViewById(R.id.rv_tasks);
        View row = list.getChildAt(0);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        OrdersFragmentTest.idle(500);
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
