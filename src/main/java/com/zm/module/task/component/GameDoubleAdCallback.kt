/*
 * Runs after a doubling ad: reads the shared WVJBWebViewHelper.params, doubles the reward for
 * "level" if "isSuccess" is true, then calls the page's gameDoubleCallback and dismisses the game
 * ad dialog.
 */
package com.zm.module.task.component

import com.zm.module.task.viewmodel.GameViewModel
import wendu.webviewjavascriptbridge.WVJBWebView

class GameDoubleAdCallback(private val model: GameViewModel, private val view: WVJBWebView) : () -> Unit {

    override fun invoke() {
        val data = WVJBWebViewHelper.params
        if (data.getBoolean("isSuccess")){
            model.doubleReward(data.getInt("level"))
        }
        view.callHandler("gameDoubleCallback")
        WVJBWebViewHelper.gameAdDialog.dismissAllowingStateLoss()
    }
}
