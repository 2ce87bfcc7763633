/*
 * Bridge handler that starts a download through DownloadEntrance for the JSON "url" field, using
 * the current activity, and sends no reply.
 */
package com.zm.module.task.component

import com.zm.common.router.Router
import org.json.JSONObject
import utils.download.DownloadEntrance
import wendu.webviewjavascriptbridge.WVJBWebView

internal object DownloadHandler : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(obj: Any?, wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
        // Malformed JSON or a missing "url" throws out of the handler, because nothing here
        // catches it.
        val params = JSONObject((obj?.toString() ?: ""))
        val url = params.getString("url")
        if (url.isNotEmpty()) {
            Router.currentActivity()?.let {
                DownloadEntrance().download(it, 1, url, "", "", 0)
            }
        }
    }
}
