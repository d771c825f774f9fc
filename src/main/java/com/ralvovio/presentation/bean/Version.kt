package com.ralvovio.presentation.bean

/** The version answer: the newest build's code, name and download link. */
class Version {
    var versionCode: Int = 0
    var versionName: String? = null
    var downloadUrl: String? = null
}
