/*
 * After the jump ad, moves the model to the level stored in WVJBWebViewHelper.levelJson, calls the
 * page handler named by its callBack field, then dismisses the jump dialog.
 */
package com.zm.module.task.component

import com.zm.module.task.viewmodel.GameViewModel
import wendu.webviewjavascriptbridge.WVJBWebView

internal class JumpAdSuccessAction(private val model: GameViewModel, private val view: WVJBWebView) : () -> Unit {

    override operator fun invoke() {
        WVJBWebViewHelper.levelJson.run {
            model.jumpToLevel(getInt("level"))
            view.callHandler(getString("callBack"))
            WVJBWebViewHelper.jumpDialog.dismissAllowingStateLoss()
        }
    }

}
