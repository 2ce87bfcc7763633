/*
 * Application base that sets up multidex, logging, the shared app holder, route tables and ARouter
 * in a fixed order. On Android P and above, a process whose name differs from the package gets its
 * own WebView data directory suffix. Main-thread crashes are caught by a looper loop that keeps
 * restarting, and other threads' uncaught exceptions are logged through the main thread.
 */
package com.zm.common

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import androidx.multidex.MultiDex
import com.alibaba.android.arouter.launcher.ARouter
import com.squareup.leakcanary.RefWatcher
import com.zm.common.router.RouteTables
import com.zm.common.util.LogUtils2
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

open class BaseApplication : Application() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installed in attachBaseContext so secondary dex classes can be loaded before onCreate
        // runs.
        MultiDex.install(base)
    }

    /**
     * 初始化
     */
    private fun setupCrashHandlers() {
        // The posted runnable re-enters Looper.loop after every throwable, so a main-thread
        // exception is logged and the loop resumes instead of ending the process.
        Handler(Looper.getMainLooper()).post(MainThreadLooper)
        Thread.setDefaultUncaughtExceptionHandler(UncaughtHandler)
    }

    private fun initComponents() {
        //异常捕捉
        setupCrashHandlers()
        RouteTables.register()
        // Relies on app having been assigned in onCreate before initComponents is called.
        ARouter.init(app)
    }

    override fun onCreate() {
        super.onCreate()
        LogUtils2.init(this)
        app = this
        com.android.sdk.lib.common.BaseApplication.init(this)
        // 非主进程中为 WebView 设置独立的数据目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName(android.os.Process.myPid())
            // A secondary process such as "<package>:remote" gets that name as its WebView suffix,
            // while the main process keeps the default directory.
            if (processName != null && packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
        initComponents()
    }

    protected fun getProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            var processName = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                // Trimming removes every character up to the space, including the NUL padding that
                // follows the name in cmdline.
                processName = processName.trim { it <= ' ' }
            }
            return processName
        } catch (throwable: Throwable) {
        } finally {
            try {
                reader?.close()
            } catch (exception: IOException) {
            }

        }
        return null
    }

    companion object {
        private val appRef = Weak<Application>()
        var app: Application by appRef

        var refWatcher: RefWatcher? = null
        /**
         * Captured when the companion object is first initialised.
         */
        var startTime = System.currentTimeMillis()
    }

    private object MainThreadLooper : Runnable {
        override fun run() {
            while (true) {
                try {
                    Looper.loop()
                } catch (e: Throwable) {
                    Log.e("Crash[主线程]：", e.message.orEmpty())
                }
            }
        }

    }

    private object UncaughtHandler : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(
            t: Thread,
            e: Throwable
        ) {
            Handler(Looper.getMainLooper()).post(SubThreadCrashLogger(e))
        }

        private class SubThreadCrashLogger(private val throwable: Throwable) : Runnable {
            override fun run() {
                try {
                    Log.e("Crash[子线程]：", throwable.message.orEmpty())
                } catch (t: Throwable) {
                }
            }
        }
    }

}
