package com.zm.module.task.component

import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal object ShortUrlHandler : WVJBWebView.k<Any, Any> {

    override fun a(obj: Any?, wvjbResponseCallback: WVJBWebView.n<Any>) {
        try {
            val params = JSONObject((obj?.toString() ?: ""))
            if (params.has("url")) {
                val longUrl = params.getString("url")
                if (WVJBWebX5ViewHelper.isShortUrl(longUrl)) {
                    WVJBWebX5ViewHelper.recordShortUrl(longUrl)
                    if (params.has("act") && params.has("name") && params.has("strategy_id")) {
                        // read but not used; malformed values still fail the call
                        params.getString("act")
                        params.getString("name")
                        params.getInt("strategy_id")
                    }
                }
            }
            wvjbResponseCallback.a("1")
        } catch (e: Exception) {
            wvjbResponseCallback.a("0")
        }
    }
}
