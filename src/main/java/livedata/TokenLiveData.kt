package livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zm.common.Kue
import configs.http

/**
 * Whether the token is valid, as the last refresh (/refresh) found it.
 */
object TokenLiveData {
    val liveData = MutableLiveData<Boolean>()

    fun observe(owner: LifecycleOwner, observer: Observer<Boolean>) = liveData.observe(owner, observer)

    fun refresh() {
        Kue.kue.http.request(RefreshTokenRequest)
    }
}
