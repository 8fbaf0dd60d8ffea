/*
 * Shows the popup_route_confirmation layout briefly and closes it on its own. After initDialog
 * shows the dialog, a task posted for 500 ms later calls onAutoClose on the listener and then
 * dismisses the dialog.
 */
package com.solrania.tusker.view.dialog;

import android.content.Context;
import android.os.Handler;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrania.tusker.R;

public class RouteConfirmationDialog {

    public interface OnPopupAutoClose {
        void onAutoClose();
    }

    private Context mContext;
    private String message;
    private OnPopupAutoClose closeListener;

    public RouteConfirmationDialog(Context mContext, String message, OnPopupAutoClose closeListener) {
        this.mContext = mContext;
        this.message = message;
        this.closeListener = closeListener;
    }

    public void initDialog() {
        final MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .customView(R.layout.popup_route_confirmation, false)
                .build();
        if (dialog != null) {
            dialog.show();
            // new Handler() binds to the looper of the calling thread, so initDialog must be
            // called from a thread that has a looper, normally the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeListener.onAutoClose();
                    dialog.dismiss();
                }
            }, 500);
        }

    }
}
