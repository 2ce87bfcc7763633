/*
 * Base fragment that turns pager visibility hints and show/hide changes into onShow/onHide
 * callbacks, plus one lazy load for each created view. setUserVisibleHint and onViewCreated share
 * lazyLoadPending, visibleLoaded and contentView. Whichever of them sees a visible hint once the
 * view exists runs lazyLoad first and then dispatchVisibilityChanged(true), and a hidden dispatch
 * only follows a visible one. reset() in onCreate and onDestroyView re-arms the lazy load, so a
 * recreated view loads again. It also takes a router from the hosting activity, pads an app_bar
 * view for the top inset, and offers toast, snackbar, click-throttle and soft-input helpers.
 */
package com.zm.common

import android.app.Instrumentation
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.snackbar.Snackbar
import com.zm.common.router.ActivityRouter
import com.zm.common.router.Router
import com.zm.common.util.ScreenCutoutUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

abstract class BaseFragment : Fragment() {
    
    /**
     * True until lazyLoad has run for the current view; reset() sets it back to true.
     */
    protected var lazyLoadPending = true
    /**
     * Set after a visible dispatch, so a later hidden hint calls onHide only when onShow came
     * before it.
     */
    protected var visibleLoaded = false
    /**
     * Picks whether onViewCreated passes the stored contentView or the new view to super; reset()
     * turns it on.
     */
    protected var reuseView = false
    /**
     * Null until onViewCreated stores the view; while it is null, setUserVisibleHint ignores
     * hints.
     */
    protected var contentView: View? = null
    /**
     * Time in ms of the last call that isIntervalElapsed accepted; 0 lets the first call pass.
     */
    var lastClickTime = 0L
    
    open fun isFullScreen(): Boolean {
        return false
    }
    
    companion object {
        @Volatile
        private var closingSoftInput = false
        
        fun isClosingSoftInput(): Boolean {
            return closingSoftInput
        }
        
        fun setClosingSoftInput(value: Boolean) {
            closingSoftInput = value
        }
    }
    
    protected lateinit var router: Router
    protected lateinit var router2: ActivityRouter
    
    open fun getLayoutResId(): Int {
        return 0
    }
    
    open fun needsStatusBarPadding(): Boolean {
        return true
    }
    
    /**
     * The default only forwards to onFragmentResume, so overrides must call super to keep that
     * callback.
     */
    open fun onShow() {
        onFragmentResume()
    }
    
    /**
     * Closes the keyboard for this fragment's window before forwarding to onFragmentPause.
     */
    protected open fun onHide() {
        hideSoftInput()
        onFragmentPause()
    }

    /** Runs once, the first time the fragment is visible. */
    open fun onFragmentFirstVisible() {
    }

    /** Runs each time the fragment becomes visible. */
    open fun onFragmentResume() {
    }

    /** Runs each time the fragment stops being visible. */
    open fun onFragmentPause() {
    }

    /** The back key reached this fragment: true when it handled it. */
    open fun onBackPressed(): Boolean {
        return false
    }
    
    open fun onPause2() {
    }
    
    open fun onResume2() {
    }

    /**
     * Guarded by lazyLoadPending, so it runs at most once per view; the default runs
     * onFragmentFirstVisible.
     */
    open fun lazyLoad(){
        onFragmentFirstVisible()
    }
    
    open fun dispatchVisibilityChanged(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            onShow()
        } else {
            onHide()
        }
    }
    
    /**
     * Example: in a pager, a true hint that arrives before the view exists is dropped here, and
     * onViewCreated later reads userVisibleHint and does the same work; a true hint after that
     * runs lazyLoad once and then onShow, and a later false runs onHide.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (contentView == null) return  // 如果视图还未初始化，直接返回
        
        // The lazy load comes before the visible dispatch, so onFragmentFirstVisible runs ahead of
        // the first onFragmentResume.
        if (lazyLoadPending && isVisibleToUser) {
            lazyLoad()
            lazyLoadPending = false
        }
        if (isVisibleToUser) {
            dispatchVisibilityChanged(true)
            visibleLoaded = true
        } else if (visibleLoaded) {
            visibleLoaded = false
            dispatchVisibilityChanged(false)
        }
    }

    /**
     * Re-arms lazy loading and drops the stored view; it also turns reuseView on, so later
     * onViewCreated calls hand contentView to super when it is set.
     */
    private fun reset() {
        lazyLoadPending = true
        visibleLoaded = false
        contentView = null
        reuseView = true
    }
    
    open fun onSuccessViewReady(successView: View) {
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag("Top").i("TopFragment:${this.javaClass.simpleName}")
        // context is nullable and let runs even on null, in which case both type checks fail. At
        // most one router is assigned, and reading the other lateinit field then throws.
        context.let {
            if (it is BaseActivity && it.mRouter != null) {
                router = it.mRouter
            } else if (it is BaseActivity2 && it.mRouter2 != null) {
                router2 = it.mRouter2
            }
        }
        ARouter.getInstance().inject(this)
        reset()
        BaseApplication.refWatcher?.watch(this)
    }
    
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (needsStatusBarPadding()) {
            // The id is looked up by name at runtime, so any layout with an app_bar view gets its
            // top padding replaced by the inset height; a height of 0 leaves the padding as it is.
            val app_bar = resources.getIdentifier("app_bar", "id", context?.packageName)
            view?.findViewById<View>(app_bar)?.let { appBarView ->
                val topHeight = ScreenCutoutUtils.getTopInsetHeight()
                if (topHeight > 0) {
                    appBarView.setPadding(appBarView.paddingLeft, topHeight, appBarView.paddingRight, appBarView.paddingBottom)
                }
            }
        }
    }
    
    /**
     * The first call with no stored view records it and, if the fragment is already visible, does
     * the same lazy load and show dispatch as setUserVisibleHint; when contentView is already set,
     * nothing is dispatched.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 使用标准的onViewCreated流程
        if (contentView == null) {
            contentView = view
            if (userVisibleHint) {
                if (lazyLoadPending) {
                    lazyLoad()
                    lazyLoadPending = false
                }
                dispatchVisibilityChanged(true)
                visibleLoaded = true
            }
        }
        
        // With reuseView true super gets contentView, otherwise the new view; the elvis falls back
        // to view when contentView is null.
        super.onViewCreated((if (reuseView) contentView else view) ?: view, savedInstanceState)
    }
    
    /**
     * 展示SnackBar样式消息
     *
     * @param view     显示SnackBar的View
     * @param message  消息内容
     * @param duration 消息显示时长
     */
    fun showSnackbar(view: View?, message: String? = "", duration: Int = Snackbar.LENGTH_LONG): Unit {
        view?.let {
            // A null message shows empty text, and the Action button has no listener.
            Snackbar.make(it, message ?: "", duration).setAction("Action", null).show()
        }
    }
    
    fun showToastResource(resId: Int) {
        showToast(resources.getString(resId))
    }

    
    fun showToast(content: String?, duration: Int = Toast.LENGTH_SHORT){
        // Null content does nothing, and the toast only shows when the host activity is a
        // BaseActivity.
        content?.let {
            (activity as? BaseActivity)?.toast(it, duration)
        }
    }
    
    /**
     * Example: lastClickTime 10000 and now 14000 gives false and keeps 10000; now 15000 gives true
     * and stores 15000.
     */
    protected fun isIntervalElapsed(): Boolean {
        if (System.currentTimeMillis() - lastClickTime < 5000){
            return false
        }
        lastClickTime = System.currentTimeMillis()
        return true
    }
    
    protected fun setReuse(isReuse: Boolean) {
        this.reuseView = isReuse
    }
    
    protected open fun hideSoftInput() {
        // Gets the input method service from the application context and asks it to hide the
        // keyboard for this fragment's window token.
        ContextCompat.getSystemService(BaseApplication.app, InputMethodManager::class.java)
            ?.hideSoftInputFromWindow(view?.windowToken, 0)
    }
    
    /**
     * Sets the shared flag, then a GlobalScope coroutine waits 200 ms and injects a BACK key
     * down/up. It runs off the main thread, where synchronous Instrumentation key injection is not
     * allowed, and it is not tied to this fragment's lifecycle.
     */
    protected fun closeSoftInputV2() {
        setClosingSoftInput(true)
        GlobalScope.launch {
            delay(200)
            val inst = Instrumentation()
            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK)
        }
    }
    
    /**
     * Show/hide transactions arrive here: hiding gives onHide, and showing gives onShow and then
     * onResume2.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            onHide()
        } else if (!hidden) {
            onShow()
            onResume2()
        }
    }
    
    /**
     * The keyboard is hidden while the view and its window token still exist; reset() then re-arms
     * lazyLoad for the next view.
     */
    override fun onDestroyView() {
        hideSoftInput()
        super.onDestroyView()
        reset()
    }
    
    /**
     * The default leaves every key event unhandled.
     */
    open fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
