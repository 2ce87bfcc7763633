package com.zm.common.util

import android.os.Handler
import android.os.Looper

/**
 * Runs work on the main thread for as long as it is not shut down.
 */
class TaskExecutor {
    private val handler = Handler(Looper.getMainLooper())
    @Volatile
    private var shutdown = false

    fun execute(block: () -> Unit) {
        if (!shutdown) handler.post { if (!shutdown) block() }
    }

    fun shutdown() {
        shutdown = true
        handler.removeCallbacksAndMessages(null)
    }
}
