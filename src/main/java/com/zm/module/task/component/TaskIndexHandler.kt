package com.zm.module.task.component

import com.zm.common.router.Router
import service.OnBottomNavigationSelected
import wendu.webviewjavascriptbridge.WVJBWebView

internal object TaskIndexHandler : WVJBWebView.k<Any, Any> {

    override fun a(obj: Any?, wvjbResponseCallback: WVJBWebView.n<Any>) {
        with(Router.getService("/main/service") as OnBottomNavigationSelected) {
            findFragment("/module_task/index")
        }
    }
}
