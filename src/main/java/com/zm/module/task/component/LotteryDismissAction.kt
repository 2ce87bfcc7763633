/*
 * Passes the lottery type to the shared exchange dialog on every call, and for type 2 only also
 * logs and reports the extra gold coins event.
 */
package com.zm.module.task.component

import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import reporting.EventTracker

internal class LotteryDismissAction(private val type: Int) : () -> Unit {

    override operator fun invoke() {
        WVJBWebViewHelper.exchangeDialog.setType(type)
        if (type == 2) {
            EventTracker.ActionLogSender.send("user_action", listOf("lottery", "extra_gold_coins", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.GAME_BIG_TURNTABLE.value, "ew_c")
        }
    }
}
