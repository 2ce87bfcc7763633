/*
 * Bridge handler that calls the JavaScript handler named in the payload's "callBack" field and
 * then answers "1", or "0" on error.
 */
package com.zm.module.task.component

import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal class VideoCallbackHandler(
    private val view: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(obj: Any?, wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            val params = JSONObject((obj?.toString() ?: ""))
            val callBack = params.getString("callBack")
            // read but not used; a missing field still fails the call
            params.getString("video_pos")
            // The page picks the handler name, so {"callBack":"done","video_pos":"1"} calls done
            // with no data.
            view.callHandler(callBack)
            wvjbResponseCallback.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            wvjbResponseCallback.onResult("0")
        }
    }
}
