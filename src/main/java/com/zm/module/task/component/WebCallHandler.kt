package com.zm.module.task.component

import androidx.fragment.app.Fragment
import wendu.webviewjavascriptbridge.WVJBWebView

internal class WebCallHandler<T, R>(private val fragment: Fragment, private val view: WVJBWebView) : WVJBWebView.k<Any, Any> {
    override fun a(data: Any, callback: WVJBWebView.n<Any>) {
        WVJBWebX5ViewHelper.handleWebCall(fragment, data.toString(), callback, view)
    }
}
