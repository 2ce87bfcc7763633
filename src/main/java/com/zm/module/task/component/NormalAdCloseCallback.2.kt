package com.zm.module.task.component

import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import reporting.EventTracker
import wendu.WVJBWebView

internal class NormalAdCloseCallback(
  private val webView: WVJBWebView,
  private val callbackName: String,
  private val adType: String,
  private val index: Int
) : (Int) -> Unit {
  override fun invoke(code: Int) {
    // Every code is forwarded first, before the dialog is dismissed and before any event is sent.
    webView.y(callbackName, code)
    val helper = WVJBWebX5ViewHelper
    if (helper.adDialog(helper).isAdded) {
      helper.adDialog(helper).dismissAllowingStateLoss()
    }
    // index goes into both event names. For example, with adType "redpacketrain" and index 2 they
    // are "redpacketrain_close_2" and "2_cl".
    EventTracker.sendAction("user_action", listOf(adType, "${adType}_close_$index", "null", "null"))
    if (adType == "redpacketrain") {
      BigDataReportV2.report(BigDataReportKey.GAME_RED_ENVELOPE.value, "${index}_cl")
    }
  }
}
