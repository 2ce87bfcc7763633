/*
 * Runs after a game ad ends, reading the shared WVJBWebViewHelper.params, which must be filled
 * before it is invoked.
 */
package com.zm.module.task.component

import com.zm.module.task.viewmodel.GameViewModel
import wendu.webviewjavascriptbridge.WVJBWebView

internal class GameAdSuccessAction(private val model: GameViewModel, private val view: WVJBWebView) : () -> Unit {

    override operator fun invoke() {
        WVJBWebViewHelper.params.run {
            // Only the reward depends on isSuccess; the gameDoubleCallback call and the dismissal
            // run either way.
            if (getBoolean("isSuccess")) model.doubleReward(getInt("level"))
            view.callHandler("gameDoubleCallback")
            WVJBWebViewHelper.gameAdDialog.dismissAllowingStateLoss()
        }
    }

}
