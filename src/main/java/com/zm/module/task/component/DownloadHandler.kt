package com.zm.module.task.component

import com.zm.common.router.Router
import org.json.JSONObject
import utils.download.DownloadEntrance
import wendu.webviewjavascriptbridge.WVJBWebView

internal object DownloadHandler : WVJBWebView.k<Any, Any> {

    override fun a(obj: Any?, wvjbResponseCallback: WVJBWebView.n<Any>) {
        val params = JSONObject((obj?.toString() ?: ""))
        val url = params.getString("url")
        if (url.isNotEmpty()) {
            Router.currentActivity()?.let {
                DownloadEntrance().start(it, 1, url, "", "", 0)
            }
        }
    }
}
