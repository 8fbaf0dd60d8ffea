/*
 * Wraps a MaterialDialog that shows one progress message and cannot be cancelled. initialize must
 * run before show, onUpdate or dismiss, because it sets the lateinit fields they use.
 */
package com.solrania.tusker.view.dialog

import android.view.View
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.solrania.tusker.R
import com.solrania.tusker.util.FontUtil

class LoadingDialog {
    lateinit var dialog: MaterialDialog
    lateinit var popupView: View

    fun initialize(view: View, text: String) {
        dialog = MaterialDialog.Builder(view.context)
            .customView(R.layout.progress, false)
            .build()
        popupView = dialog.customView!!

        val msgMyTrip = popupView.findViewById<TextView>(R.id.loading_msg)
        msgMyTrip.typeface = FontUtil.getInstance().getFont(0)
        // Back presses and taps outside the dialog do not close it, so only dismiss ends it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        popupView.findViewById<TextView>(R.id.loading_msg)
            .text = text
    }

    fun show() {
        dialog.show()
    }

    /**
     * Rewrites the same loading_msg view that initialize filled, so it can change the message
     * while the dialog is showing.
     */
    fun onUpdate(text: String) {
        popupView.findViewById<TextView>(R.id.loading_msg)
            .text = text
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
