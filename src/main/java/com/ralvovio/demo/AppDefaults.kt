package com.ralvovio.demo

object AppDefaults {
    /** Whether registering asks for an email code, until the remote config says otherwise. */
    const val CODE_REGISTER = false
}
