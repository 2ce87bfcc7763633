/*
 * Bridge handler that asks the main navigation service to find the fragment at route
 * "/module_task/index". It ignores the payload and sends no reply.
 */
package com.zm.module.task.component

import com.zm.common.router.Router
import service.OnBottomNavigationSelected
import wendu.webviewjavascriptbridge.WVJBWebView

internal object TaskIndexHandler : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(obj: Any?, wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
        with(Router.getService("/main/service") as OnBottomNavigationSelected) {
            findFragment("/module_task/index")
        }
    }
}
