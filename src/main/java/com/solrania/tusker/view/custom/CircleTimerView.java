package com.solrania.tusker.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.solrania.tusker.R;

/**
 * Countdown dial: a marker runs round the circle as the remaining time (seconds) falls from the
 * duration to 0, one step a second while started.
 */
public class CircleTimerView extends View {

    /**
     * Timer events for a host; the view itself keeps no listener.
     */
    public interface CircleTimerListener {
        void onTimerTimingValueChanged(int currentValue);

        void onTimerSetValueChanged(int size);

        void onTimerSetValueChange(int currentValue);

        void onTimerStart(int currentValue);

        void onTimerPause(int currentValue);

        void onTimerStop();
    }

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int runColor;
    private int duration;
    private int currentTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (currentTime > 0) {
                currentTime--;
                invalidate();
            }
            if (currentTime > 0) {
                postDelayed(this, 1000);
            } else {
                running = false;
            }
        }
    };

    public CircleTimerView(Context context) {
        this(context, null);
    }

    public CircleTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        runColor = ContextCompat.getColor(context, R.color.ic_highlight_87);
    }

    public void setDuration(int seconds) {
        duration = Math.max(0, seconds);
        invalidate();
    }

    public void setCurrentTime(int seconds) {
        currentTime = Math.max(0, seconds);
        invalidate();
    }

    public void startTimer() {
        if (!running && currentTime > 0) {
            running = true;
            postDelayed(tick, 1000);
        }
    }

    public void pauseTimer() {
        running = false;
        removeCallbacks(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        pauseTimer();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dot = 6 * getResources().getDisplayMetrics().density;
        float radius = Math.min(getWidth(), getHeight()) / 2f - dot;
        if (radius <= 0) {
            return;
        }
        float fraction = duration > 0 ? Math.min(1f, (float) currentTime / duration) : 0f;
        double angle = Math.toRadians(360 * fraction - 90);
        float cx = getWidth() / 2f + (float) (radius * Math.cos(angle));
        float cy = getHeight() / 2f + (float) (radius * Math.sin(angle));
        dotPaint.setColor(currentTime > 0 ? runColor : Color.RED);
        canvas.drawCircle(cx, cy, dot, dotPaint);
    }
}
