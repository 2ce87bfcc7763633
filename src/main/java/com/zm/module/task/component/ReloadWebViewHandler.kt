/*
 * Reloads the bridged web view at the page's request and clears its back history, replying "1", or
 * "0" on an exception.
 */
package com.zm.module.task.component

import wendu.webviewjavascriptbridge.WVJBWebView

internal class ReloadWebViewHandler(
  private val webView: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {
  override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
    try {
      webView.reload()
      webView.clearHistory()
      callback.onResult("1")
    } catch (e: Exception) {
      callback.onResult("0")
    }
  }
}
