/*
 * Answers a login request from the page. If Constants.isLogin is false, it replies true at once.
 * Otherwise it routes to the login screen with the payload's "from" value, logs a click event and
 * replies false. Errors reply "0".
 */
package com.zm.module.task.component

import com.zm.common.router.Router
import configs.Constants
import org.json.JSONObject
import reporting.EventTracker
import wendu.webviewjavascriptbridge.WVJBWebView

internal object LoginRedirectHandler : WVJBWebView.WVJBHandler<Any, Any> {
  override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
    try {
      if (!Constants.isLogin) {
        callback.onResult(true)
        return
      }

      val obj = JSONObject(data.toString())
      // A missing key passes an empty source to both the route and the event.
      val from = if (obj.has("from")) obj.getString("from") else ""

      Router.navigate("/module_mine/index/login", mapOf("from" to from))

      if (from != null) {
        EventTracker.ActionLogSender.send("user_action", listOf("login", "login_click", "null", "null", from))
      }

      callback.onResult(false)
    } catch (e: Exception) {
      callback.onResult("0")
    }
  }
}
