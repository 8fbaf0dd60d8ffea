package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuctionsFragmentTest {

    @Test
    public void tabsSplitTheDownloadedBidsByDay() {
        MainActivity main = signedIn("driver@tusker.example", "drive123");
        View auctions = openTransport(main);

        assertEquals(Arrays.asList("Peenya", "Whitefield"), sources(auctions));
        tab(auctions, "Won");
        assertEquals(Arrays.asList("Whitefield"), sources(auctions));
        tab(auctions, "History");
        assertEquals(Arrays.asList("Jayanagar"), sources(auctions));
    }

    // ---- shared with the other auction tests ----

    public static MainActivity signedIn(String user, String password) {
        // The device's clock reads the server stand-in's day (Robolectric's starts elsewhere).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // the bids come after the tasks, over the network's own threads: this waits until they have landed too
        return AccountHandOutFragmentTest.signedIn(user, password);
    }

    /** Opens "Transport" from the drawer; returns the auction tabs' view. */
    public static View openTransport(MainActivity main) {
        AppHost.drawer(main).get("Transport").performClick();
        idle(1500);
        assertTrue(MainActivity.fragmentObj.getCurrFragment() instanceof AuctionsFragment);
        return MainActivity.fragmentObj.getCurrFragment().getView();
    }

    public static void tab(View auctions, String title) {
        find((ViewGroup) auctions.findViewById(R.id.tabs), title).performClick();
        idle(1500);
    }

    /** The source areas of the rows the shown tab lists. */
    public static List<String> sources(View auctions) {
        List<String> shown = new ArrayList<>();
        RecyclerView list = shownList(auctions);
        if (list == null || list.getVisibility() != View.VISIBLE) {
            return shown;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.src)).getText().toString());
        }
        return shown;
    }

    public static View row(View auctions, String source) {
        RecyclerView list = shownList(auctions);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (source.equals(((TextView) row.findViewById(R.id.src)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row from " + source);
    }

    /** Taps a row as a finger would (the lists watch touches, not clicks). */
    public static void tapRow(View auctions, String source) {
        View row = row(auctions, source);
        RecyclerView list = shownList(auctions);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1500);
    }

    public static JsonObject bid(String id) {
        for (JsonObject bid : AppHost.server().records("bids")) {
            if (id.equals(bid.get("id").getAsString())) {
                return bid;
            }
        }
        throw new AssertionError("no bid " + id);
    }

    /** Runs the main looper's clock forward, with the syncs it queues. */
    public static void idle(long millis) {
        for (long done = 0; done < millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AppHost.await("syncs", () -> true);
        }
    }

    public static View shownPage(View auctions) {
        androidx.viewpager.widget.ViewPager pager = auctions.findViewById(R.id.pager);
        AuctionsFragment fragment = (AuctionsFragment) MainActivity.fragmentObj.getCurrFragment();
        return fragment.adapter.getItem(pager.getCurrentItem()).getView();
    }

    /** The shown tab's list, laid out tall enough for every row (as scrolling would show them). */
    private static RecyclerView shownList(View auctions) {
        View page = shownPage(auctions);
        RecyclerView list = page == null ? null : page.findViewById(R.id.rv_tasks);
        if (list != null && list.getVisibility() == View.VISIBLE) {
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 5000);
        }
        return list;
    }

    /** The view that takes the tap on the given text: the text itself or the nearest parent with a click listener. */
    private static View find(ViewGroup group, String text) {
        View view = text(group, text);
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static TextView text(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return (TextView) child;
            }
            TextView hit = child instanceof ViewGroup ? text((ViewGroup) child, text) : null;
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }
}
