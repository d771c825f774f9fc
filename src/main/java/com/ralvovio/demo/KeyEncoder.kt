package com.ralvovio.demo

import android.util.Base64

/** Encodes the keys of stored settings, so they are not kept as plain names. */
object KeyEncoder {
    fun encode(key: String): String = Base64.encodeToString(key.toByteArray(), Base64.NO_WRAP or Base64.URL_SAFE)
}
