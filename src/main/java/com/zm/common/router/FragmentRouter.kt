package com.zm.common.router

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.zm.common.BaseFragment
import java.io.Serializable
import java.lang.ref.WeakReference

/**
 * Shows routed fragments inside the attached activity's content view, one over the other, each on
 * the fragment back stack under its path. Work asked for while the activity cannot commit waits for
 * [resume].
 */
open class FragmentRouter {
    private var host: WeakReference<FragmentActivity>? = null
    private val locations = ArrayList<String>()
    /** Paths shown without a back stack entry; leaving them removes the fragment itself. */
    private val unstacked = HashSet<String>()
    private val pending = ArrayList<() -> Unit>()
    private val handler = Handler(Looper.getMainLooper())
    private var delay = 0L

    protected fun attachHost(activity: FragmentActivity) {
        if (host?.get() !== activity) {
            host = WeakReference(activity)
            locations.clear()
            unstacked.clear()
        }
    }

    /** Runs the navigation asked for while the activity was not ready. */
    fun resume() {
        val work = ArrayList(pending)
        pending.clear()
        work.forEach { it() }
    }

    /** Delay in ms before the next navigations run. */
    fun setDelay(ms: Long) {
        delay = ms
    }

    private fun run(action: () -> Unit) {
        val activity = host?.get()
        when {
            activity == null || activity.supportFragmentManager.isStateSaved -> pending.add(action)
            delay > 0 -> handler.postDelayed(action, delay)
            else -> action()
        }
    }

    fun topFragment(): BaseFragment? {
        val fm = host?.get()?.supportFragmentManager ?: return null
        val name = locations.lastOrNull() ?: return null
        return fm.findFragmentByTag(name) as? BaseFragment
    }

    /** Forgets the top location; the fragment itself is popped by the caller (the back press). */
    fun pop() {
        if (locations.isNotEmpty()) locations.removeAt(locations.size - 1)
    }

    fun currentLocation(): String? = locations.lastOrNull()

    fun updateLocation(path: String) {
        if (locations.isEmpty()) locations.add(path) else locations[locations.size - 1] = path
    }

    /** The query of a path such as /a/b?x=1 as a map. */
    fun getParams(path: String): Map<String, Any?> {
        val uri = Uri.parse(path)
        return uri.queryParameterNames.associateWith { uri.getQueryParameter(it) }
    }

    /** Builds the routed fragment of [path] with [params] as its arguments, without showing it. */
    fun getFragment(path: String, params: Map<String, Any?>? = null): Fragment? {
        val postcard = ARouter.getInstance().build(path.substringBefore('?'))
        postcard.with(toBundle(params.orEmpty()))
        return postcard.navigation(host?.get()) as? Fragment
    }

    fun navigate(path: String, params: Map<String, Any?> = emptyMap(), addToBackStack: Boolean = true) {
        run { show(path, params, addToBackStack, false) }
    }

    fun push(path: String, params: Map<String, Any?> = emptyMap(), animation: Boolean = true) {
        run { show(path, params, true, animation) }
    }

    /** Shows [path] in place of the top fragment. */
    fun replace(path: String, params: Map<String, Any?> = emptyMap()) {
        run {
            popTop()
            show(path, params, true, false)
        }
    }

    /**
     * Leaves the top fragment. With none left, the activity closes, unless a page is opened right
     * after (back() then navigate() puts the next page in place of this one).
     */
    fun back() {
        run {
            val activity = host?.get() ?: return@run
            popTop()
            if (locations.isEmpty()) handler.post { if (locations.isEmpty()) activity.finish() }
        }
    }

    /** Pops the fragments above [path]. */
    fun backTo(path: String) {
        run {
            val fm = host?.get()?.supportFragmentManager ?: return@run
            if (locations.contains(path)) {
                while (locations.last() != path) locations.removeAt(locations.size - 1)
                fm.popBackStack(path, 0)
            }
        }
    }

    private fun popTop() {
        val fm = host?.get()?.supportFragmentManager ?: return
        val top = locations.lastOrNull() ?: return
        pop()
        if (unstacked.remove(top)) {
            val transaction = fm.beginTransaction()
            fm.findFragmentByTag(top)?.let { transaction.remove(it) }
            fm.findFragmentByTag(locations.lastOrNull())?.let { transaction.show(it) }
            transaction.commitAllowingStateLoss()
        } else {
            fm.popBackStack()
        }
    }

    private fun show(path: String, params: Map<String, Any?>, addToBackStack: Boolean, animation: Boolean) {
        val activity = host?.get() ?: return
        val postcard = ARouter.getInstance().build(path.substringBefore('?')).with(toBundle(getParams(path) + params))
        val target = postcard.navigation(activity) as? Fragment ?: return
        val fm = activity.supportFragmentManager
        val transaction = fm.beginTransaction()
        if (animation) transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        fm.findFragmentByTag(locations.lastOrNull())?.let { transaction.hide(it) }
        transaction.add(android.R.id.content, target, path)
        if (addToBackStack) transaction.addToBackStack(path) else unstacked.add(path)
        locations.add(path)
        transaction.commitAllowingStateLoss()
    }

    private fun toBundle(params: Map<String, Any?>): Bundle = Bundle().apply {
        for ((key, value) in params) {
            when (value) {
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Boolean -> putBoolean(key, value)
                is Double -> putDouble(key, value)
                is Float -> putFloat(key, value)
                is String -> putString(key, value)
                is Parcelable -> putParcelable(key, value)
                is Serializable -> putSerializable(key, value)
                null -> putString(key, null)
                else -> putString(key, value.toString())
            }
        }
    }
}
