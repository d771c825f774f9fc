/*
 * Saves the host picked by ping selection, or the default panel host, and posts it on the bus as
 * "host_changed".
 */
package com.ralvovio.presentation.remote

import com.hwangjr.rxbus.RxBus
import com.ralvovio.demo.LogUtils

internal object HostFallbackHandler : (String) -> Unit {
    override fun invoke(it: String) {
        LogUtils.d("rcm h success")
        RemoteConfig.saveHost(
            it
        )
        RxBus.get().post("host_changed", it)
    }
}
