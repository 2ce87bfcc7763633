package livedata

import android.os.AsyncTask
import androidx.lifecycle.LiveData
import com.zm.common.Kue
import configs.http
import configs.responseCode
import configs.toEntity
import data.CoinInfoEntity
import repository.CoinInfoRequest

/** The user's coin balance from the back end, as last fetched by [refresh]. */
object CoinInfoLiveData : LiveData<CoinInfoEntity>() {

    /** Fetches the balance (the request is synchronous, so it runs on a pool thread). */
    fun refresh() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            val response = Kue.kue.http.request(CoinInfoRequest) ?: return@execute
            if (responseCode(response) == 0) postValue(response.toEntity(CoinInfoEntity::class.java))
        }
    }
}
