/*
 * Jumps the view model to the level stored in WVJBWebViewHelper.levelJson, calls the page handler
 * named by its callBack field, then dismisses the jump dialog.
 */
package com.zm.module.task.component

import com.zm.module.task.viewmodel.GameViewModel

import wendu.webviewjavascriptbridge.WVJBWebView

class JumpAdDialogCallback(private val model: GameViewModel, private val view: WVJBWebView) :()->Unit{
    override fun invoke() {
        model.jumpToLevel(WVJBWebViewHelper.levelJson.getInt("level"))
        view.callHandler(WVJBWebViewHelper.levelJson.getString("callBack"))
        WVJBWebViewHelper.jumpDialog.dismissAllowingStateLoss()
    }
}
