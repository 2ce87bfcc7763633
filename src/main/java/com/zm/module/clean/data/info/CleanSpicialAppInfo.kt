package com.zm.module.clean.data.info

/**
 * A junk entry with its kind: jsonDataType TYPE_JSONDATA_APP (an app's junk, garbagetype TYPE_CACHE or
 * TYPE_AD), TYPE_JSONDATA_UNINSTALL (what an uninstalled app left) or TYPE_JSONDATA_APK (an install package).
 */
class CleanSpicialAppInfo(
    path: String = "",
    size: Long = 0,
    appName: String = "",
    packageName: String = "",
    var jsonDataType: String = "",
    var garbagetype: String = ""
) : BaseCleanSpicialInfo(path, size, appName, packageName)
