/*
 * Shows a short toast with the application context, posting to the main looper so that any thread
 * may call it.
 */
package com.zm.common.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.zm.common.BaseApplication

/**
 * A short toast, from any thread.
 */
object ToastUtils {
    fun show(text: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(BaseApplication.app, text, Toast.LENGTH_SHORT).show()
        }
    }
}
