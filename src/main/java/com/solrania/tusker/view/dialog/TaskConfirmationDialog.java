/*
 * Shows a brief completion notice for a task and then closes the activity that hosts it. It reuses
 * popup_task_comp_list with the scan parts hidden and the complete icon shown. The status uses
 * pickup wording for type 2 and delivery wording for any other type. Half a second after showing,
 * it sets result code 3 on the activity with the task id and a finished flag, finishes the
 * activity and dismisses the dialog.
 */
package com.solrania.tusker.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrania.tusker.R;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.util.FontUtil;

public class TaskConfirmationDialog {
    private Context mContext;
    private Task task;

    /**
     * The context must be an Activity, because the delayed task casts it to one to set a result
     * and finish.
     */
    public TaskConfirmationDialog(Context context, Task task) {
        this.mContext = context;
        this.task = task;
    }

    public void initDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .customView(R.layout.popup_task_comp_list, false)
                .build();
        if (dialog != null) {
            ImageView taskDone = dialog.getCustomView().findViewById(R.id.iv_scan);
            TextView tvScanType = dialog.getCustomView().findViewById(R.id.tv_scan);
            RelativeLayout rvBottom = dialog.getCustomView().findViewById(R.id.rv_bottom);
            tvScanType.setVisibility(View.GONE);
            rvBottom.setVisibility(View.GONE);
            dialog.getCustomView().findViewById(R.id.view_devider).setVisibility(View.GONE);
            // The image is cleared first so the complete icon fully replaces whatever the layout
            // shows there.
            taskDone.setImageDrawable(null);
            taskDone.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_complete));
            TextView tvTaskStatus = dialog.getCustomView().findViewById(R.id.tv_status);
            tvTaskStatus.setVisibility(View.VISIBLE);
            tvTaskStatus.setTypeface(FontUtil.getInstance().getFont(0));
            // type 2 is a pickup task
            if (task.getType() == 2) {
                tvTaskStatus.setText(mContext.getString(R.string.pickup_comp));
            } else {
                tvTaskStatus.setText(mContext.getString(R.string.delivery_comp));
            }
            dialog.show();
            // The Handler binds to the calling thread's looper, so initDialog belongs on the main
            // thread.
            new Handler().postDelayed(() -> {
                Intent intent = new Intent();
                // The activity that started this one receives result code 3 with the extras
                // taskFinish=true and taskId taken from the task.
                intent.putExtra("taskFinish", true);
                intent.putExtra("taskId", task.getTaskId());
                ((Activity) mContext).setResult(3, intent);
                ((Activity) mContext).finish();
                dialog.dismiss();
            }, 500);
        }
    }
}
