package com.zm.module.task.component

import configs.Constants
import wendu.webviewjavascriptbridge.WVJBWebView

internal object CheckStateHandler : WVJBWebView.WVJBHandler<Any?, Any?> {

    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            // Passes whether no user is logged in, or "0" if reading it throws.
            callback.onResult(!Constants.isLogin)
        } catch (e: Exception) {
            callback.onResult("0")
        }
    }
}
