package com.ralvovio.presentation.remote

import com.ralvovio.demo.RxObservable
import com.ralvovio.presentation.bean.Config

internal object ConfigParser : (RxObservable<String>) -> RxObservable<Config> {
    override fun invoke(it: RxObservable<String>): RxObservable<Config> {
        return RemoteConfig.parseConfigText(it)
    }
}
