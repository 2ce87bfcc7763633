package com.zm.module.task.component

import configs.Constants

import wendu.webviewjavascriptbridge.WVJBWebView

object LoginStateHandler : WVJBWebView.k<Any, Any> {

    override fun a(data: Any?, responseCallback:WVJBWebView.n<Any>) {
        try {
            responseCallback.a(!Constants.isLogin)
        } catch (e: Exception) {
            responseCallback.a("0")
        }
    }
}
