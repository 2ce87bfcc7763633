package com.zm.module.task.component

import com.zm.common.router.Router
import org.json.JSONObject
import service.OnBottomNavigationSelected
import wendu.webviewjavascriptbridge.WVJBWebView

internal class RouteHandler<T, R> : WVJBWebView.k<Any, Any> {

    companion object {
        val instance = RouteHandler<Any, Any>()
    }

    override fun a(data: Any, callback: WVJBWebView.n<Any>) {
        try {
            JSONObject(data.toString()).also { json ->
                if (json.has("url")) {
                    val url = json.getString("url")
                    val service = Router.findService("/main/service")
                        as OnBottomNavigationSelected
                    when(url) {
                        "/module_mine/index" -> {
                            Router.openPage("/app/index")
                            service.findFragment("/module_mine/index")
                        }
                        "/module_clean/main" -> {
                            Router.openPage("/app/index")
                            service.findFragment("/module_clean/main")
                        }
                        "/module_task/active" -> {
                            Router.openPage("/app/index")
                            service.findFragment("/module_task/active")
                        }
                        "/module_clean/slimming" -> {
                            Router.openPage("/app/index")
                            service.findFragment("/module_clean/slimming")
                        }
                        else -> {
                            Router.route(url)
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
}
