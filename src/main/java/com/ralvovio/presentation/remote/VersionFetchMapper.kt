package com.ralvovio.presentation.remote

import com.ralvovio.demo.RxObservable
import com.ralvovio.presentation.entity.HostEntity

internal object VersionFetchMapper : (HostEntity) -> RxObservable<String> {
    override fun invoke(it: HostEntity): RxObservable<String> {
        return RemoteConfig.fetchVersionText(it)
    }
}
