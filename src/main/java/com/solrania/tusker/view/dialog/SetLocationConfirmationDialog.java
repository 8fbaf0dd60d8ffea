/*
 * Asks whether the user wants to set a location for a task, using the popup_general yes/no layout
 * with a location-set icon beside the message. The message depends on the task type: shipper
 * wording for type 2, receiver wording for type 4. Continue calls navigateToSetLocation and cancel
 * calls cancelDialog, and each tap then dismisses the dialog. Failures during build or setup are
 * caught and logged.
 */
package com.solrania.tusker.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrania.tusker.R;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;

public class SetLocationConfirmationDialog implements View.OnClickListener {
    private static final String TAG = "SetLocationConfirmationDialog";
    private Context mContext;
    SetLocationConfirmationDialogListener listener;
    private Task task;
    MaterialDialog dialog;

    public interface SetLocationConfirmationDialogListener {
        void navigateToSetLocation();
        void cancelDialog();
    }

    public SetLocationConfirmationDialog(SetLocationConfirmationDialogListener listener, Context mContext, Task task) {
        this.mContext = mContext;
        this.task = task;
        this.listener = listener;
    }

    public void initDialog() {
        // Exceptions are logged rather than thrown, so a failure here leaves no dialog on screen
        // and no listener call.
        try {
            dialog = new MaterialDialog.Builder(mContext)
                    .customView(R.layout.popup_general, false)
                    .build();
            View mView = dialog.getCustomView();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // Without a custom view nothing is shown, and the dialog field stays built but hidden.
            if (mView != null) {
                TextView tvContent = dialog.getCustomView().findViewById(R.id.tv_content);
                // The icon sits at the start edge, which is the left side in left-to-right
                // layouts, and is drawn at its own intrinsic size.
                tvContent.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.mipmap.ic_location_set), null, null, null);
                // The gap between icon and text is given in pixels, so it does not scale with
                // screen density.
                tvContent.setCompoundDrawablePadding(8);
                TextView tvYes = dialog.getCustomView().findViewById(R.id.tv_yes);
                TextView tvNo = dialog.getCustomView().findViewById(R.id.tv_no);

                tvContent.setTypeface(FontUtil.getInstance().getFont(0));
                tvYes.setTypeface(FontUtil.getInstance().getFont(0));
                tvNo.setTypeface(FontUtil.getInstance().getFont(0));

                tvYes.setText(mContext.getString(R.string.label_continue));
                tvNo.setText(mContext.getString(R.string.cancel));

                // type 2 is a pickup task, type 4 a delivery task
                if (task.getType() == 2) {
                    tvContent.setText(mContext.getString(R.string.set_loc_msg_shipper));
                } else if (task.getType() == 4) {
                    tvContent.setText(mContext.getString(R.string.set_loc_msg_receiver));
                }
                tvYes.setOnClickListener(this);
                tvNo.setOnClickListener(this);
                dialog.show();
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    @Override
    public void onClick(View v) {
        // Each tap informs the listener before the dialog is dismissed.
        switch (v.getId()) {
            case R.id.tv_no:
                listener.cancelDialog();
                dialog.dismiss();
                break;
            case R.id.tv_yes:
                listener.navigateToSetLocation();
                dialog.dismiss();
                break;
        }
    }
}
