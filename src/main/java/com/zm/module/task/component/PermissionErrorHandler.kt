/*
 * Permission request error callback that logs a debug line under "Permissions" and ignores the
 * throwable.
 */
package com.zm.module.task.component

import timber.log.Timber

object PermissionErrorHandler : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        Timber.tag("Permissions").d("requestPermission onError")
    }
}
