package livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * The app-wide call to reload the web pages (post true). An event: an observer hears only what is
 * posted after it starts observing.
 */
object RefreshLiveData : MutableLiveData<Boolean>() {

    fun observeEvent(owner: LifecycleOwner, observer: Observer<Boolean>) {
        val skip = booleanArrayOf(value != null)
        observe(owner, Observer {
            if (skip[0]) skip[0] = false else observer.onChanged(it)
        })
    }
}
