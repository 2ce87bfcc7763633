/*
 * Runs when a lottery ad completes: for type 2 it logs an extra-video success action and a
 * big-turntable report, then it always calls the page's lotteryAdCallback and closes the exchange
 * dialog if that dialog is attached.
 */
package com.zm.module.task.component

import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import reporting.EventTracker
import wendu.webviewjavascriptbridge.WVJBWebView

class LotteryAdCompleteAction(private val type: Int, private val view: WVJBWebView) : () -> Unit {
    override fun invoke() {
        if (type == 2) {
            EventTracker.ActionLogSender.send("user_action",
                    listOf("lottery", "extra_video_play_success", "null", "null"))

            BigDataReportV2.report(BigDataReportKey.GAME_BIG_TURNTABLE.value, "vd_c")
        }
        view.callHandler("lotteryAdCallback")
        if (WVJBWebViewHelper.exchangeDialog.isAdded) {
            WVJBWebViewHelper.exchangeDialog.dismissAllowingStateLoss()
        }
    }
}
