/*
 * Bridge handler that records the JSON "url" field with WVJBWebViewHelper when the helper
 * classifies it as a short url, and answers "1" unless parsing throws.
 */
package com.zm.module.task.component

import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal object ShortUrlHandler : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(obj: Any?, wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            val params = JSONObject((obj?.toString() ?: ""))
            // A payload without "url", or with a url that is not short, still answers "1".
            if (params.has("url")) {
                val longUrl = params.getString("url")
                if (WVJBWebViewHelper.isShortUrl(longUrl)) {
                    WVJBWebViewHelper.recordShortUrl(longUrl)
                    // The three fields are checked only as a group, so if any one is missing none
                    // of them is read.
                    if (params.has("act") && params.has("name") && params.has("strategy_id")) {
                        // read but not used; malformed values still fail the call
                        params.getString("act")
                        params.getString("name")
                        params.getInt("strategy_id")
                    }
                }
            }
            wvjbResponseCallback.onResult("1")
        } catch (e: Exception) {
            wvjbResponseCallback.onResult("0")
        }
    }
}
