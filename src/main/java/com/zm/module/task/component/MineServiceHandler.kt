package com.zm.module.task.component

import com.zm.common.router.Router
import service.IMineService
import wendu.webviewjavascriptbridge.WVJBWebView

internal object MineServiceHandler : WVJBWebView.k<Any, Any> {

    override fun a(obj: Any?, wvjbResponseCallback: WVJBWebView.n<Any>) {
        (Router.getService("/mine/service") as IMineService).openPage(obj?.toString() ?: "1")
    }
}
