package com.zm.module.task.component

import wendu.webviewjavascriptbridge.WVJBWebView

internal class ReloadWebViewHandler(
  private val webView: WVJBWebView
) : WVJBWebView.k<Any, Any> {
  override fun a(data: Any, callback: WVJBWebView.n<Any>) {
    try {
      webView.reload()
      webView.clearHistory()
      // Any exception from reload or clearHistory replies "0" instead.
      callback.a("1")
    } catch (e: Exception) {
      callback.a("0")
    }
  }
}
