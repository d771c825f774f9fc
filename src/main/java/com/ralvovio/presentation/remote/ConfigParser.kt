/*
 * Function object that parses config text into Config objects via RemoteConfig.parseConfigText,
 * which also saves each one.
 */
package com.ralvovio.presentation.remote

import com.ralvovio.presentation.bean.Config
import rx.Observable

internal object ConfigParser : (Observable<String>) -> Observable<Config> {
    override fun invoke(it: Observable<String>): Observable<Config> {
        return RemoteConfig.parseConfigText(it)
    }
}
