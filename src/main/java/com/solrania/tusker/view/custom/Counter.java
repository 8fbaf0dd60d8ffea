/*
 * Counts down a fixed duration and shows the time left as "mm:ss" in a TextView on every tick.
 * When a CircleProgressBar is supplied, it also sets the bar's progress and color. The framework
 * calls onTick once per interval and onFinish once at the end. Whether the progress bar is null
 * decides between the text-only path and the bar path in both callbacks.
 */
package com.solrania.tusker.view.custom;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solrania.tusker.R;

import java.util.concurrent.TimeUnit;

public class Counter extends CountDownTimer {

    private CircleProgressBar circleProgressBar;
    private TextView textViewTime;
    private long millisInFuture;
    private long countDownInterval;

    /**
     * Leaves circleProgressBar null, so both callbacks only update the text.
     */
    public Counter(long millisInFuture, long countDownInterval, TextView textViewTime){
        super(millisInFuture, countDownInterval);
        this.textViewTime = textViewTime;
    }

    public Counter(long millisInFuture, long countDownInterval,
                   CircleProgressBar circleProgressBar, TextView textViewTime){
        super(millisInFuture, countDownInterval);
        this.circleProgressBar = circleProgressBar;
        this.textViewTime = textViewTime;
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }


    @Override
    public void onTick(long millisUntilFinished) {
        // Whole minutes, then the seconds left over after those minutes. For 125000 ms, toMinutes
        // gives 2 and toSeconds gives 125 - 120 = 5, so the text is "02:05".
        String text  = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
        if (circleProgressBar !=null) {
            // Progress is whole minutes remaining, so 125000 ms sets 2. At 30 minutes or fewer the
            // bar switches to the ic_highlight_87 color.
            int progress = (int) TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
            circleProgressBar.setProgress(progress);
            if (progress <= 30){
                circleProgressBar.setColor(ContextCompat.getColor(circleProgressBar.getContext(),
                        R.color.ic_highlight_87));
            } else {
                circleProgressBar.setColor(ContextCompat.getColor(circleProgressBar.getContext(),
                        R.color.ic_highlight));
            }
            textViewTime.setText(text);
        } else {
            textViewTime.setText(text);
        }
    }

    @Override
    public void onFinish() {
        // With a progress bar, the end state empties the bar, turns it red and shows a message
        // instead of "00:00".
        if (circleProgressBar !=null) {
            circleProgressBar.setProgress(0);
            circleProgressBar.setColor(Color.RED);
            textViewTime.setText("Auction time over");
        } else {
            textViewTime.setText("00:00");
        }
    }
}
