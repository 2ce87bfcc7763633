/*
 * Second base activity that has the same structure as BaseActivity but is driven by ActivityRouter
 * instead of Router. Back presses, key presses, fragment resumes and back-stack pops all consult
 * the router's top fragment. onCreate styles the bars with a white navigation bar, logs the class
 * name, records the instance in its own companion holders and hands it to the application's
 * refWatcher. Unlike BaseActivity, it does not pop the router when a fragment consumes a key
 * event, and it has no onActivityResult forwarding.
 */
package com.zm.common

import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.view.KeyEvent
import androidx.annotation.CallSuper
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentManagerHelper
import com.gyf.immersionbar.ImmersionBar
import com.zm.common.router.ActivityRouter
import timber.log.Timber

open class BaseActivity2 : com.android.sdk.lib.common.BaseActivity() {

    companion object {
        /**
         * These holders are separate from BaseActivity's, so each reflects only the latest
         * instance of its own class.
         */
        private val activityRef =
                Weak<BaseActivity2>()
        private val contextRef =
                WeakRef<BaseActivity2>()
        var activity: BaseActivity2 by activityRef
        var context: BaseActivity2? by contextRef

        /** The most recently created BaseActivity2, or null. */
        fun currentActivity(): BaseActivity2? = context
    }

    private var backStackCount = 0

    lateinit var immersionBar: ImmersionBar


    fun initImmersionBar(isDarkFont: Boolean) {
        immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(isDarkFont, 0.3f).statusBarColor(android.R.color.transparent).navigationBarColor(android.R.color.white).init()
    }

    protected fun shouldInitImmersionBar(): Boolean {
        return true
    }

    private val router = ActivityRouter

    val mRouter2: ActivityRouter
        get() = router


    @CallSuper
    override fun onBackPressed() {
        // 获得顶层Fragment，若不是全屏fragment，则出栈并返回
        val fragment = router.topFragment()
        if (fragment?.onBackPressed() == true) return
        // Same rule as BaseActivity: a full-screen top fragment swallows the back press.
        if (fragment?.isFullScreen() != true) {
            // Popped before super so the router no longer lists the entry if the activity
            // finishes.
            router.pop()
            super.onBackPressed()
        }
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (shouldInitImmersionBar()) {
            initImmersionBar(false)
        }
        // Logs the concrete subclass name, so each new screen appears under the Top2 tag.
        Timber.tag("Top2").i("TopActivity:" + this::class.java.simpleName)

        Companion.apply {
            activity = this@BaseActivity2
            context = this@BaseActivity2
        }
        router.attach(this)
        supportFragmentManager.addOnBackStackChangedListener(object: FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                // The count only drops when entries are popped; for example, 2 to 1 calls onPause2
                // on the router's new top fragment, while 1 to 2 only records the new count.
                if (supportFragmentManager.backStackEntryCount < backStackCount) {
                    val fragment = ActivityRouter.topFragment()
                    fragment?.onPause2()
                }
                backStackCount = supportFragmentManager.backStackEntryCount
            }
        })
        // Skipped while BaseApplication.refWatcher is still null.
        BaseApplication.refWatcher?.watch(this)
    }

    @CallSuper
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val fragment = router.topFragment()

        // The event is consumed without popping the router, unlike BaseActivity.onKeyDown.
        if (fragment?.onKeyDown(keyCode, event) == true) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    @CallSuper
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    @CallSuper
    override fun onResumeFragments() {
        super.onResumeFragments()
        router.resume()
    }

    @CallSuper
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Called after super has saved state; onStop and the persistable-bundle overload repeat
        // it.
        FragmentManagerHelper.noteStateNotSaved(supportFragmentManager)
    }

    override fun onStop() {
        super.onStop()
        FragmentManagerHelper.noteStateNotSaved(supportFragmentManager)
    }

    override fun onSaveInstanceState(
        outState: Bundle?,
        outPersistentState: PersistableBundle?
    ) {
        super.onSaveInstanceState(outState, outPersistentState)
        FragmentManagerHelper.noteStateNotSaved(supportFragmentManager)
    }
}
