// Stand-in for com.tbruyelle.rxpermissions2.Permission (RxPermissions 2 is not served on Maven Central).
// One permission's answer, as RxPermissions.requestEach / requestEachCombined emit it.
package com.tbruyelle.rxpermissions2

class Permission(
    val name: String,
    val granted: Boolean,
    /** True when denied but the system may still ask again; false after "don't ask again". */
    val shouldShowRequestPermissionRationale: Boolean = false
)
