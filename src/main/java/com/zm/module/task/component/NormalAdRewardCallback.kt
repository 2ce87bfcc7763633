/*
 * Relays an ad reward result code to the named JavaScript bridge handler and closes the shared
 * normal ad dialog if it is attached; analytics are sent only for code 3.
 */
package com.zm.module.task.component

import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2

import reporting.EventTracker

import wendu.webviewjavascriptbridge.WVJBWebView

class NormalAdRewardCallback(private val adType: String, private val view: WVJBWebView, private val callbackName: String) :
    (Int) -> Unit {
    override fun invoke(code: Int) {
        // Only code 3 counts as a finished video play; other codes skip both reports but still
        // reach the page.
        if (code == 3) {
            EventTracker.ActionLogSender.send("user_action", listOf(adType, adType + "_video_play_success", "null", "null"))

            if(adType == "redpacketrain"){
                BigDataReportV2.report(BigDataReportKey.GAME_RED_ENVELOPE.value, "vd_c")
            }
        }
        view.callHandler(callbackName, code)
        if (WVJBWebViewHelper.normalAdDialog.isAdded) {
            WVJBWebViewHelper.normalAdDialog.dismissAllowingStateLoss()
        }
    }
}
