/*
 * Shows a short notice, with no buttons to tap, that a task's location was set. It reuses the
 * popup_task_comp_list layout with the scan label, bottom bar and divider hidden, and the
 * location-set icon in place of the scan image. The dialog closes itself one second after it
 * appears. Any exception during setup is logged instead of thrown.
 */
package com.solrania.tusker.view.dialog;

import android.content.Context;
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
import com.solrania.tusker.util.Logger;

public class SetLocationDoneDialog {
    private String TAG = "SetLocationDoneDialog";
    private Context mContext;
    private Task task;

    public SetLocationDoneDialog(Context context, Task task) {
        this.mContext = context;
        this.task = task;
    }

    public void initDialog() {
        try {
            MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                    .customView(R.layout.popup_task_comp_list, false)
                    .build();
            if (dialog != null) {
                // Every lookup here assumes popup_task_comp_list inflated as the custom view.
                ImageView ivTaskDone = dialog.getCustomView().findViewById(R.id.iv_scan);
                TextView tvScanType = dialog.getCustomView().findViewById(R.id.tv_scan);
                RelativeLayout rvBottom = dialog.getCustomView().findViewById(R.id.rv_bottom);
                tvScanType.setVisibility(View.GONE);
                rvBottom.setVisibility(View.GONE);
                dialog.getCustomView().findViewById(R.id.view_devider).setVisibility(View.GONE);
                ivTaskDone.setImageDrawable(null);
                ivTaskDone.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_location_set));
                TextView tvTaskStatus = dialog.getCustomView().findViewById(R.id.tv_status);
                tvTaskStatus.setVisibility(View.VISIBLE);
                // Uses font index 0, matching the status line of the task-completion notice that
                // shares this layout.
                tvTaskStatus.setTypeface(FontUtil.getInstance().getFont(0));
                tvTaskStatus.setText(mContext.getString(R.string.location_set));
                dialog.show();
                // 1000 ms after showing, the posted task dismisses the dialog. The Handler uses
                // the calling thread's looper, so this must run on a thread that has one, such as
                // the main thread.
                new Handler().postDelayed(() -> dialog.dismiss(), 1000);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }
}
