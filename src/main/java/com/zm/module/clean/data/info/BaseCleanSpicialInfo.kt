package com.zm.module.clean.data.info

/** A file or folder found by a junk scan, with the app it belongs to. */
open class BaseCleanSpicialInfo(
    var path: String = "",
    var size: Long = 0,
    var appName: String = "",
    var packageName: String = ""
)
