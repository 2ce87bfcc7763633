package com.zm.module.task.component

import com.zm.common.router.Router

import configs.Constants

import reporting.EventTracker

import org.json.JSONObject

import wendu.webviewjavascriptbridge.WVJBWebView

object LoginNavigationHandler : WVJBWebView.k<Any, Any> {
    override fun a(data: Any?, jsCallback: WVJBWebView.n<Any>) {
        try {
            if (!Constants.isLogin) {
                jsCallback.a(true)
            } else {
                val jsonObject = JSONObject(data.toString())
                val fromKey = "from"
                val from = if (jsonObject.has(fromKey)) jsonObject.getString(fromKey) else ""
                Router.navigate("/module_mine/index/login", mapOf("from" to from))

                from?.let{

                    EventTracker.track("user_action", listOf("login", "login_click", "null", "null",from))
                }
                jsCallback.a(false)
            }
        } catch (e: Exception) {
            jsCallback.a("0")
        }
    }
}
