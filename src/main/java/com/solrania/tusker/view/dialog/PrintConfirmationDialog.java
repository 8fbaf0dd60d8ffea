/*
 * Asks the user to confirm a print job through the popup_general yes/no layout, and reports a yes
 * tap as either a tracker print or a manifest print. initDialog records which PrintType the prompt
 * is for, and onClick reads that stored type when yes is tapped. The two-argument initDialog takes
 * the yes and no labels from string resources and delegates to the four-argument form. A no tap
 * only dismisses the dialog and does not notify the listener.
 */
package com.solrania.tusker.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrania.tusker.R;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;

public class PrintConfirmationDialog implements View.OnClickListener {
    private static final String TAG = "SetManifestPrinterConfirmationDialog";
    private Context mContext;
    private SetManifestPrinterDialogListener listener;
    /**
     * Set by each initDialog call. On a yes tap, any value other than PRINT_TRACKER, null
     * included, leads to startManifestPrint.
     */
    private PrintType printType;
    private MaterialDialog dialog;

    public PrintConfirmationDialog(SetManifestPrinterDialogListener listener, Context mContext) {
        this.mContext = mContext;
        this.listener = listener;
    }

    public void initDialog(String yesContent, String noContent, String content, PrintType type) {
        printType = type;
        // Any exception while building or filling the dialog is logged and swallowed, so the
        // caller gets no dialog and no callback.
        try {
            dialog = new MaterialDialog.Builder(mContext)
                    .customView(R.layout.popup_general, false)
                    .build();
            View mView = dialog.getCustomView();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // With no custom view nothing is shown, though printType has already been stored from
            // this call.
            if (mView != null) {
                TextView tvContent = dialog.getCustomView().findViewById(R.id.tv_content);
                TextView tvYes = dialog.getCustomView().findViewById(R.id.tv_yes);
                TextView tvNo = dialog.getCustomView().findViewById(R.id.tv_no);

                tvContent.setTypeface(FontUtil.getInstance().getFont(0));
                tvYes.setTypeface(FontUtil.getInstance().getFont(0));
                tvNo.setTypeface(FontUtil.getInstance().getFont(0));

                tvYes.setText(yesContent);
                tvNo.setText(noContent);
                tvContent.setText(content);
                tvYes.setOnClickListener(this);
                tvNo.setOnClickListener(this);
                dialog.show();
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Example: initDialog(text, PrintType.PRINT_MANIFEST_AND_INVOICE) shows the resource yes/no
     * labels, and a yes tap then calls startManifestPrint.
     */
    public void initDialog(String content, PrintType type) {
        initDialog(
                mContext.getString(R.string.yes),
                mContext.getString(R.string.no),
                content,
                type
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_no:
                dialog.dismiss();
                break;
            case R.id.tv_yes:
                // Only PRINT_TRACKER is tested, so any future PrintType value would also fall
                // through to the manifest print.
                if (printType == PrintType.PRINT_TRACKER) {
                    listener.startTrackerPrint();
                } else {
                    listener.startManifestPrint();
                }
                dialog.dismiss();
                break;
        }
    }

    public interface SetManifestPrinterDialogListener {
        void startTrackerPrint();

        void startManifestPrint();
    }

    public enum PrintType {
        PRINT_TRACKER,
        PRINT_MANIFEST_AND_INVOICE
    }
}
