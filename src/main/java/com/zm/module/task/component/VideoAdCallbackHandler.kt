/*
 * Bridge handler that reads an integer "taskId" and calls the page's "videoAdCallback" handler
 * with it, answering "1", or "0" on error.
 */
package com.zm.module.task.component

import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal class VideoAdCallbackHandler(
    private val view: WVJBWebView?
) : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(obj: Any?, wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            val params = JSONObject((obj?.toString() ?: ""))
            val taskId = params.getInt("taskId")
            // With a null view the call is skipped, but "1" is still returned.
            view?.callHandler("videoAdCallback", taskId)
            wvjbResponseCallback.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            wvjbResponseCallback.onResult("0")
        }
    }
}
