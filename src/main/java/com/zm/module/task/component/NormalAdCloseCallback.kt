package com.zm.module.task.component

import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2

import reporting.EventTracker

import wendu.webviewjavascriptbridge.WVJBWebView

class NormalAdCloseCallback(private val view: WVJBWebView, private val callbackName: String,  private val adType: String, private val step:Int) :
    (Int) -> Unit {
    override fun invoke(code: Int) {
        view.o(callbackName, code)
        val helper = WVJBWebViewHelper.helper
        if(helper.normalAdDialog.isAdded){
           helper.normalAdDialog.dismissAllowingStateLoss()
        }
        EventTracker.track("user_action", listOf(adType, adType + "_close_"+step, "null", "null"))

        if(adType == "redpacketrain"){
            BigDataReportV2.report(BigDataReportKey.GAME_RED_ENVELOPE.value,step.toString()+"_cl")
        }
    }
}
