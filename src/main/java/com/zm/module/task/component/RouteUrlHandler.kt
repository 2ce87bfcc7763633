package com.zm.module.task.component

import android.net.Uri
import com.zm.common.router.Router
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

/** 跳转路由
 *
 */
internal class RouteUrlHandler<T, R> : WVJBWebView.k<Any, Any> {
    override fun a(data: Any, callback: WVJBWebView.n<Any>) {
        try {
            JSONObject(data.toString()).also { json ->
                if (json.has("url")) {
                    json.getString("url").also {
                        Uri.parse(it).also { uri ->
                            Router.route(uri.toString())
                        }
                    }
                } else {
                    callback.a("0")
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.a("0")
        }
    }

    companion object {
        val instance = RouteUrlHandler<Any, Any>()
    }
}
