/*
 * Runs when a lottery ad succeeds. For type 2 it logs and reports the extra-video success event;
 * for every type it then calls the page's lotteryAdCallback handler.
 */
package com.zm.module.task.component

import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import reporting.EventTracker
import wendu.webviewjavascriptbridge.WVJBWebView

internal class LotteryAdSuccessAction(private val type: Int, private val view: WVJBWebView) : () -> Unit {

    override operator fun invoke() {
        if (type == 2) {
            EventTracker.ActionLogSender.send("user_action", listOf("lottery", "extra_video_play_success", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.GAME_BIG_TURNTABLE.value, "vd_c")
        }
        view.callHandler("lotteryAdCallback")
        // The exchange dialog is dismissed only when it is currently added.
        WVJBWebViewHelper.run { if (exchangeDialog.isAdded) exchangeDialog.dismissAllowingStateLoss() }
    }

}
