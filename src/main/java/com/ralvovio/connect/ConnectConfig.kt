package com.ralvovio.connect

/** What the connection layer reads: the panel domains and the ACL list's URL. */
object ConnectConfig {
    var domains: Array<String>? = null
        private set
    var acl: String? = null
        private set

    fun setHostDomains(domains: Array<String>?) {
        this.domains = domains
    }

    fun setAclUrl(url: String?) {
        acl = url
    }
}
