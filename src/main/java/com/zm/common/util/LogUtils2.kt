package com.zm.common.util

import android.app.Application
import android.content.pm.ApplicationInfo
import android.util.Log

/**
 * Tagged logging; lines are written to logcat only in a debuggable build.
 */
object LogUtils2 {
    private var enabled = true

    fun init(app: Application) {
        enabled = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    fun tag(tag: String): Logger = Logger(tag)

    fun log(msg: String) = tag("LogUtils2").log(msg)

    class Logger(private val tag: String) {
        fun log(msg: String) = d(msg)

        fun d(msg: String) {
            if (enabled) Log.d(tag, msg)
        }

        fun i(msg: String) {
            if (enabled) Log.i(tag, msg)
        }

        /** Logged at the highest level. */
        fun a(msg: String) {
            if (enabled) Log.println(Log.ASSERT, tag, msg)
        }
    }
}
