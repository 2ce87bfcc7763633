package com.zm.module.task.component

import configs.Constants
import wendu.webviewjavascriptbridge.WVJBWebView

internal object CheckStateHandler : WVJBWebView.k<Any?, Any?> {

    override fun a(data: Any?, callback: WVJBWebView.n<Any?>) {
        try {
            // Passes the negated config.enabled, or "0" if reading it throws.
            callback.a(!Constants.config.enabled)
        } catch (e: Exception) {
            callback.a("0")
        }
    }
}
