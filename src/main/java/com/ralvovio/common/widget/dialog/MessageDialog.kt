/*
 * Wraps AlertDialog.Builder so each setter returns this subclass, which lets the custom setters,
 * the overridden button setters and showDialog chain in one expression, as DialogHelper uses them.
 */
package com.ralvovio.common.widget.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/** A plain message dialog. */
object MessageDialog {
    class Builder(context: Context?) : AlertDialog.Builder(context) {
        fun setTitleRes(titleRes: Int) = apply { setTitle(titleRes) }

        fun setMessageText(message: CharSequence?) = apply { setMessage(message) }

        /**
         * Overridden only to narrow the return type; the base call still installs the button and
         * listener.
         */
        override fun setPositiveButton(textId: Int, listener: DialogInterface.OnClickListener?) =
            apply { super.setPositiveButton(textId, listener) }

        override fun setNegativeButton(textId: Int, listener: DialogInterface.OnClickListener?) =
            apply { super.setNegativeButton(textId, listener) }

        fun showDialog(): AlertDialog = show()
    }
}
