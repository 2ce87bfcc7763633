/*
 * Handles a finished sign-in video. It dismisses the sign-in dialog if it is added, records the
 * play-success event with both trackers, then calls the page's signInVideoAdCallback handler.
 */
package com.zm.module.task.component

import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2

import reporting.EventTracker

import wendu.webviewjavascriptbridge.WVJBWebView

class SignInVideoAdCallback(private val view: WVJBWebView): (() -> Unit) {
    override fun invoke() {
        if (WVJBWebViewHelper.checkInDialog.isAdded) {
            WVJBWebViewHelper.checkInDialog.dismissAllowingStateLoss()
        }
        EventTracker.ActionLogSender.send("user_action", listOf("fuli_tab", "fuli_sign_2b_video_play_success", "null", "null"))
        BigDataReportV2.report(BigDataReportKey.FULI_PAGE_EN.value, "jlvd_o")
        view.callHandler("signInVideoAdCallback")
    }
}
