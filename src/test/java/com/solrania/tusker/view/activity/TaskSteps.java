package com.solrania.tusker.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.solrania.tusker.AppHost;
import com.solrania.tusker.R;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.model.view.TaskHeader;
import com.solrania.tusker.view.adapter.TasksAllLocationsAdapter;
import com.solrania.tusker.view.adapter.TasksLocationAdapter;
import com.solrania.tusker.view.fragment.SignatureTaskFragment;
import com.solrania.tusker.view.fragment.TaskConsignmentFragment;
import com.solrania.tusker.view.fragment.TaskDetailFragment;
import com.solrania.tusker.view.fragment.TaskFragment;
import com.solrania.tusker.view.fragment.TaskPictureFragment;
import com.solrania.tusker.view.fragment.TasksAllLocationsFragment;
import com.solrania.tusker.view.fragment.TasksLocationFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

/**
 * The driver's way to a task and through its steps, shared by the task-step tests: sign in, open the
 * task from the all-stops list (and the stop's own list when it has several tasks), do each step.
 */
public final class TaskSteps {
    public MainActivity main;
    /** The intent the list started the detail screen with. */
    public Intent started;
    public TaskDetailActivity detail;

    /** Opens the task at the stop whose place text holds {@code place}. */
    public static TaskSteps open(String taskId, String place) {
        return open(taskId, place, main -> { });
    }

    /** Opens the task as above, after doing {@code first} on the home screen once signed in. */
    public static TaskSteps open(String taskId, String place, Consumer<MainActivity> first) {
        ShadowLog.stream = System.out;
        TaskSteps s = new TaskSteps();
        s.main = AppHost.signIn("driver@tusker.example", "drive123");
        AppHost.await("current stop", () -> MainActivity.fragmentObj != null && MainActivity.fragmentObj.getCurrFragment() instanceof TaskFragment);
        first.accept(s.main);
        AppHost.await("current stop", () -> MainActivity.fragmentObj.getCurrFragment() instanceof TaskFragment);
        s.main.findViewById(R.id.tv_show_tasks).performClick();
        AppHost.await("all stops", () -> MainActivity.fragmentObj.getCurrFragment() instanceof TasksAllLocationsFragment);
        RecyclerView stops = s.main.findViewById(R.id.rv);
        List<?> rows = ((TasksAllLocationsAdapter) stops.getAdapter()).getTaskList();
        int row = -1;
        StringBuilder seen = new StringBuilder();
        for (int i = 1; i < rows.size() && row < 0; i++) {
            if (rows.get(i) instanceof TaskHeader) {
                TaskHeader h = (TaskHeader) rows.get(i);
                String text = h.getLocation() + "|" + h.getLocAdd() + "|" + h.getAddress() + "|" + h.getLocName();
                seen.append(text).append("; ");
                if (text.contains(place)) {
                    row = i;
                }
            }
        }
        assertTrue("stop " + place + " in " + seen, row > 0);
        tap(stops, row);
        s.started = shadowOf(s.main).getNextStartedActivity();
        if (s.started == null) {
            AppHost.await("tasks of the stop", () -> MainActivity.fragmentObj.getCurrFragment() instanceof TasksLocationFragment);
            List<?> tasks = s.stopTasks();
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i) instanceof Task && taskId.equals(((Task) tasks.get(i)).getTaskId())) {
                    tap(s.main.findViewById(R.id.rv_tasks), i);
                    break;
                }
            }
            s.started = shadowOf(s.main).getNextStartedActivity();
        }
        assertNotNull("no detail screen started", s.started);
        assertEquals(taskId, ((Task) s.started.getParcelableExtra("taskDetail")).getTaskId());
        s.detail = Robolectric.buildActivity(TaskDetailActivity.class, s.started).setup().get();
        AppHost.await("detail screen", () -> s.current() instanceof TaskDetailFragment);
        return s;
    }

    /** The tasks the stop's list shows. */
    public List<?> stopTasks() {
        return ((TasksLocationAdapter) ((RecyclerView) main.findViewById(R.id.rv_tasks)).getAdapter()).getTasksList();
    }

    public Fragment current() {
        return detail.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public void click(int id) {
        detail.findViewById(id).performClick();
    }

    /** Goes forward step by step, doing what each step asks, until the wanted step shows. */
    public void walkTo(Class<? extends Fragment> step) {
        for (int i = 0; i < 12 && !step.isInstance(current()); i++) {
            Fragment now = current();
            if (now instanceof TaskPictureFragment) {
                click(R.id.tv_bottom_skip);
            } else if (now instanceof SignatureTaskFragment) {
                sign();
                click(R.id.tv_bottom);
            } else if (now instanceof TaskConsignmentFragment) {
                click(R.id.rv_bottom);
                AppHost.settle(100);
                click(R.id.rv_bottom);
            } else {
                click(R.id.rv_bottom);
            }
            AppHost.await("step after " + now, () -> current() != now);
        }
        assertTrue(String.valueOf(current()), step.isInstance(current()));
    }

    /** Draws a stroke on the signature pad. */
    public void sign() {
        View pad = ((ViewGroup) detail.findViewById(R.id.fl_sig)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 90, 20, 0));
    }

    /** Taps the shutter view and plays the camera app: a photo where the screen asked for it. */
    public void takePhoto(View shutter) {
        takePhoto(detail, shutter);
    }

    /** As above on any screen; returns where the photo was written. */
    public static Uri takePhoto(Activity screen, View shutter) {
        shadowOf(screen.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shutter.performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        AppHost.settle(100);
        return out;
    }

    /** A finger tap on a list row. */
    public static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        View row = holder.itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.settle(200);
    }

    /** Hands the codes to the scanner the step started, as its camera would, and its answer to the step. */
    public void scan(String... codes) {
        Intent request = shadowOf(detail).getNextStartedActivity();
        assertEquals(QrcodeActivity.class.getName(), request.getComponent().getClassName());
        QrcodeActivity scanner = Robolectric.buildActivity(QrcodeActivity.class, request).setup().get();
        for (String code : codes) {
            scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        }
        if (!scanner.isFinishing()) {
            scanner.onBackPressed();
        }
        shadowOf(detail).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        AppHost.settle(200);
    }

    /** Runs the S3 transfers the app queued, as the device's TransferService would. */
    public static void runUploads() {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (TransferService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(TransferService.class, service).create().startCommand(0, 1);
            }
        }
    }

    public static JsonObject record(String collection, String id) {
        for (JsonObject o : AppHost.server().records(collection)) {
            if (id.equals(o.get("id").getAsString())) {
                return o;
            }
        }
        throw new AssertionError("no " + collection + " " + id);
    }
}
