/*
 * Base page that tracks whether it is shown, runs onInitData after its view state is restored and
 * offers a message dialog, a toast and one loading dialog, which PanelViewModel drives once a page
 * is set as its view.
 */
package com.ralvovio.demo.ui

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.ralvovio.demo.DialogHelper

/** A page of the main screen. */
open class ParentFragment : Fragment() {
    private var loading: Dialog? = null
    /**
     * Changed only by onPageShown and onPageHidden; subclasses overriding them must call super to
     * keep it right.
     */
    var isPageShown = false
        private set

    open fun onPageShown() {
        isPageShown = true
    }

    open fun onPageHidden() {
        isPageShown = false
    }

    /** Called once per view, after the subclass's onViewCreated. */
    open fun onInitData() {
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        onInitData()
    }

    fun showMessage(message: String) {
        DialogHelper.showMessage(requireActivity(), message)
    }

    fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun showLoading() {
        loading = ProgressDialog.show(context, null, null, true)
    }

    fun hideLoading() {
        // Does nothing when no dialog is showing, and clears the field so a later call does
        // nothing as well.
        loading?.dismiss()
        loading = null
    }
}
