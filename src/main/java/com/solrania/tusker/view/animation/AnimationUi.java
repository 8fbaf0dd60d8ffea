package com.solrania.tusker.view.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Attention effects for views.
 */
public class AnimationUi {

    /**
     * Makes the view (a border or line) blink: fades out and back in every half second until the
     * view's animation is cleared.
     */
    public void startBrdrFlashAnimation(View view) {
        Animation flash = new AlphaAnimation(1f, 0f);
        flash.setDuration(500);
        flash.setRepeatMode(Animation.REVERSE);
        flash.setRepeatCount(Animation.INFINITE);
        view.startAnimation(flash);
    }
}
