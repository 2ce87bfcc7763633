/*
 * Bridge handler that opens the "url" field of a JSON message through the router, replying "0"
 * when the field is missing or the message fails to parse.
 */
package com.zm.module.task.component

import android.net.Uri
import com.zm.common.router.Router
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

/** 跳转路由
 *
 */
internal class RouteUrlHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            JSONObject(data.toString()).also { json ->
                if (json.has("url")) {
                    json.getString("url").also {
                        // The string goes through Uri.parse and back to a string before
                        // Router.open receives it.
                        Uri.parse(it).also { uri ->
                            Router.open(uri.toString())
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

    companion object {
        val instance = RouteUrlHandler()
    }
}
