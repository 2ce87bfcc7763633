/*
 * LiveData observer that, on each coin update, asks WVJBWebViewHelper to show the game ad dialog
 * and then refreshes the shared coin info.
 */
package com.zm.module.task.component

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.zm.module.task.data.GameCoinEntity
import com.zm.module.task.viewmodel.GameViewModel
import kotlin.reflect.KProperty
import livedata.CoinInfoLiveData
import wendu.webviewjavascriptbridge.WVJBWebView

internal class CoinRefreshObserver(
    private val fragment: Fragment,
    private val viewModel: Lazy<GameViewModel>,
    // metadata of the delegated view model property
    private val viewModelProperty: KProperty<*>,
    private val view: WVJBWebView
) : Observer<GameCoinEntity> {

    override fun onChanged(entity: GameCoinEntity?) {
        // Reading viewModel.value creates the lazy view model on first use, and a null entity is
        // handed to the helper as is.
        WVJBWebViewHelper.showGameAdDialog(fragment, entity, viewModel.value, view)
        CoinInfoLiveData.refresh()
    }
}
