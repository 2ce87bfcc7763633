/*
 * Bridge handler that forwards each native call message, as text, to
 * WVJBWebViewHelper.handleGameMessage.
 */
package com.zm.module.task.component

import androidx.fragment.app.Fragment
import wendu.webviewjavascriptbridge.WVJBWebView

internal class NativeCallHandler(
    private val fragment: Fragment,
    private val view: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(obj: Any?, wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
        // A null payload throws NullPointerException at !! before the helper runs, and nothing
        // here catches it.
        WVJBWebViewHelper.handleGameMessage(fragment, obj!!.toString(), wvjbResponseCallback, view)
    }
}
