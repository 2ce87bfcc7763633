package com.zm.module.task.component

import org.json.JSONObject

import wendu.webviewjavascriptbridge.WVJBWebView

class GameCallbackHandler(private val view: WVJBWebView) : WVJBWebView.k<Any, Any> {
    override fun a(data: Any?, responseCallback: WVJBWebView.n<Any>) {
        try {
            val jsonObject = JSONObject(data.toString())
            val type = if (jsonObject.has("type")) jsonObject.getInt("type") else 0
            if (type == 1) {
                view.n("gameReviveCallback")
            } else {
                view.n("gameSpiritCallback")
            }

            responseCallback.a("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            responseCallback.a("0")

        }
    }
}
