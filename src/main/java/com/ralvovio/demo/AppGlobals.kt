package com.ralvovio.demo

import android.content.Context

/**
 * Holds the application context; the Application class sets it at start.
 */
object AppGlobals {
    private lateinit var context: Context

    fun getInstance() = this

    fun getContext(): Context = context

    fun setContext(context: Context) {
        this.context = context.applicationContext
    }
}
