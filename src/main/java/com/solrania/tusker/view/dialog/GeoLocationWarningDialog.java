/*
 * Shows a warning that cannot be cancelled, telling the user that the current position does not
 * match a task's place. It is built from the popup_location layout and shows the task's name and
 * first address line. The caller constructs it with a listener, context, location string and task,
 * then calls initDialog to build and show it. The dialog is the click listener for its own two
 * buttons. Back reports cancelDialog, done passes the stored location to completeTask, and either
 * tap then dismisses the dialog.
 */
package com.solrania.tusker.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrania.tusker.R;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.view.animation.AnimationUi;

public class GeoLocationWarningDialog implements View.OnClickListener {
    private Context mContext;
    private GeoLocationWarningListener listener;
    private Task task;
    private MaterialDialog dialog;
    /**
     * Kept only to be handed back unchanged to the listener's completeTask when the done button is
     * tapped.
     */
    private String location;

    public interface GeoLocationWarningListener {
        void cancelDialog();
        void completeTask(String location);
    }

    public GeoLocationWarningDialog(GeoLocationWarningListener listener, Context context, String location, Task task) {
        this.mContext = context;
        this.task = task;
        this.location = location;
        this.listener = listener;
    }

    /**
     * Must run before any click can arrive, because onClick dismisses the dialog field that is
     * assigned here.
     */
    public void initDialog() {
        dialog = new MaterialDialog.Builder(mContext)
                .customView(R.layout.popup_location, false)
                .build();
        // Turning off both back-press and outside-touch cancelling leaves the two buttons as the
        // only way out, so every exit goes through the listener.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // If the layout yields no custom view, nothing is set up or shown, and the listener is
        // never called.
        if (dialog.getCustomView() != null) {
            ImageView ivCrossBg = dialog.getCustomView().findViewById(R.id.iv_wrong_loc);
            TextView tvTitle = dialog.getCustomView().findViewById(R.id.tv_title);
            TextView tvName = dialog.getCustomView().findViewById(R.id.tv_loc_name);
            TextView tvAddress = dialog.getCustomView().findViewById(R.id.tv_add);
            TextView tvLabel = dialog.getCustomView().findViewById(R.id.tv_loc_lbl);
            FrameLayout flIV = dialog.getCustomView().findViewById(R.id.fl_wrong_loc);
            TextView tvCancel = dialog.getCustomView().findViewById(R.id.tv_back);
            TextView tvContinue = dialog.getCustomView().findViewById(R.id.tv_done);

            // Font index 0 is used for every label except the address, which takes index 1.
            tvTitle.setTypeface(FontUtil.getInstance().getFont(0));
            tvName.setTypeface(FontUtil.getInstance().getFont(0));
            tvAddress.setTypeface(FontUtil.getInstance().getFont(1));
            tvLabel.setTypeface(FontUtil.getInstance().getFont(0));
            tvCancel.setTypeface(FontUtil.getInstance().getFont(0));
            tvContinue.setTypeface(FontUtil.getInstance().getFont(0));

            flIV.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_wrong_location));
            tvTitle.setText(mContext.getString(R.string.wrong_loc) + "!");
            tvName.setText((CommonUtil.getInstance().toFirstLtrUprCase(task.getName())));
            tvAddress.setText(CommonUtil.getInstance().toFirstLetterUprCaseAdd(task.getAddressLine1()));
            // Upper-cases whatever text the layout gives the back button, so its shown case comes
            // from here rather than from the resource.
            tvCancel.setText(tvCancel.getText().toString().toUpperCase());
            // type 2 is a pickup task
            if(task.getType() == 2){
                tvContinue.setText(mContext.getString(R.string.label_task_pickup).toUpperCase());
                tvLabel.setText(mContext.getString(R.string.corr_order));
            }else{
                tvContinue.setText(tvContinue.getText().toString().toUpperCase());
                tvLabel.setText(mContext.getString(R.string.corr_location));
            }
            tvCancel.setOnClickListener(this);
            tvContinue.setOnClickListener(this);
            AnimationUi animationUi = new AnimationUi();
            // The flashing border runs on the cross image that sits over the wrong-location icon
            // set on the frame above.
            animationUi.startBrdrFlashAnimation(ivCrossBg);
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Each button notifies the listener before dismissing, so the listener acts while the
        // dialog is still on screen.
        switch (v.getId()) {
            case R.id.tv_back:
                listener.cancelDialog();
                dialog.dismiss();
                break;
            case R.id.tv_done:
                listener.completeTask(location);
                dialog.dismiss();
        }
    }
}
