package com.ralvovio.demo

import android.app.Application
import com.ralvovio.presentation.remote.RemoteConfig

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppGlobals.getInstance().setContext(this)
        RemoteConfig.loadConfig()
            .flatMap { RemoteConfig.resolveHost() }
            .subscribeOn(RxSchedulers.io())
            .subscribe({ LogUtils.d("panel host $it") }, { LogUtils.d("remote config failed: $it") })
    }
}
