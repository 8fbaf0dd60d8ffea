package com.solrania.tusker.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's Ubuntu typefaces, loaded once from assets. Index 0 regular, 1 light, 2 medium, 3 bold.
 */
public class FontUtil {
    private static final String[] FONT_FILES = {"fonts/ubuntu/Ubuntu-R.ttf", "fonts/ubuntu/Ubuntu-L.ttf",
            "fonts/ubuntu/Ubuntu-M.ttf", "fonts/ubuntu/Ubuntu-B.ttf"};
    private static FontUtil instance;
    private Typeface[] fonts;

    public static synchronized FontUtil getInstance() {
        if (instance == null) {
            instance = new FontUtil();
        }
        return instance;
    }

    public void setFont(Context context) {
        if (fonts != null) {
            return;
        }
        Typeface[] loaded = new Typeface[FONT_FILES.length];
        for (int i = 0; i < FONT_FILES.length; i++) {
            loaded[i] = Typeface.createFromAsset(context.getAssets(), FONT_FILES[i]);
        }
        fonts = loaded;
    }

    /**
     * Null (the default typeface) until setFont has run.
     */
    public Typeface getFont(int index) {
        return fonts == null ? null : fonts[index];
    }
}
