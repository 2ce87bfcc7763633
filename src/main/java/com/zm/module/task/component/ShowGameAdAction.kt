package com.zm.module.task.component

object ShowGameAdAction : () -> Unit {
    override fun invoke() {
        val helper = WVJBWebViewHelper
        // Shows the ad through the single dialog held by the shared helper.
        helper.gameAdDialog.showAd()
    }
}
