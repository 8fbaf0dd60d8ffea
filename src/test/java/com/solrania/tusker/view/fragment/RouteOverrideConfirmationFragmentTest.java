package com.solrania.tusker.view.fragment;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.view.activity.TaskSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RouteOverrideConfirmationFragmentTest {

    @Test
    public void handsOverToNearbyActorAndShowsRefusal() throws IOException {
        // a drop without actions to do: its option is handing the drop over
        AppHost.server().edit("tasks", "TK8", t -> t.remove("acts"));
        TaskSteps s = TaskSteps.open("TK8", "Rajajinagar");
        assertEquals(false, chooseFirstNearby(s).isEmpty());
        // the server out of reach: the failed hand-over shows as an error, and it is sent again later
        String server = System.getProperty("tusker.server");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("tusker.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        ShadowToast.reset();
        s.click(R.id.tv_bottom);
        AppHost.await("error shown", () -> ShadowToast.shownToastCount() > 0);
        assertEquals(s.detail.getString(R.string.internet_connection_poor_retry_again), ShadowToast.getTextOfLatestToast());
        assertEquals(true, s.current() instanceof RouteOverrideConfirmationFragment);
        System.setProperty("tusker.server", server);
        AppHost.await("handed over", () -> TaskSteps.record("tasks", "TK8").has("r_o"));
        // the confirmation closes itself after half a second and the detail screen shows again
        AppHost.await("answer shown", () -> {
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            return s.current() instanceof TaskDetailFragment;
        });

        // finished elsewhere meanwhile: the server refuses, the refusal shows and the screen closes
        AppHost.server().edit("tasks", "TK8", t -> t.addProperty("status", 4));
        chooseFirstNearby(s);
        s.click(R.id.tv_bottom);
        AppHost.await("refused", s.detail::isFinishing);
        assertEquals("The task is already finished", ShadowToast.getTextOfLatestToast());
    }

    private static String chooseFirstNearby(TaskSteps s) {
        s.click(R.id.tv_bottom_skip);
        s.click(R.id.tv_alternate_depot_transporter);
        AppHost.await("depots and transporters", () -> s.current() instanceof RouteOverrideTransportersFragment
                && ((RecyclerView) s.detail.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
        RecyclerView list = s.detail.findViewById(R.id.recycler_view);
        // the server's metres shown as kilometres: the depot at the drop itself, the other transporter across town
        assertEquals(List.of("0 km", "8.91 km"), TaskLists.texts(list, R.id.tv_distance).subList(0, 2));
        TaskSteps.tap(list, 0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.await("confirmation", () -> s.current() instanceof RouteOverrideConfirmationFragment);
        return AppHost.text(s.detail, R.id.tv_name);
    }
}
