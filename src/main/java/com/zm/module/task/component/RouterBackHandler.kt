/*
 * Moves the router back one step on each bridge call and never replies to the page.
 */
package com.zm.module.task.component

import com.zm.common.router.Router

import wendu.webviewjavascriptbridge.WVJBWebView

object RouterBackHandler : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any?, responseCallback: WVJBWebView.WVJBResponseCallback<Any?>?) {
        Router.back()
    }
}
