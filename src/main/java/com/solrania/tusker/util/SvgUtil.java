package com.solrania.tusker.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

/**
 * Shows an SVG raw resource in an ImageView, drawn in a software layer as Picture content needs.
 */
public class SvgUtil {
    private final Context context;

    public SvgUtil(Context context) {
        this.context = context;
    }

    /**
     * A non-null alpha is applied to the view (e.g. 0.38f for a subdued icon).
     */
    public void setIcon(int rawRes, ImageView imageView, Float alpha) {
        SVG svg = SVGParser.getSVGFromResource(context.getResources(), rawRes);
        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        imageView.setImageDrawable(svg.createPictureDrawable());
        if (alpha != null) {
            imageView.setAlpha(alpha);
        }
    }
}
