/*
 * Bridge handler that opens a mine service page with the payload text, or "1" when the payload is
 * null, and sends no reply.
 */
package com.zm.module.task.component

import com.zm.common.router.Router
import service.IMineService
import wendu.webviewjavascriptbridge.WVJBWebView

internal object MineServiceHandler : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(obj: Any?, wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
        (Router.getService("/mine/service") as IMineService).openPage(obj?.toString() ?: "1")
    }
}
