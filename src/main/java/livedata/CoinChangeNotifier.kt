package livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/** Tells its observers that the user's coins changed. */
object CoinChangeNotifier {
    val liveData = MutableLiveData<Boolean>()

    /** Observes for [owner]; an observer added before for another owner now hears for this one. */
    fun addObserver(owner: LifecycleOwner, observer: Observer<Boolean>) {
        liveData.removeObserver(observer)
        liveData.observe(owner, observer)
    }
}
