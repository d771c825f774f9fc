/*
 * Starts an activity by class from a given activity; open and navigate build the same explicit
 * Intent.
 */
package com.ralvovio.demo

import android.app.Activity
import android.content.Intent

object ActivityRouter {
    fun navigate(activity: Activity, target: Class<out Activity>) {
        activity.startActivity(Intent(activity, target))
    }

    fun open(activity: Activity, target: Class<out Activity>) {
        navigate(activity, target)
    }
}
