/*
 * Shows a wrong-place warning that cannot be cancelled, for a task about to be completed, using
 * the same popup_location layout as the plain location warning. Pickup tasks (type 2) get a
 * wrong-order look: the task's reference number sits over a flashing underline, and the cross
 * image and blank spacer are hidden. Other types show the wrong-location icon and the spacer. The
 * caller passes a listener, context, location, task and an orderSequence flag, then calls
 * initDialog. Cancel reports cancelDialog, continue hands orderSequence back through
 * startTaskCompletionProcess, and either tap then dismisses the dialog.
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

public class GeoLocationWarningForActionableTaskDialog implements View.OnClickListener {
    private Context mContext;
    /**
     * Not used to build the view; it is only passed back to the listener when continue is tapped.
     */
    private boolean orderSequence;
    private GeoLocationWarningForActionableTaskListener listener;
    private Task task;
    MaterialDialog dialog;
    private String location;

    public interface GeoLocationWarningForActionableTaskListener {
        void cancelDialog();

        void startTaskCompletionProcess(boolean orderSequence);
    }

    public GeoLocationWarningForActionableTaskDialog(GeoLocationWarningForActionableTaskListener listener, Context context,
            String location, Task task, boolean orderSequence) {
        this.mContext = context;
        this.task = task;
        this.location = location;
        this.listener = listener;
        this.orderSequence = orderSequence;
    }

    public void initDialog() {
        dialog = new MaterialDialog.Builder(mContext)
                .customView(R.layout.popup_location, false)
                .build();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Every view looked up here must exist in popup_location, including the blank spacer,
        // which the plain location warning does not use.
        ImageView ivCrossBg = dialog.getCustomView().findViewById(R.id.iv_wrong_loc);
        TextView tvTitle = dialog.getCustomView().findViewById(R.id.tv_title);
        TextView tvName = dialog.getCustomView().findViewById(R.id.tv_loc_name);
        TextView tvAddress = dialog.getCustomView().findViewById(R.id.tv_add);
        TextView tvLabel = dialog.getCustomView().findViewById(R.id.tv_loc_lbl);
        FrameLayout flIV = dialog.getCustomView().findViewById(R.id.fl_wrong_loc);
        TextView tvCancel = dialog.getCustomView().findViewById(R.id.tv_back);
        TextView tvContinue = dialog.getCustomView().findViewById(R.id.tv_done);
        View blankSpaceView = dialog.getCustomView().findViewById(R.id.view_blank_space);

        tvTitle.setTypeface(FontUtil.getInstance().getFont(0));
        tvName.setTypeface(FontUtil.getInstance().getFont(0));
        tvAddress.setTypeface(FontUtil.getInstance().getFont(1));
        tvLabel.setTypeface(FontUtil.getInstance().getFont(0));
        tvCancel.setTypeface(FontUtil.getInstance().getFont(0));
        tvContinue.setTypeface(FontUtil.getInstance().getFont(0));

        // The title and continue label set in this block are provisional. The type check below
        // sets the title again for every type, and sets the continue label again for pickups.
        tvTitle.setText(mContext.getString(R.string.wrong_loc) + "!");
        tvName.setText((CommonUtil.getInstance().toFirstLtrUprCase(task.getName())));
        tvAddress.setText(CommonUtil.getInstance().toFirstLetterUprCaseAdd(task.getAddressLine1()));
        tvCancel.setText(tvCancel.getText().toString().toUpperCase());
        // type 2 is a pickup task
        if (task.getType() == 2) {
            tvContinue.setText(mContext.getString(R.string.label_task_pickup).toUpperCase());
        } else {
            tvContinue.setText(tvContinue.getText().toString().toUpperCase());
        }

        // In this branch a pickup ends with the wrong-order string plus "!" as its title. Its
        // continue label is the pickup string as written in the resources, because it is set again
        // below without upper-casing.
        if (task.getType() == 2) {
            flIV.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_wrong_order));
            blankSpaceView.setVisibility(View.GONE);
            tvTitle.setText(mContext.getString(R.string.wrong_order) + "!");
            tvLabel.setText(mContext.getString(R.string.corr_order));
            ivCrossBg.setVisibility(View.GONE);
            // The order frame, reference text and underline are made visible only here, so other
            // types keep whatever visibility the layout gives them.
            FrameLayout flOrderParam = dialog.getCustomView().findViewById(R.id.fl_order);
            flOrderParam.setVisibility(View.VISIBLE);
            TextView txtRefNo = dialog.getCustomView().findViewById(R.id.txt_order);
            View viewBtmLine = dialog.getCustomView().findViewById(R.id.view);
            txtRefNo.setTypeface(FontUtil.getInstance().getFont(0));
            txtRefNo.setText(task.getRefNo());
            tvContinue.setText(mContext.getResources().getString(R.string.label_task_pickup));
            txtRefNo.setVisibility(View.VISIBLE);
            viewBtmLine.setVisibility(View.VISIBLE);
            AnimationUi animationUi = new AnimationUi();
            // The underline flashes in place of the cross image, which this branch hides.
            animationUi.startBrdrFlashAnimation(viewBtmLine);
        } else {
            // Other types end with the wrong-location title, without the "!" added above.
            tvTitle.setText(mContext.getString(R.string.wrong_loc));
            blankSpaceView.setVisibility(View.VISIBLE);
            flIV.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_wrong_location));
        }
        tvCancel.setOnClickListener(this);
        tvContinue.setOnClickListener(this);
        // Runs for every type, including pickups, whose cross image was hidden above.
        AnimationUi animationUi = new AnimationUi();
        animationUi.startBrdrFlashAnimation(ivCrossBg);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // As in the plain warning, the listener is told first and the dialog is dismissed after.
        switch (v.getId()) {
            case R.id.tv_back:
                listener.cancelDialog();
                dialog.dismiss();
                break;
            case R.id.tv_done:
                listener.startTaskCompletionProcess(orderSequence);
                dialog.dismiss();
        }
    }
}
