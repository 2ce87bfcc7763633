/*
 * Reloads the bridged page, clears its back history, and replies "1", or "0" if either step
 * throws.
 */
package com.zm.module.task.component

import wendu.webviewjavascriptbridge.WVJBWebView

class ReloadPageHandler(private val view: WVJBWebView) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, responseCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            view.reload()
            view.clearHistory()
            responseCallback.onResult("1")
        } catch (e: Exception) {
            responseCallback.onResult("0")
        }
    }
}
