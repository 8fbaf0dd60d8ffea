/*
 * Decodes an image file at a Uri's path on a background thread and sets it on an ImageView. The
 * view is held weakly, so it can be collected if it is discarded before the task finishes.
 */
package com.solrania.tusker.wshandler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageDownloaderTask extends AsyncTask<Uri, Void, Bitmap> {
    private final WeakReference<ImageView> imageViewReference;

    public ImageDownloaderTask(ImageView imageView) {
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected Bitmap doInBackground(Uri... params) {
        // Only the first Uri is used; executing with none throws ArrayIndexOutOfBoundsException.
        return downloadBitmap(params[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A cancelled task or a failed decode leaves the view's current image unchanged.
        if (isCancelled()) {
            bitmap = null;
        }
        if (imageViewReference != null) {
            ImageView imageView = imageViewReference.get();
            if (imageView != null && bitmap != null) {
                    imageView.setImageBitmap(bitmap);
            }
        }
    }

    private Bitmap downloadBitmap(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the Uri's path is read as a local file; decodeFile returns null when it cannot open
        // or decode it.
        return BitmapFactory.decodeFile(uri.getPath(), options);
    }

}
