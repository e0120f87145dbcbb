package com.pelmebex.voaenglish.event

/** The article's audio is not downloaded yet; is4G tells that the network is mobile data. */
class DownloadGEvent(private val mobile: Boolean) {
    fun is4G() = mobile
}
