package com.pelmebex.common.update

/** The newest version of the app (appVersionInfo): its version code and where its package is. */
class VersionInfo(val downloadUrl: String?, val version: Int)
