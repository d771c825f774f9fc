/*
 * Reports whether the active network is connected, using the AppGlobals context; no active network
 * counts as not connected.
 */
package com.ralvovio.demo

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    fun isConnected(): Boolean {
        val manager = AppGlobals.getInstance().getContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
