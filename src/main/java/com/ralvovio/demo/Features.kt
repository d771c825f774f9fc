package com.ralvovio.demo

/** Parts of the app that a build turns on or off. */
object Features {
    var websiteEnabled = true
}
