/*
 * Sends the app back to the "/app/index" route on any bridge call; the callback is never answered.
 */
package com.zm.module.task.component

import com.zm.common.router.Router
import wendu.webviewjavascriptbridge.WVJBWebView

internal object RouterNavigateHandler : WVJBWebView.WVJBHandler<Any, Any> {
  override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
    Router.backTo("/app/index")
  }
}
