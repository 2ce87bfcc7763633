/*
 * Relays an ad-close result code to the named JavaScript bridge handler on the WebView, then
 * closes the shared normal ad dialog. It also logs a close action, plus a red-envelope game report
 * only when adType is "redpacketrain".
 */
package com.zm.module.task.component

import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2

import reporting.EventTracker

import wendu.webviewjavascriptbridge.WVJBWebView

class NormalAdCloseCallback(private val view: WVJBWebView, private val callbackName: String,  private val adType: String, private val step:Int) :
    (Int) -> Unit {
    override fun invoke(code: Int) {
        view.callHandler(callbackName, code)
        // The shared dialog is dismissed only while attached, and allowing state loss lets this
        // run after the host has saved its state.
        if(WVJBWebViewHelper.normalAdDialog.isAdded){
           WVJBWebViewHelper.normalAdDialog.dismissAllowingStateLoss()
        }
        // step goes into both event names. For example, with adType "redpacketrain" and step 2 they
        // are "redpacketrain_close_2" and "2_cl".
        EventTracker.ActionLogSender.send("user_action", listOf(adType, adType + "_close_"+step, "null", "null"))

        if(adType == "redpacketrain"){
            BigDataReportV2.report(BigDataReportKey.GAME_RED_ENVELOPE.value,step.toString()+"_cl")
        }
    }
}
