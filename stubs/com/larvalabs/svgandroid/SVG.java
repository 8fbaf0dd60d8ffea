/*
 * Stand-in for svg-android (com.larvalabs.svgandroid, not served by the registry here): a parsed SVG held
 * as a Picture. SVGParser reads the plain SVGs the app ships.
 */
package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

public class SVG {
    private final Picture picture;

    SVG(Picture picture) {
        this.picture = picture;
    }

    public PictureDrawable createPictureDrawable() {
        return new PictureDrawable(picture);
    }
}
