package com.ralvovio.demo.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralvovio.demo.R

/** The connect page; its content is not in this code, so it shows its title. */
class MainConnectFragment3 : ParentFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { setText(R.string.nav_connect) }

    companion object {
        fun createFragment() = MainConnectFragment3()
    }
}
