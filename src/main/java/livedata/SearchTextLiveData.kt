/*
 * Holds the default search suggestions as one shared LiveData, filled by a single background HTTP
 * request started on first access.
 */
package livedata

import androidx.lifecycle.MutableLiveData
import com.zm.common.Kue
import configs.http
import configs.toEntity
import data.DefaultSearchEntity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object SearchTextLiveData : MutableLiveData<List<String>>() {
    init {
        // The request starts once, when the object is first accessed.
        requestSearchText()
    }

    private fun requestSearchText() {
        GlobalScope.launch {
            Kue.kue.http.execute {
                url = "/search/default/list"
                synch = true
            }?.toEntity(DefaultSearchEntity::class.java)?.searchDefaultList?.let {
                // postValue is needed because this runs in a background coroutine; a null at any
                // step leaves the value unset.
                postValue(it)
            }
        }
    }
}
