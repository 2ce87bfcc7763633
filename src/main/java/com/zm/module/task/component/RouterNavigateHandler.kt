package com.zm.module.task.component

import com.zm.common.router.Router
import wendu.webviewjavascriptbridge.WVJBWebView

internal object RouterNavigateHandler : WVJBWebView.k<Any, Any> {
  /**
   * The data is ignored and the callback is never used, so this only navigates home.
   */
  override fun a(data: Any, callback: WVJBWebView.n<Any>) {
    Router.instance.navigateHome()
  }
}
