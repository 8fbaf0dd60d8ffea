/*
 * Tells the user that a task is locked, using the popup_task_locked layout with a single button
 * that reports cancelDialog and closes the dialog. The dialog cannot be dismissed by the back key
 * or an outside tap, so that button is the only exit. For pickup tasks (type 2) the message starts
 * with the task name in deep sky blue, followed by the pickup lock text. Other types show the drop
 * lock text.
 */
package com.solrania.tusker.view.dialog;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrania.tusker.R;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.util.FontUtil;

public class TaskLockedDialog {
    private Context mContext;
    private Task task;
    TaskLockedDialogListener listener;

    public interface TaskLockedDialogListener {
        void cancelDialog();
    }

    public TaskLockedDialog(TaskLockedDialogListener listener, Context mContext, Task task) {
        this.mContext = mContext;
        this.task = task;
        this.listener = listener;
    }

    public void initDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .customView(R.layout.popup_task_locked, false)
                .build();
        View mView = dialog.getCustomView();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // If the layout yields no custom view, the dialog is never shown and the listener is never
        // called.
        if (mView != null) {
            TextView tvContent = dialog.getCustomView().findViewById(R.id.tv_content);
            // type 2 is a pickup task
            if (task.getType() == 2) {
                // The span covers the whole name, from index 0 up to its length; for example, a
                // 5-character name is coloured in characters 0 to 4. SPAN_EXCLUSIVE_EXCLUSIVE
                // keeps text appended later from taking the colour.
                Spannable upperName = new SpannableString(task.getName());
                upperName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.deep_sky_blue)), 0, task.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // append adds after any text the layout already holds in tvContent, whereas the
                // other branch replaces that text with setText.
                tvContent.append(upperName);
                tvContent.append(" ");
                tvContent.append(mContext.getString(R.string.pickup_task_locked_msg));
            } else {
                tvContent.setText(mContext.getString(R.string.drop_task_locked_msg));
            }
            TextView tvYes = dialog.getCustomView().findViewById(R.id.tv_yes);
            tvContent.setTypeface(FontUtil.getInstance().getFont(0));
            tvYes.setTypeface(FontUtil.getInstance().getFont(0));
            tvYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.cancelDialog();
                    // The dialog is a local that the anonymous listener captures, so no field is
                    // needed to dismiss it.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
