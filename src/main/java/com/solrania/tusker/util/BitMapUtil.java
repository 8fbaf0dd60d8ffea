/*
 * Decodes a drawable resource into an editable ARGB_8888 copy and draws bold red text centred on
 * it, scaling the font from dp to pixels with the screen density. It also decodes an image file at
 * one eighth of its size and writes the result back over the same path as a PNG, returning the
 * smaller bitmap.
 */
package com.solrania.tusker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

public class BitMapUtil {

    public static Bitmap writeTextOnDrawable(Context context, int drawableResId, String text) {
        // The copy is made with the mutable flag set because a Canvas can only draw into a mutable
        // bitmap.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), drawableResId).copy(Bitmap.Config.ARGB_8888, true);

        Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        paint.setTypeface(tf);
        paint.setTextAlign(Align.CENTER);
        paint.setTextSize(convertToPixels(context, 18));

        Rect textRect = new Rect();
        // The bounds are measured once, at the 18 dp size, and only decide whether to fall back to
        // 7 dp.
        paint.getTextBounds(text, 0, text.length(), textRect);

        Canvas canvas = new Canvas(bm);

        if (textRect.width() >= (canvas.getWidth() - 4))
            paint.setTextSize(convertToPixels(context, 7));
        // With CENTER alignment x marks the middle of the text, here moved 2 px left of the canvas
        // centre.
        int xPos = (canvas.getWidth() / 2) - 2;
        // Ascent is negative and descent positive, so subtracting their mean centres the glyphs:
        // height 100, ascent -14, descent 4 gives 50 + 5 = 55.
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
        canvas.drawText(text, xPos, yPos, paint);

        return bm;
    }

    private static int convertToPixels(Context context, int nDP)
    {
        final float conversionScale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 18 dp at density 1.5 is 27.5,
        // which gives 28.
        return (int) ((nDP * conversionScale) + 0.5f);
    }

    public static Bitmap saveImgToDevice(Uri imageFileUri) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 8 decodes one eighth of the width and height, so 1/64 of the pixels.
        options.inSampleSize = 8;
        Bitmap bm = BitmapFactory.decodeFile(imageFileUri.getPath(), options);
        String shotPath = imageFileUri.getPath();
        // The output path is the input path, so the file is replaced by the downsampled PNG.
        File imageFile = new File(shotPath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception closeEx) {
                    closeEx.printStackTrace();
                }
            }
        }
        return bm;
    }
}
