package com.zm.module.task.component

import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal class VideoAdCallbackHandler(
    private val view: WVJBWebView?
) : WVJBWebView.k<Any, Any> {

    override fun a(obj: Any?, wvjbResponseCallback: WVJBWebView.n<Any>) {
        try {
            val params = JSONObject((obj?.toString() ?: ""))
            val taskId = params.getInt("taskId")
            view?.y("videoAdCallback", taskId)
            wvjbResponseCallback.a("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            wvjbResponseCallback.a("0")
        }
    }
}
