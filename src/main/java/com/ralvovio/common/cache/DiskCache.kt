package com.ralvovio.common.cache

import android.content.Context
import com.ralvovio.demo.JsonUtils
import java.io.File

/** Objects kept as JSON, one file per key, in the app's cache dir. */
class DiskCache(private val context: Context) {
    fun <T> get(key: String, type: Class<T>): T? {
        val file = File(context.cacheDir, key)
        return if (file.exists()) JsonUtils.fromJson(file.readText(), type) else null
    }
}
