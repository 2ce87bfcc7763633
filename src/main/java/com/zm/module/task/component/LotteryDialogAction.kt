/*
 * Asks the shared exchange dialog to load an ad of the given type; type 2 also logs an
 * extra-gold-coins action and a big-turntable report.
 */
package com.zm.module.task.component

import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import reporting.EventTracker

class LotteryDialogAction(private val type: Int) : () -> Unit {
    override fun invoke() {
        WVJBWebViewHelper.exchangeDialog.loadAd(type)
        if (type == 2) {
            EventTracker.ActionLogSender.send("user_action",
                    listOf("lottery", "extra_gold_coins", "null", "null"))

            BigDataReportV2.report(BigDataReportKey.GAME_BIG_TURNTABLE.value, "ew_c")
        }
    }
}
