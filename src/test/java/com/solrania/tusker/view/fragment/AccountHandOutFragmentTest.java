package com.solrania.tusker.view.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.view.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AccountHandOutFragmentTest {

    @Test
    public void moneyShowsBalanceAndLedgerFromServerAndRefreshes() {
        MainActivity main = signedIn("driver@tusker.example", "drive123");
        AppHost.drawer(main).get("Money").performClick();
        // five rows and no loading footer: the ledger's reply can show with the footer before the provisional reply is in
        waitFor("ledger rows", () -> rows(main).size() == 5 && !rows(main).contains(""));

        List<String> rows = rows(main);
        assertEquals("For Tusker | \u20b9 2350.0", rows.get(0));
        assertEquals("PAY TUSKER \u20b9 2350.0", AppHost.text(main, R.id.tv_bottom));
        assertTrue(rows.toString(), rows.get(1).startsWith("Lakshmi Rao") && rows.get(1).endsWith("- \u20b9 500.0"));
        assertTrue(rows.toString(), rows.get(2).contains("Cash handed over to Lakshmi Rao") && rows.get(2).contains("\u20b9 1850.0"));
        assertTrue(rows.toString(), rows.get(4).startsWith("199990 | Suresh Traders") && rows.get(4).contains("+ \u20b9 1500.0"));

        // Refresh asks the server again; the local rows follow what it holds.
        com.solrania.tusker.database.DataBase.getInstance().getWriteDbHelper().execSQL("delete from ledger where id = 'LG1'");
        shadowOf(main).clickMenuItem(R.id.refresh);
        waitFor("refreshed", () -> AppHost.column("select id from ledger").contains("LG1") && rows(main).size() == 5);

        // Older rows than a page (20) holds: a refresh shows the newest 20, scrolling to the end fetches the rest.
        com.google.gson.JsonObject lg1 = AppHost.server().records("ledgers").get(0);
        for (int i = 1; i <= 20; i++) {
            long crt = lg1.get("crt").getAsLong() - i * 60_000L;
            double amt = i;
            AppHost.server().edit("ledgers", "LGP" + i, l -> {
                lg1.entrySet().forEach(e -> l.add(e.getKey(), e.getValue().deepCopy()));
                l.addProperty("id", "LGP" + (int) amt);
                l.addProperty("crt", crt);
                l.addProperty("amt", amt);
            });
        }
        shadowOf(main).clickMenuItem(R.id.refresh);
        waitFor("first page", () -> AppHost.column("select id from ledger").size() == 20);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        waitFor("second page", () -> {
            rows(list);
            list.scrollBy(0, 100_000);
            return AppHost.column("select id from ledger").size() == 23 && texts(list.getChildAt(list.getChildCount() - 1)).contains("+ \u20b9 20.0");
        });
    }

    public static MainActivity signedIn(String user, String password) {
        MainActivity main = AppHost.signIn(user, password);
        AppHost.await("first download", () -> ConfigPreference.getInstance().getBoolValue(main, "dwFsttime")
                && AppHost.column("select jobId from sync").isEmpty());
        return main;
    }

    /** Waits while the main looper's clock runs forward (the screens post delayed work). */
    public static void waitFor(String what, BooleanSupplier condition) {
        AppHost.await(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    /** A screen's own refresh goes out a second after it opens; its replies are in once the app's sync indicator is off. */
    public static void repliesIn(String what) {
        int[] rounds = {0};
        waitFor(what, () -> ++rounds[0] > 10 && !CommonUtil.getInstance().isSyncActive());
    }

    public static List<String> rows(MainActivity main) {
        return rows((RecyclerView) main.findViewById(R.id.recycler_view));
    }

    static List<String> rows(RecyclerView list) {
        if (list == null) {
            return new ArrayList<>();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(texts(list.getChildAt(i)));
        }
        return out;
    }

    public static void tap(MainActivity main, int index) {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        rows(list);
        View row = list.getChildAt(index);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return String.valueOf(((TextView) v).getText());
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String t = texts(g.getChildAt(i));
                if (!t.isEmpty()) {
                    b.append(b.length() > 0 ? " | " : "").append(t);
                }
            }
        }
        return b.toString();
    }
}
