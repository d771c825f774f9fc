package com.ralvovio.demo

import android.util.Base64

/** Host sources publish the host list JSON in Base64. */
object ContentDecoder {
    fun decode(text: String): String = String(Base64.decode(text.trim(), Base64.DEFAULT))
}
