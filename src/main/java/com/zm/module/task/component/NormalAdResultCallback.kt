/*
 * Acts on an ad result code. Codes 3 and 5 close the shared ad dialog. Code 6 sends the code to
 * the named page callback and advances the reward step. Other codes do nothing.
 */
package com.zm.module.task.component

import com.zm.module.task.viewmodel.GameViewModel
import wendu.webviewjavascriptbridge.WVJBWebView

internal class NormalAdResultCallback(
  private val code: Int,
  private val webView: WVJBWebView,
  private val callbackName: String,
  private val model: GameViewModel?
) : () -> Unit {
  override fun invoke() {
    if (code == 3 || code == 5) {
      WVJBWebViewHelper.normalAdDialog.close()
    } else if (code == 6) {
      webView.callHandler(callbackName, code)
      model?.onRewardStep()
    }
  }
}
