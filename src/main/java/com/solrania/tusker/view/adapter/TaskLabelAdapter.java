/*
 * Renders a single shipping-label image for one task. It does this by drawing the task's reference
 * number and total package count in red onto a copy of a bundled label bitmap. The package total
 * is worked out once in the constructor, and each bind redraws the whole bitmap. With a null task,
 * the label shows an empty reference and a count of 0.
 */
package com.solrania.tusker.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.solrania.tusker.R;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.view.custom.ScaleImageView;

public class TaskLabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "TaskLabelAdapter";

    private Task task;
    private Context context;
    /**
     * Sum of small and large items, fixed when the adapter is built; later changes to the task are
     * not reflected.
     */
    private int totPkg;

    public TaskLabelAdapter(Task task, Context context) {
        if (task != null) {
            this.task = task;
        }
        this.context = context;
        int itemSmall = 0, itemsLarge = 0;

        if (task != null) {
            itemSmall = task.getItemSmall() != 0 ? task.getItemSmall() : 0;
            itemsLarge = task.getItemsLarge() != 0 ? task.getItemsLarge() : 0;
        }
        totPkg = itemSmall + itemsLarge;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        RecyclerView.ViewHolder viewHolder = null;
        try {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_task_label, viewGroup, false);
            viewHolder = new VHItem(v);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        VHItem vhItem = (VHItem) viewHolder;

        // Decoded on every bind; the result is copied onto a new bitmap of the same size and
        // config so the canvas has a mutable target to draw on.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.label);
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap dest = Bitmap.createBitmap(width, height, bitmapConfig);
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(250);
        // Positions use integer division in bitmap pixels: for width 1000, x is 500 - 200 = 300,
        // and the baseline is a third of the height.
        canvas.drawText(task != null ? task.getRefNo() : "", width / 2 - width / 5, height / 3, paint);
        // The count is drawn twice on one baseline 190 px above the bottom, once at x = 80 and
        // once aligned with the reference number.
        canvas.drawText(String.valueOf(totPkg), 80, height - 190, paint);
        canvas.drawText(String.valueOf(totPkg), width / 2 - width / 5, height - 190, paint);
        // Fixed 900 px height with FIT_XY stretches the label to the full width regardless of its
        // own aspect ratio.
        vhItem.labelImg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 900));
        vhItem.labelImg.setScaleType(ImageView.ScaleType.FIT_XY);
        vhItem.labelImg.setImageBitmap(dest);
    }

    @Override
    public int getItemCount() {
        // Always one label row, whatever the task holds.
        return 1;
    }

    class VHItem extends RecyclerView.ViewHolder {

        ScaleImageView labelImg;

        public VHItem(View view) {
            super(view);
            try {

                labelImg = view.findViewById(R.id.labelImg);

            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
        }
    }

}
