package com.ralvovio.presentation.remote

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ralvovio.demo.HttpClients
import com.ralvovio.demo.JsonUtils
import com.ralvovio.demo.Session
import okhttp3.FormBody
import okhttp3.Request
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.IOException

/**
 * The panel's API at [RemoteConfig.getHost], called with the session's token. Emits the answer's
 * "data" on the main thread; an error answer fails with the panel's message, and a call that does
 * not reach the panel counts towards selecting the host again.
 */
object PanelApi {
    fun call(path: String, form: Map<String, String?>? = null): Observable<JsonElement> =
        Observable.fromCallable {
            val request = Request.Builder().url("${RemoteConfig.getHost()}/api/v1/$path")
                .header("Authorization", Session.getInstance().getString("token", "") ?: "")
            if (form != null) {
                request.post(FormBody.Builder().apply {
                    form.forEach { (name, value) -> if (value != null) add(name, value) }
                }.build())
            }
            HttpClients.newBuilder().build().newCall(request.build()).execute().use { response ->
                val answer = JsonUtils.fromJson(response.body().string(), JsonObject::class.java)
                if (!response.isSuccessful) {
                    throw IllegalStateException(answer?.get("message")?.asString ?: response.message())
                }
                answer.get("data")
            }
        }.doOnError {
            if (it is IOException) RemoteConfig.shouldRetryRefresh(null)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
