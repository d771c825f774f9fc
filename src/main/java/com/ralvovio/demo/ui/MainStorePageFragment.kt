package com.ralvovio.demo.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralvovio.demo.R

/** The store page; its content is not in this code, so it shows its title. */
class MainStorePageFragment : ParentFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { setText(R.string.nav_discover) }

    companion object {
        fun createFragment() = MainStorePageFragment()
    }
}
