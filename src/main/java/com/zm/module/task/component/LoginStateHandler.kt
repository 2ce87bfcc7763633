/*
 * Replies with the negation of Constants.isLogin as a boolean, or "0" if reading it throws.
 */
package com.zm.module.task.component

import configs.Constants

import wendu.webviewjavascriptbridge.WVJBWebView

object LoginStateHandler : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any?, responseCallback:WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            responseCallback.onResult(!Constants.isLogin)
        } catch (e: Exception) {
            responseCallback.onResult("0")
        }
    }
}
