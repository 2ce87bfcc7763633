/*
 * Turns a bridge call into one of two handler calls back on the same view, chosen by the payload's
 * integer type. It replies "1" on success, or "0" on any Throwable.
 */
package com.zm.module.task.component

import org.json.JSONObject

import wendu.webviewjavascriptbridge.WVJBWebView

class GameCallbackHandler(private val view: WVJBWebView) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, responseCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            // A null payload becomes the text "null", which fails to parse and replies "0".
            val jsonObject = JSONObject(data.toString())
            val type = if (jsonObject.has("type")) jsonObject.getInt("type") else 0
            // Only type 1 revives; a missing type reads as 0 and goes to the spirit handler.
            if (type == 1) {
                view.callHandler("gameReviveCallback")
            } else {
                view.callHandler("gameSpiritCallback")
            }

            responseCallback.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            responseCallback.onResult("0")

        }
    }
}
