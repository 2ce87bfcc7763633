/*
 * Bottom-navigation service, registered with ARouter at /main/service, that delegates to the
 * MainFragment in the current activity. Both lookups get BaseActivity.currentActivity and scan its
 * fragment manager for the first MainFragment. They then pass the path to that fragment. If there
 * is no activity or no MainFragment, they return null.
 */
package com.zm.clean.component

import android.content.Context
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseActivity
import service.OnBottomNavigationSelected

@Route(path = "/main/service")
class MainService : OnBottomNavigationSelected {

    /**
     * Nothing is set up here; the target fragment is found again on each call.
     */
    override fun init(context: Context?) {

    }

    override fun createFragment(path: String): Fragment? {
        val activity = BaseActivity.currentActivity()
        if (activity != null) {
            val fragments = activity.supportFragmentManager?.fragments
            if (fragments != null) {
                for (fragment in fragments) {
                    if (fragment is MainFragment) {
                        return fragment.getFragmentByPath(path)
                    }
                }
            }
        }
        return null
    }

    /**
     * Like createFragment, but asks MainFragment to select the tab for the path and returns what
     * selectTabByPath gives.
     */
    override fun findFragment(path: String): Fragment? {
        val activity = BaseActivity.currentActivity()
        if (activity != null) {
            val fragments = activity.supportFragmentManager?.fragments
            if (fragments != null) {
                for (fragment in fragments) {
                    if (fragment is MainFragment) {
                        return fragment.selectTabByPath(path)
                    }
                }
            }
        }
        return null
    }
}
