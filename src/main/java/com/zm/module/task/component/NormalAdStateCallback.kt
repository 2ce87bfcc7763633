/*
 * Acts on the code fixed at construction. Codes 3 and 5 close the ad dialog, code 6 notifies the
 * page and advances the reward step, and other codes do nothing.
 */
package com.zm.module.task.component

import com.zm.module.task.viewmodel.GameViewModel

import wendu.webviewjavascriptbridge.WVJBWebView

class NormalAdStateCallback(private val code: Int,private val view: WVJBWebView, private val callbackName: String,private val model: GameViewModel?) :
    (()->Unit) {
    override fun invoke() {
        if (code == 3 || code == 5) {
            WVJBWebViewHelper.normalAdDialog.close()
        }else if(code == 6){
            view.callHandler(callbackName, code)
            // With a null model, only the page is notified.
            model?.onRewardStep()
        }
    }
}
