package com.ralvovio.presentation.remote

import com.ralvovio.demo.RxObservable
import com.ralvovio.presentation.bean.Version

internal object VersionParser : (RxObservable<String>) -> RxObservable<Version> {
    override fun invoke(it: RxObservable<String>): RxObservable<Version> {
        return RemoteConfig.parseVersionText(it)
    }
}
