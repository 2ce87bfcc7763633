package com.zm.module.task.component

import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import reporting.ActionLogSender
import wendu.webviewjavascriptbridge.WVJBWebView

internal class VideoSuccessHandler(
    private val view: WVJBWebView
) : WVJBWebView.k<Any, Any> {

    override fun a(obj: Any?, wvjbResponseCallback: WVJBWebView.n<Any>) {
        try {
            ActionLogSender.send(
                "user_action", mutableListOf(
                    "null", "open_box_video_play_success", "null", "null"
                )
            )
            BigDataReportV2.report(BigDataReportKey.GAME_QUIZ.value, "bx_s")
            view.x("guessAdCallback")
            wvjbResponseCallback.a("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            wvjbResponseCallback.a("0")
        }
    }
}
