/*
 * Shows the app's two plain dialogs through MessageDialog: a titled confirmation whose cancel
 * button only closes it, and an untitled message with a single OK button that just closes.
 */
package com.ralvovio.demo

import android.app.Activity
import com.ralvovio.common.widget.dialog.MessageDialog

object DialogHelper {
    /** Asks for confirmation; yes runs [onConfirm]. */
    fun showConfirm(activity: Activity, onConfirm: () -> Unit) {
        MessageDialog.Builder(activity)
            .setTitleRes(R.string.dialog_confirm_title)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
                // The dialog is already dismissed when the callback runs, so the callback can open
                // another dialog.
                onConfirm()
            }
            .setNegativeButton(R.string.text_cancel, null)
            .showDialog()
    }

    fun showMessage(activity: Activity, text: String) {
        MessageDialog.Builder(activity)
            .setMessageText(text)
            .setPositiveButton(android.R.string.ok, null)
            .showDialog()
    }
}
