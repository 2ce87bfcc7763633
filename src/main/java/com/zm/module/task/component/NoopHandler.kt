package com.zm.module.task.component

import wendu.webviewjavascriptbridge.WVJBWebView

internal object NoopHandler : WVJBWebView.k<Any, Any> {

    override fun a(obj: Any?, wvjbResponseCallback: WVJBWebView.n<Any>) {
        // no-op
    }
}
