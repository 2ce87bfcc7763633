/*
 * Bridge handler that navigates to the "url" field of a JSON message. Four known paths return to
 * "/app/index" and select the matching fragment through the OnBottomNavigationSelected service.
 * Any other path is opened through the router. A missing url or any exception replies "0".
 */
package com.zm.module.task.component

import com.zm.common.router.Router
import org.json.JSONObject
import service.OnBottomNavigationSelected
import wendu.webviewjavascriptbridge.WVJBWebView

internal class RouteHandler : WVJBWebView.WVJBHandler<Any, Any> {

    companion object {
        val instance = RouteHandler()
    }

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            JSONObject(data.toString()).also { json ->
                if (json.has("url")) {
                    val url = json.getString("url")
                    // The service is looked up before the path is checked, so a failed lookup or
                    // cast stops every route, including unlisted ones, with "0".
                    val service = Router.getService("/main/service")
                        as OnBottomNavigationSelected
                    when(url) {
                        "/module_mine/index" -> {
                            // Each known path first goes back to "/app/index" and then passes the
                            // same path to findFragment.
                            Router.backTo("/app/index")
                            service.findFragment("/module_mine/index")
                        }
                        "/module_clean/main" -> {
                            Router.backTo("/app/index")
                            service.findFragment("/module_clean/main")
                        }
                        "/module_task/active" -> {
                            Router.backTo("/app/index")
                            service.findFragment("/module_task/active")
                        }
                        "/module_clean/slimming" -> {
                            Router.backTo("/app/index")
                            service.findFragment("/module_clean/slimming")
                        }
                        else -> {
                            // Unlisted paths are opened exactly as given.
                            Router.open(url)
                        }
                    }
                } else {
                    callback.onResult("0")
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
