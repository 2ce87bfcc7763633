/*
 * Bridge handler that ignores its data, calls the page's "signInVideoAdCallback" handler on the
 * same web view, and replies "1", or "0" if that call throws.
 */
package com.zm.module.task.component

import wendu.webviewjavascriptbridge.WVJBWebView

internal class SignInVideoAdHandler(private val view: WVJBWebView) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            view.callHandler("signInVideoAdCallback")
            callback.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
