/*
 * Runs after the sign-in video ad plays. It closes the shared check-in dialog if it is attached,
 * sends two analytics events, then notifies the page through signInVideoAdCallback.
 */
package com.zm.module.task.component

import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import reporting.EventTracker
import wendu.webviewjavascriptbridge.WVJBWebView

internal class SignInVideoAdAction(
  private val webView: WVJBWebView
) : () -> Unit {
  override fun invoke() {
    if (WVJBWebViewHelper.checkInDialog.isAdded) {
      // The state-loss variant can still dismiss after the host has saved its state.
      WVJBWebViewHelper.checkInDialog.dismissAllowingStateLoss()
    }
    EventTracker.ActionLogSender.send("user_action", listOf("fuli_tab", "fuli_sign_2b_video_play_success", "null", "null"))
    BigDataReportV2.report(BigDataReportKey.FULI_PAGE_EN.value, "jlvd_o")
    webView.callHandler("signInVideoAdCallback")
  }
}
