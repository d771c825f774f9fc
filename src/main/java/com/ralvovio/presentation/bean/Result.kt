package com.ralvovio.presentation.bean

/** A panel answer that carries only a message. */
class Result {
    var msg: String? = null
}
