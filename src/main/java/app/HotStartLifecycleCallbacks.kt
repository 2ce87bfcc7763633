/*
 * Tracks activity lifecycle events to keep application-wide flags and counters current, and to
 * restart the splash flow when the user returns after a long absence. Pausing the activity that
 * BaseActivity reports as current records a timestamp. On resume, that timestamp is compared with
 * the clock, and after at least 30 seconds a splash fragment is swapped in or a splash route is
 * opened. Create and destroy register activities with AccelerateManager. MyApplication.counter
 * counts MainActivity on create and destroy and every other activity on start and stop. Resume
 * also looks for a WebView in the window and resumes it.
 */
package app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import com.zm.common.BaseActivity
import com.zm.common.BaseActivity2
import com.zm.common.router.Router
import com.zm.common.util.LogUtils2
import com.zm.common.util.ToastUtils
import timber.log.Timber
import utils.AccelerateManager

class HotStartLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * Depth-first search in child order that returns the first WebView reached, so one nested
     * under an earlier child wins over a later sibling; returns null when the tree holds none.
     */
    private fun findWebView(parent: ViewGroup): WebView? {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child is WebView) {
                return child
            }
            if (child is ViewGroup) {
                val result = findWebView(child)
                if (result != null) {
                    return result
                }
            }
        }
        return null
    }

    private fun resumeWebView(activity: Activity?) {
        // A null activity or a decor view that is not a ViewGroup skips the search entirely.
        val rootView = activity?.window?.decorView as? ViewGroup
        rootView?.let {
            val webView = findWebView(it)
            LogUtils2.tag("fixWebView").log("fixWebView = $webView")
            // Both calls are skipped when no WebView is found; resumeTimers is a global WebView
            // call, not one limited to this view.
            webView?.onResume()
            webView?.resumeTimers()
        }
    }

    /** 后台时间戳 */
    var backgroundTimestamp = 0L
    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        val activityName = activity?.javaClass?.simpleName
        if (activityName == "MainActivity") {
            MyApplication.counter++
        }
        // Other activities are registered only once the stack is non-empty, whereas
        // OutEnterActivity is always registered and so can start the stack.
        if ("OutEnterActivity" != activityName) {
            if (AccelerateManager.getInstance().activityStack.size > 0)
            {
                AccelerateManager.getInstance().addActivity(activity)
            }
        }else AccelerateManager.getInstance().addActivity(activity)
        Timber.tag("ActivityLifecycleCall").d("onActivityCreated :$activity")
    }

    override fun onActivityDestroyed(activity: Activity?) {
        if (activity is BaseActivity) {
            MyApplication.started = false
        }
        val activityName = activity?.javaClass?.simpleName
        if (activityName == "MainActivity") {
            MyApplication.counter--
        }
        AccelerateManager.getInstance().removeActivity(activity, false)
        Timber.tag("ActivityLifecycleCall").d("onActivityDestroyed :$activity")
    }

    override fun onActivityPaused(activity: Activity?) {
        if (activity is BaseActivity) {
            MyApplication.started = false
        }
        Timber.tag("ActivityLifecycleCall").d("onActivityPaused :$activity")
        // SDK activities and OutEnterActivity return before touching backgroundTimestamp, so
        // pausing them neither starts nor cancels a background period.
        if (activity?.localClassName?.contains("com.android.sdk") == true) {
            return
        }
        if ("OutEnterActivity" == activity?.javaClass?.simpleName) {
            return
        }
        // Only a pause of BaseActivity's current activity records the time; any other pause resets
        // backgroundTimestamp to 0, which onActivityResumed treats as no pending background
        // period.
        if (activity != BaseActivity.currentActivity()) {
            backgroundTimestamp = 0L
        } else {
            backgroundTimestamp = System.currentTimeMillis()
        }

    }

    override fun onActivityResumed(activity: Activity?) {
        // started is set here for the SDK BaseActivity and the two named activities, while pause,
        // stop and destroy clear it only for com.zm.common.BaseActivity.
        if (activity is com.android.sdk.lib.common.BaseActivity) {
            MyApplication.started = true
        } else {
            when (activity?.javaClass?.simpleName) {
                "WidgetActivity", "CustomerServiceActivity" -> {
                    MyApplication.started = true
                }
            }
        }

        Timber.tag("ActivityLifecycleCall").d("onActivityResumed :$activity")
        resumeWebView(activity)

        when (activity?.javaClass?.simpleName) {
            "MainActivity" -> {
                MyApplication.isReady = true
                // Cancels message 2, which onActivityStopped schedules when MainActivity stops, so
                // resuming MainActivity before heartbeatInterval elapses keeps it from being
                // handled.
                MyApplication.instance?.handler?.removeMessages(2)
            }
        }
        if (activity?.localClassName?.contains("com.android.sdk") == true) {
            return
        }
        //在后台三十； 秒 以上 重新回到app 需要热启动
        if (activity != BaseActivity.currentActivity() && activity != BaseActivity2.currentActivity() || backgroundTimestamp == 0L) {
            // Reached when the resumed activity is current in neither BaseActivity nor
            // BaseActivity2, or when no timestamp was recorded; && binds tighter than ||, so a
            // zero timestamp alone is enough. Clearing the value keeps a later resume from reusing
            // a stale stamp.
            backgroundTimestamp = 0L
            return
        }
        if (activity?.javaClass?.simpleName?.contains("OutEnterActivity") == true)//包含此类
        {
            return
        };
        // Example: paused at 100000 ms and resumed at 131000 ms gives 31000 ≥ 30000, so the hot
        // start runs; resumed at 120000 ms gives 20000 and nothing happens. This path does not
        // reset the timestamp.
        if (backgroundTimestamp != 0L && System.currentTimeMillis() - backgroundTimestamp >= 30000L) {
            val context = BaseActivity.currentActivity()
            if (context != null) {
                val router = Router
                // Stays on /app/splash when already there; every other location maps to
                // /app/splashAd.
                val path = when(router.currentLocation()){
                    "/app/splash"->"/app/splash"
                    else-> "/app/splashAd"
                }
                LogUtils2.tag("HotStartTag").log("currentLocation= :${router.currentLocation()},count=${context.supportFragmentManager.backStackEntryCount},path :$path")
                when (router.currentLocation()) {
                    "/app/splash", "/app/splashAd" -> {
                        // popBackStack is asynchronous, so this loop queues one pop per entry
                        // counted beforehand, and the replace below then swaps the content
                        // fragment.
                        for (i in 0 until context.supportFragmentManager.backStackEntryCount) {
                            context.supportFragmentManager.popBackStack()
                        }
                        router.getFragment(path)?.let {
                            context.supportFragmentManager.beginTransaction().run {
                                replace(android.R.id.content, it)
                                commitAllowingStateLoss()
                            }
                            // This branch swaps fragments without router.navigate, so the router's
                            // location is set explicitly to match.
                            router.updateLocation(path)
                            LogUtils2.tag("HotStartTag").log("热启 currentLocation =${router.currentLocation()}")

                        } ?: let {
                            // Shown when the router returns no fragment for the chosen path.
                            ToastUtils.show("参数错误 ："+ path)
                        }
                    }
                    else -> {
                        // Any other location navigates with isHotStartBack set to true and without
                        // adding to the back stack.
                        router.navigate(path, mapOf("isHotStartBack" to true), addToBackStack = false)
                    }
                }
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
        Timber.tag("ActivityLifecycleCall").d("onActivitySaveInstanceState :$activity")
    }

    override fun onActivityStarted(activity: Activity?) {
        val activityName = activity?.javaClass?.simpleName
        // MainActivity is excluded because onActivityCreated already counts it.
        if (activityName != "MainActivity") {
            MyApplication.counter++
        }
        Timber.tag("ActivityLifecycleCall").d("onActivityStarted :$activity")
    }

    override fun onActivityStopped(activity: Activity?) {
        if (activity is BaseActivity) {
            MyApplication.started = false
        }
        val activityName = activity?.javaClass?.simpleName
        when (activityName) {
            "MainActivity" -> {
                // Clears isReady and schedules message 2 after heartbeatInterval;
                // onActivityResumed removes that message when MainActivity comes back.
                MyApplication.isReady = false
                MyApplication.instance?.handler?.sendEmptyMessageDelayed(
                    2,
                    MyApplication.heartbeatInterval
                )
            }
            else -> {
                MyApplication.counter--
            }
        }
        Timber.tag("ActivityLifecycleCall").d("onActivityStopped :$activity")
    }

}
