package com.zm.module.task.component

import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal class VideoCallbackHandler(
    private val view: WVJBWebView
) : WVJBWebView.k<Any, Any> {

    override fun a(obj: Any?, wvjbResponseCallback: WVJBWebView.n<Any>) {
        try {
            val params = JSONObject((obj?.toString() ?: ""))
            val callBack = params.getString("callBack")
            // read but not used; a missing field still fails the call
            params.getString("video_pos")
            view.x(callBack)
            wvjbResponseCallback.a("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            wvjbResponseCallback.a("0")
        }
    }
}
