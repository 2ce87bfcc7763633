/*
 * Bridge handler that checks that a JSON message has "act", "name" and "strategy_id", and replies
 * "1" when all three can be read.
 */
package com.zm.module.task.component

import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal class StrategyCheckHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            JSONObject(data.toString()).also { json ->
                if (json.has("act")  && json.has("name") && json.has("strategy_id")) {
                    val act = json.getString("act")
                    val name = json.getString("name")
                    // getInt accepts numbers and numeric strings such as "12"; a value like "abc"
                    // throws, and the reply is "0".
                    val id = json.getInt("strategy_id")
                    callback.onResult("1")
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }

    companion object {
        val instance = StrategyCheckHandler()
    }
}
