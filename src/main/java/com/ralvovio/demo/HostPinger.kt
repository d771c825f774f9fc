package com.ralvovio.demo

import okhttp3.Request
import rx.Observable
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

object HostPinger {
    /**
     * Emits the mean time in ms of [count] requests to [host]; any answer counts. Errors when the
     * host does not answer.
     */
    fun ping(host: String, count: Int): Observable<Long> = Observable.fromCallable {
        val client = HttpClients.newBuilder().connectTimeout(5, TimeUnit.SECONDS).build()
        val start = System.nanoTime()
        repeat(count) {
            client.newCall(Request.Builder().url(host).head().build()).execute().close()
        }
        (System.nanoTime() - start) / 1_000_000 / count
    }.subscribeOn(Schedulers.io())
}
