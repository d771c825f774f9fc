/*
 * Opens the login screen by class and outside pages through ACTION_VIEW intents; the privacy and
 * website links are built on the host that RemoteConfig reports, the rating link on the given
 * package name.
 */
package com.ralvovio.demo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ralvovio.demo.ui.LoginActivity
import com.ralvovio.presentation.remote.RemoteConfig

object AppLinks {
    fun openLogin(context: Context?) {
        context?.startActivity(Intent(context, LoginActivity::class.java))
    }

    fun openRate(context: Context?, packageName: String) {
        openUrl(context, "https://play.google.com/store/apps/details?id=$packageName")
    }

    fun openPrivacy(context: Context?) {
        openUrl(context, "${RemoteConfig.getHost()}/privacy.html")
    }

    fun openWebsite(activity: Activity) {
        openUrl(activity, RemoteConfig.getHost())
    }

    /**
     * A null context skips the start without failing.
     */
    private fun openUrl(context: Context?, url: String) {
        context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
