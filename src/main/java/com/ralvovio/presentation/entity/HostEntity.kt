/*
 * A panel host with its measured delay, zero until set, and an optional test host.
 */
package com.ralvovio.presentation.entity

class HostEntity(var host: String = "") {
    var delay: Long = 0
    var testHost: String? = null
}
