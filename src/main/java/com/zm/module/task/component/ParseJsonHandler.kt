/*
 * Bridge handler that turns a JSON object string into a map of its top-level keys and replies with
 * that map, or with "0" if parsing fails.
 */
package com.zm.module.task.component

import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal class ParseJsonHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            val obj = JSONObject(data.toString())
            callback.onResult(mutableMapOf<String, Any>().also { map ->
                obj.keys().forEach {
                    // Values keep their org.json types, so {"b":{"c":2}} maps b to a JSONObject.
                    map.put(it, obj.get(it))
                }
            })
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }

    companion object {
        val instance = ParseJsonHandler()
    }
}
