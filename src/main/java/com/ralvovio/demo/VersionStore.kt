/*
 * Keeps the last Version in memory only; it is null until setVersion runs and is gone when the
 * process ends.
 */
package com.ralvovio.demo

import com.ralvovio.presentation.bean.Version

/** Holds the last version answer. */
object VersionStore {
    private var version: Version? = null

    fun getInstance() = this

    fun getVersion(): Version? = version

    fun setVersion(version: Version) {
        this.version = version
    }
}
