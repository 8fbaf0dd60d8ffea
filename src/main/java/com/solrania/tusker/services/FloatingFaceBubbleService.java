package com.solrania.tusker.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solrania.tusker.R;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.view.activity.MainActivity;

/**
 * "Chat head" shown over other apps while the user navigates in a maps app: the app icon floats
 * at the screen edge, can be dragged, and a tap brings the app back and removes the bubble.
 * Needs the draw-over-other-apps permission, which the callers check first.
 */
public class FloatingFaceBubbleService extends Service {

    private static final String TAG = "FloatingFaceBubble";
    private final IBinder binder = new LocalBinder();
    private WindowManager windowManager;
    private ImageView bubble;

    public class LocalBinder extends Binder {
        public FloatingFaceBubbleService getServerInstance() {
            return FloatingFaceBubbleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (bubble == null) {
            showBubble();
        }
        return START_NOT_STICKY;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showBubble() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 0;
        params.y = size * 2;

        bubble = new ImageView(this);
        bubble.setImageResource(R.mipmap.icon);
        final int slop = ViewConfiguration.get(this).getScaledTouchSlop();
        bubble.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setTag(new float[]{params.x, params.y, event.getRawX(), event.getRawY()});
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    float[] start = (float[]) v.getTag();
                    params.x = (int) (start[0] + event.getRawX() - start[2]);
                    params.y = (int) (start[1] + event.getRawY() - start[3]);
                    windowManager.updateViewLayout(bubble, params);
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    float[] start = (float[]) v.getTag();
                    if (Math.abs(event.getRawX() - start[2]) < slop && Math.abs(event.getRawY() - start[3]) < slop) {
                        returnToApp();
                    }
                    return true;
                }
                default:
                    return false;
            }
        });
        try {
            windowManager.addView(bubble, params);
        } catch (RuntimeException e) {
            // overlay permission withdrawn
            Logger.getInstance().error(TAG, e);
            bubble = null;
            stopSelf();
        }
    }

    private void returnToApp() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (bubble != null && windowManager != null) {
            windowManager.removeView(bubble);
            bubble = null;
        }
        super.onDestroy();
    }
}
