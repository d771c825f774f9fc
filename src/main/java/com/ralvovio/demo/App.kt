/*
 * Stores the application context before anything reads AppGlobals, then loads the remote config
 * and resolves the panel host on an io thread, logging only the host or the error.
 */
package com.ralvovio.demo

import android.app.Application
import com.ralvovio.presentation.remote.RemoteConfig
import rx.schedulers.Schedulers

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppGlobals.getInstance().setContext(this)
        RemoteConfig.loadConfig()
            .flatMap { RemoteConfig.resolveHost() }
            .subscribeOn(Schedulers.io())
            .subscribe({ LogUtils.d("panel host $it") }, { LogUtils.d("remote config failed: $it") })
    }
}
