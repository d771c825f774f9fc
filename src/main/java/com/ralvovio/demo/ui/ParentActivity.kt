/*
 * Base activity that defers view setup to initViews, run from onPostCreate, and shows
 * string-resource errors as short toasts.
 */
package com.ralvovio.demo.ui

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

open class ParentActivity : AppCompatActivity() {
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // onPostCreate follows onCreate, so views set up in the subclass's onCreate are present
        // here.
        initViews(savedInstanceState)
    }

    /** Called once the subclass's onCreate has set the content view. */
    open fun initViews(savedInstanceState: Bundle?) {
    }

    fun showError(messageRes: Int) {
        Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show()
    }
}
