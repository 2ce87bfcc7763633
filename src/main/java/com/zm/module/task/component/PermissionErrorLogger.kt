/*
 * Logs a fixed debug line under the Permissions tag for any permission request error.
 */
package com.zm.module.task.component

import timber.log.Timber

internal object PermissionErrorLogger : (Throwable) -> Unit {


    /**
     * The throwable is ignored, so its message and stack trace appear in no log.
     */
    override fun invoke(t: Throwable) {
        Timber.tag("Permissions").d("requestPermission onError")
    }

}
