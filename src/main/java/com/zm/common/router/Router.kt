package com.zm.common.router

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.exception.NoRouteFoundException
import com.alibaba.android.arouter.launcher.ARouter
import com.zm.common.BaseActivity
import com.zm.common.Kue
import configs.preferences
import service.OnBottomNavigationSelected

/**
 * The router of the fragments inside a [BaseActivity], and the lookup of routed services.
 */
object Router : FragmentRouter() {

    fun attach(activity: BaseActivity) = attachHost(activity)

    /** The activity in front. */
    fun currentActivity(): Activity? = BaseActivity.currentActivity()

    /**
     * Opens a web address or any other uri in the app that handles it. A route path that is one of
     * the main screen's tabs goes back to the main screen with that tab selected; any other route
     * path is navigated.
     */
    fun open(uri: String) {
        if (uri.startsWith("/")) {
            val tab = (getService("/main/service") as? OnBottomNavigationSelected)?.findFragment(uri)
            if (tab != null && tab.javaClass == routeClass(uri)) backTo("/app/index") else navigate(uri)
            return
        }
        val activity = currentActivity() ?: return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Creates the provider of [path] ahead of its first use. */
    fun preload(path: String) {
        getService(path)
    }

    /** The class that the route [path] stands for, or null when no route has it. */
    private fun routeClass(path: String): Class<*>? = try {
        ARouter.getInstance().build(path).also { LogisticsCenter.completion(it) }.destination
    } catch (e: NoRouteFoundException) {
        null
    }

    /** The routed service (ARouter provider) of [path]. */
    fun getService(path: String): Any? = ARouter.getInstance().build(path).navigation()

    /** Keeps the time of the last refresh (see Constants.hasSavedTime). */
    fun recordTime(ms: Long) {
        Kue.kue.preferences().edit().putLong("router_record_time", ms).apply()
    }
}
