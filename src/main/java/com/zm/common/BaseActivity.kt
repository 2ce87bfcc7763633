/*
 * Base activity that routes each screen through the shared Router, and lets the router's top
 * fragment handle back and key presses before the activity does. onCreate styles the system bars,
 * stores the instance in the companion holders, attaches the router and starts watching the
 * fragment back stack. onActivityResult republishes every result through OnActivityResultLiveData.
 * After each state save and in onStop, the fragment manager is passed to
 * FragmentManagerHelper.noteStateNotSaved.
 */
package com.zm.common

import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.view.KeyEvent
import androidx.annotation.CallSuper
import androidx.appcompat.app.ZMAppCompatDelegate
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentManagerHelper
import com.gyf.immersionbar.ImmersionBar
import com.zm.common.livedata.ActivityResult
import com.zm.common.livedata.OnActivityResultLiveData
import com.zm.common.router.Router
import com.zm.common.util.LogUtils2
import com.zm.module_common.R
import java.lang.reflect.Field
import java.lang.reflect.Method

open class BaseActivity : com.android.sdk.lib.common.BaseActivity() {

    companion object {
        /**
         * Both holders are overwritten in every onCreate, so they refer to the most recently
         * created BaseActivity, not necessarily the visible one.
         */
        private val activityRef =
                Weak<BaseActivity>()
        private val contextRef =
                WeakRef<BaseActivity>()
        var activity: BaseActivity by activityRef
        var context: BaseActivity? by contextRef

        /** The most recently created BaseActivity, or null. */
        fun currentActivity(): BaseActivity? = context
    }

    private var backStackCount = 0

    private var delegate: ZMAppCompatDelegate? = null

    lateinit var immersionBar: ImmersionBar

    private val router = Router

    @Throws(NoSuchFieldException::class)
    private fun findField(
        c: Class<*>?,
        name: String
    ): Field {
        // A null class throws NoSuchFieldException at once; getDeclaredField throws the same when
        // the name is not declared directly on c.
        if (c == null) throw NoSuchFieldException()
        return try {
            c.getDeclaredField(name).apply {  /* 设置此Field可以可以被设置 */isAccessible = true }
        } finally {
            c.superclass
        }
    }

    private val classNames = arrayOf("Activity", "FragmentActivity")
    private var cachedMethod: Method? = null
    private var cachedObject: Any? = null


    /**
     * The first call wraps super's delegate in ZMAppCompatDelegate, and every later call returns
     * that same wrapper.
     */
    override fun getDelegate(): androidx.appcompat.app.AppCompatDelegate {
        if (delegate == null) {
            delegate = ZMAppCompatDelegate(super.getDelegate(), this)
        }
        return delegate!!
    }

    /**
     * Replaces any earlier immersionBar, so calling it again restyles the bars with the given
     * status-bar font darkness.
     */
    fun initImmersionBar(isDarkFont: Boolean) {
        immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(isDarkFont, 0.3f).statusBarColor(android.R.color.transparent).navigationBarColor(R.color.toolbar_light).init()
    }

    protected fun shouldInitImmersionBar(): Boolean {
        return true
    }

    val mRouter: Router
        get() = router

    @CallSuper
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Posted after super has run, so observers receive the result only after the framework's
        // own handling.
        OnActivityResultLiveData.setValue(ActivityResult(requestCode, resultCode, data))
    }

    @CallSuper
    override fun onBackPressed() {
        // 获得顶层Fragment，若不是全屏fragment，则出栈并返回
        val fragment = router.topFragment()
        // A fragment that consumes the press ends handling here, before the full-screen check.
        if (fragment?.onBackPressed() == true) return
        // A full-screen top fragment swallows the press; with no fragment the activity handles it.
        if (fragment?.isFullScreen() != true) {
            // The router entry is popped before the framework back handling, which may finish the
            // activity.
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
        Companion.apply {
            activity = this@BaseActivity
            context = this@BaseActivity
        }
        router.attach(this)

        supportFragmentManager.addOnBackStackChangedListener(object: FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                // A count lower than the last one means an entry was popped, so the fragment the
                // router now reports on top gets onPause2. Going from 3 entries to 2 triggers it,
                // but going from 2 to 3 does not.
                if (supportFragmentManager.backStackEntryCount < backStackCount) {
                    val fragment = Router.topFragment()
                    fragment?.onPause2()
                }
                backStackCount = supportFragmentManager.backStackEntryCount
            }
        })
    }

    @CallSuper
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val fragment = router.topFragment()

        // When the top fragment consumes the key, its router entry is popped and super never sees
        // the event.
        if (fragment?.onKeyDown(keyCode, event) == true) {
            router.pop()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    @CallSuper
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Stores the new intent, so later getIntent calls return it instead of the launch intent.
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
        LogUtils2.tag("1BaseActivity").log("onSaveInstanceState")
        // Runs after super has saved state; onStop and the persistable-bundle overload make the
        // same call.
        FragmentManagerHelper.noteStateNotSaved(supportFragmentManager)
    }

    override fun onStop() {
        super.onStop()
        LogUtils2.tag("1BaseActivity").log("onStop")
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
