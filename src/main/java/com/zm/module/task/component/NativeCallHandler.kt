package com.zm.module.task.component

import androidx.fragment.app.Fragment
import wendu.webviewjavascriptbridge.WVJBWebView

internal class NativeCallHandler(
    private val fragment: Fragment,
    private val view: WVJBWebView
) : WVJBWebView.k<Any, Any> {

    override fun a(obj: Any?, wvjbResponseCallback: WVJBWebView.n<Any>) {
        WVJBWebX5ViewHelper.handleNativeCall(fragment, obj!!.toString(), wvjbResponseCallback, view)
    }
}
