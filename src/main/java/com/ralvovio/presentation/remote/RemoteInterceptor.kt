package com.ralvovio.presentation.remote

import okhttp3.Interceptor
import okhttp3.Response

/** The interceptor on the config client: it hands each request on as it is. */
class RemoteInterceptor private constructor() : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())

    companion object {
        private val instance = RemoteInterceptor()

        fun getInstance() = instance
    }
}
