package com.zm.module.task.component

import com.zm.module.task.viewmodel.GameViewModel
import wendu.webviewjavascriptbridge.WVJBWebView

internal class JumpAdSuccessAction(private val model: GameViewModel, private val view: WVJBWebView) : () -> Unit {

    override operator fun invoke() {
        WVJBWebX5ViewHelper.getJumpParams(WVJBWebX5ViewHelper.instance).run {
            // Jumps unconditionally, with no success flag, and the callback name comes from the
            // "callBack" value.
            model.jumpToLevel(getInt("level"))
            view.x(getString("callBack"))
            WVJBWebX5ViewHelper.getJumpAdDialog(WVJBWebX5ViewHelper.instance).dismissAllowingStateLoss()
        }
    }

}
