/*
 * Bridge handler that opens the JSON "url" field with an ACTION_VIEW intent from the current
 * activity. It never answers the callback.
 */
package com.zm.module.task.component

import android.content.Intent
import android.net.Uri
import com.zm.common.router.Router
import wendu.webviewjavascriptbridge.WVJBWebView
import org.json.JSONException
import org.json.JSONObject

internal object ViewUrlHandler : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(obj: Any?, wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
        val params = try {
            JSONObject((obj?.toString() ?: ""))
        } catch (e: JSONException) {
            // Invalid JSON ends the call silently.
            return
        }
        val url = params.optString("url")
        // optString gives "" for a missing key, so an absent or empty url opens nothing, and with
        // no current activity nothing starts.
        if (url.isNotEmpty() && params.has("url")) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            Router.currentActivity()?.startActivity(intent)
        }
    }
}
