package com.zm.module.task.component

import wendu.webviewjavascriptbridge.WVJBWebView

class ReloadPageHandler(private val view: WVJBWebView) : WVJBWebView.k<Any, Any> {
    override fun a(data: Any?, responseCallback: WVJBWebView.n<Any>) {
        try {
            view.reload()
            view.clearHistory()
            responseCallback.a("1")
        } catch (e: Exception) {
            responseCallback.a("0")
        }
    }
}
