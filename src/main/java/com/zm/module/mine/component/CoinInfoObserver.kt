/*
 * Refreshes the shared coin info on every notification, ignoring the delivered Boolean.
 */
package com.zm.module.mine.component

import androidx.lifecycle.Observer
import livedata.CoinInfoLiveData

internal object CoinInfoObserver : Observer<Boolean> {
    override fun onChanged(it: Boolean?) {
        CoinInfoLiveData.refresh()
    }
}
