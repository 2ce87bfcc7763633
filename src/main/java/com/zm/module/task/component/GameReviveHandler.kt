/*
 * Turns a revive request from the page into one of two page callbacks and replies "1", or "0"
 * after logging an error.
 */
package com.zm.module.task.component

import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal class GameReviveHandler(
  private val webView: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {
  override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
    try {
      val obj = JSONObject(data.toString())
      // Without a "type" key the value is 0, which picks the spirit callback.
      val type = if (obj.has("type")) obj.getInt("type") else 0

      if (type == 1) {
        webView.callHandler("gameReviveCallback")
      } else {
        webView.callHandler("gameSpiritCallback")
      }

      callback.onResult("1")
    } catch (e: Throwable) {
      e.printStackTrace()
      callback.onResult("0")
    }
  }
}
