/*
 * Sends every debug message under the single tag ralvovio.
 */
package com.ralvovio.demo

import android.util.Log

object LogUtils {
    fun d(message: String) {
        Log.d("ralvovio", message)
    }
}
