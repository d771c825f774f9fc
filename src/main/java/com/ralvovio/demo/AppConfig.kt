/*
 * Reads build settings through the context held by AppGlobals, so it works only after App.onCreate
 * has set it.
 */
package com.ralvovio.demo

import android.content.pm.PackageManager

/**
 * The build's settings, read from the manifest's meta-data.
 */
object AppConfig {
    fun getInstance() = this

    fun getChannel(): String {
        val context = AppGlobals.getInstance().getContext()
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // A missing meta-data bundle or CHANNEL entry gives an empty string.
        return info.metaData?.getString("CHANNEL") ?: ""
    }
}
