package com.zm.module.task.component

import wendu.webviewjavascriptbridge.WVJBWebView

internal class SignInVideoAdHandler<T, R>(private val view: WVJBWebView) : WVJBWebView.k<Any, Any> {
    override fun a(data: Any, callback: WVJBWebView.n<Any>) {
        try {
            view.x("signInVideoAdCallback")
            callback.a("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.a("0")
        }
    }
}
