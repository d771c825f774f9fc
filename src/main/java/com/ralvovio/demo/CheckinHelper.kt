package com.ralvovio.demo

import android.app.Activity

/**
 * Stand-in: what the app starts beside the check-in request is not in this code; this only logs
 * the start.
 */
object CheckinHelper {
    fun start(activity: Activity) {
        LogUtils.d("check-in started from ${activity.javaClass.simpleName}")
    }
}
