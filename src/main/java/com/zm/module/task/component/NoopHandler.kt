/*
 * Bridge handler that accepts any message and does nothing, not even answering the callback.
 */
package com.zm.module.task.component

import wendu.webviewjavascriptbridge.WVJBWebView

internal object NoopHandler : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(obj: Any?, wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
        // no-op
    }
}
