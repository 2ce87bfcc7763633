/*
 * Bridge handler that passes each message as a string, together with its callback, the fragment
 * and the web view, to WVJBWebViewHelper.handleGameMessage, leaving any reply to it.
 */
package com.zm.module.task.component

import androidx.fragment.app.Fragment
import wendu.webviewjavascriptbridge.WVJBWebView

internal class WebCallHandler(private val fragment: Fragment, private val view: WVJBWebView) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        WVJBWebViewHelper.handleGameMessage(fragment, data.toString(), callback, view)
    }
}
