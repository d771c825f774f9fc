package com.ralvovio.demo

/** Posted on "sign_in_status_changed". */
enum class SignStatus {
    SIGNED_IN,
    SIGNED_OUT
}
