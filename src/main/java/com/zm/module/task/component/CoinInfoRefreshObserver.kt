/*
 * LiveData observer that ignores the emitted GameCoinEntity and only calls
 * CoinInfoLiveData.refresh() on each change.
 */
package com.zm.module.task.component

import androidx.lifecycle.Observer
import com.zm.module.task.data.GameCoinEntity
import livedata.CoinInfoLiveData

internal object CoinInfoRefreshObserver : Observer<GameCoinEntity> {

    override fun onChanged(t: GameCoinEntity?) {
        CoinInfoLiveData.refresh()
    }
}
