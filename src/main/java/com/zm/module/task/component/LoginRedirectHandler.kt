package com.zm.module.task.component

import com.zm.common.router.Router
import configs.Constants
import org.json.JSONObject
import reporting.EventTracker
import wendu.webviewjavascriptbridge.WVJBWebView

internal object LoginRedirectHandler : WVJBWebView.k<Any, Any> {
  override fun a(data: Any, callback: WVJBWebView.n<Any>) {
    try {
      // When isLogin() is false, this replies true and skips navigation.
      if (!Constants.isLogin()) {
        callback.a(true)
        return
      }

      val obj = JSONObject(data.toString())
      // A missing "from" key becomes an empty string, which is still sent as the route parameter
      // and the event field.
      val from = if (obj.has("from")) obj.getString("from") else ""

      Router.instance.navigate("/module_mine/index/login", mapOf("from" to from))

      if (from != null) {
        EventTracker.sendAction("user_action", listOf("login", "login_click", "null", "null", from))
      }

      callback.a(false)
    } catch (e: Exception) {
      callback.a("0")
    }
  }
}
