/*
 * Bridge handler that ignores its payload, sends a user action log and a GAME_QUIZ report, then
 * calls the page's "guessAdCallback" handler and answers "1".
 */
package com.zm.module.task.component

import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import reporting.EventTracker.ActionLogSender
import wendu.webviewjavascriptbridge.WVJBWebView

internal class VideoSuccessHandler(
    private val view: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(obj: Any?, wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            // Both reports run before the page callback, so an exception in either one skips
            // guessAdCallback and answers "0".
            ActionLogSender.send(
                "user_action", mutableListOf(
                    "null", "open_box_video_play_success", "null", "null"
                )
            )
            BigDataReportV2.report(BigDataReportKey.GAME_QUIZ.value, "bx_s")
            view.callHandler("guessAdCallback")
            wvjbResponseCallback.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            wvjbResponseCallback.onResult("0")
        }
    }
}
