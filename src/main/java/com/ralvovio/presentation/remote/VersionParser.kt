/*
 * Function object that parses version text via RemoteConfig.parseVersionText, which also stores
 * each result in VersionStore.
 */
package com.ralvovio.presentation.remote

import com.ralvovio.presentation.bean.Version
import rx.Observable

internal object VersionParser : (Observable<String>) -> Observable<Version> {
    override fun invoke(it: Observable<String>): Observable<Version> {
        return RemoteConfig.parseVersionText(it)
    }
}
