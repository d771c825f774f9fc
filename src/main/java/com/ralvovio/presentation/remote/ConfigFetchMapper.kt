/*
 * Function object that maps one host entry to its config request by delegating to
 * RemoteConfig.fetchConfigText.
 */
package com.ralvovio.presentation.remote

import com.ralvovio.presentation.entity.HostEntity
import rx.Observable

internal object ConfigFetchMapper : (HostEntity) -> Observable<String> {
    override fun invoke(it: HostEntity): Observable<String> {
        return RemoteConfig.fetchConfigText(it)
    }
}
