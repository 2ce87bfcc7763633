/*
 * Replies true when Constants.isLogin is false. Otherwise it opens the login route with the
 * payload's from value, logs a login click and replies false.
 */
package com.zm.module.task.component

import com.zm.common.router.Router

import configs.Constants

import reporting.EventTracker

import org.json.JSONObject

import wendu.webviewjavascriptbridge.WVJBWebView

object LoginNavigationHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, jsCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            if (!Constants.isLogin) {
                jsCallback.onResult(true)
            } else {
                val jsonObject = JSONObject(data.toString())
                val fromKey = "from"
                // A missing from key gives an empty string, which is still routed and logged.
                val from = if (jsonObject.has(fromKey)) jsonObject.getString(fromKey) else ""
                Router.navigate("/module_mine/index/login", mapOf("from" to from))

                // from is a non-null String here, so the event is sent on every navigation.
                from?.let{

                    EventTracker.ActionLogSender.send("user_action", listOf("login", "login_click", "null", "null",from))
                }
                jsCallback.onResult(false)
            }
        } catch (e: Exception) {
            // Unparseable data or any other exception replies "0" rather than a boolean.
            jsCallback.onResult("0")
        }
    }
}
