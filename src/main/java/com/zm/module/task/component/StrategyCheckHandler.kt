package com.zm.module.task.component

import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal class StrategyCheckHandler<T, R> : WVJBWebView.k<Any, Any> {
    override fun a(data: Any, callback: WVJBWebView.n<Any>) {
        try {
            JSONObject(data.toString()).also { json ->
                if (json.has("act")  && json.has("name") && json.has("strategy_id")) {
                    val act = json.getString("act")
                    val name = json.getString("name")
                    val id = json.getInt("strategy_id")
                    callback.a("1")
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.a("0")
        }
    }

    companion object {
        val instance = StrategyCheckHandler<Any, Any>()
    }
}
