/*
 * Removes itself from the fragment's lifecycle once an ON_DESTROY event is delivered, so that
 * lifecycle stops holding this observer.
 */
package com.zm.module.task.component

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

class AdLifecycleObserver(private val fragment: Fragment) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(source: LifecycleOwner?) {
        fragment.lifecycle.removeObserver(this)
    }
}
