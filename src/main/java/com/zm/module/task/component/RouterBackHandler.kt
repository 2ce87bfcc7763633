package com.zm.module.task.component

import com.zm.common.router.Router

import wendu.webviewjavascriptbridge.WVJBWebView

object RouterBackHandler : WVJBWebView.k<Any, Any> {

    override fun a(data: Any?, responseCallback: WVJBWebView.n<Any>?) {
        Router.back()
    }
}
