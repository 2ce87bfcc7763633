package com.zm.module.task.component

import com.zm.module.task.viewmodel.GameViewModel

import wendu.webviewjavascriptbridge.WVJBWebView

class JumpAdDialogCallback(private val model: GameViewModel, private val view: WVJBWebView) :()->Unit{
    override fun invoke() {
        val intReward = WVJBWebViewHelper.helper.args.getInt("level")
        model.level = intReward
        view.n(WVJBWebViewHelper.helper.args.getString("callBack"))
        WVJBWebViewHelper.helper.jumpAdDialog.dismissAllowingStateLoss()
    }
}
