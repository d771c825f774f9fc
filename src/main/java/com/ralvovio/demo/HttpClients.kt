package com.ralvovio.demo

import okhttp3.OkHttpClient

object HttpClients {
    private val client = OkHttpClient()

    /** A builder sharing the app client's connection pool and threads. */
    fun newBuilder(): OkHttpClient.Builder = client.newBuilder()
}
