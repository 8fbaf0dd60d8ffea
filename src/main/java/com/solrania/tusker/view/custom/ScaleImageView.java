/*
 * ImageView that measures itself from its drawable. With no drawable it measures 0 x 0. Images
 * wider than 800 and taller than 400 intrinsic pixels are scaled to fit the measure spec with
 * their aspect ratio kept. Smaller images take their intrinsic size whatever the spec says. Any
 * exception falls back to the default ImageView measuring.
 */
package com.solrania.tusker.view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Drawable d = getDrawable();
            if (d == null) {
                setMeasuredDimension(0, 0);
            } else if (d.getIntrinsicWidth() > 800 && d.getIntrinsicHeight() > 400) {
                // large images are scaled to fit the measured bounds keeping their aspect ratio
                float imageSideRatio = (float) d.getIntrinsicWidth() / d.getIntrinsicHeight();
                float viewSideRatio = (float) MeasureSpec.getSize(widthMeasureSpec) / MeasureSpec.getSize(heightMeasureSpec);
                // Fits the width when height is unconstrained or the image is relatively wider.
                // For example, a 1600x800 image (ratio 2.0) in a 1000x1000 spec (ratio 1.0)
                // becomes 1000x500. In a 1000x400 spec (ratio 2.5) it fits the height instead,
                // giving 800x400.
                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || imageSideRatio >= viewSideRatio) {
                    int width = MeasureSpec.getSize(widthMeasureSpec);
                    int height = (int) (width / imageSideRatio);
                    setMeasuredDimension(width, height);
                } else {
                    int height = MeasureSpec.getSize(heightMeasureSpec);
                    int width = (int) (height * imageSideRatio);
                    setMeasuredDimension(width, height);
                }
            } else {
                // Drawables without an intrinsic size report -1, which is clamped to 0.
                int width = Math.max(0, d.getIntrinsicWidth());
                int height = Math.max(0, d.getIntrinsicHeight());
                setMeasuredDimension(width, height);
            }

        } catch (Exception e) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
