package com.ralvovio.demo

object AppSettings {
    fun getInstance() = this

    /** Failed panel calls, while connected, after which the panel hosts are selected again. */
    fun getRetryThreshold(): Int = 3
}
