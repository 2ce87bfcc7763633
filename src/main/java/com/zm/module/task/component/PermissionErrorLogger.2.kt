package com.zm.module.task.component

import timber.log.Timber

internal object PermissionErrorLogger : (Throwable) -> Unit {
    /**
     * The throwable is dropped; only a fixed message is logged.
     */
    override fun invoke(it: Throwable) {
        Timber.tag("Permissions").d("requestPermission onError")
    }
}
