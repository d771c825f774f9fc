package com.ralvovio.demo

import android.util.Base64

/**
 * Stand-in for the app's own value cipher. decodeConstant hands its argument back unchanged, so
 * the hidden constants stay as they are; encrypt and decrypt are a reversible Base64 encoding of
 * stored values.
 */
object CryptoUtils {
    fun decodeConstant(value: String): String = value

    fun encrypt(value: String?): String? = value?.let { Base64.encodeToString(it.toByteArray(), Base64.NO_WRAP) }

    fun decrypt(value: String?): String? = value?.let { String(Base64.decode(it, Base64.NO_WRAP)) }
}
