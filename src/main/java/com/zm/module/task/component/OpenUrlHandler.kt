/*
 * Bridge handler that opens the JSON "url" field: links with the chat host prefix checked below
 * open CustomerServiceActivity, other absolute links open the in-app page route, and anything else
 * is prefixed with AgreementUrls.baseUrl(). It sends no reply.
 */
package com.zm.module.task.component

import android.content.Intent
import com.zm.common.router.Router
import configs.AgreementUrls
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal object OpenUrlHandler : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(obj: Any?, wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
        val params = JSONObject((obj?.toString() ?: ""))
        // Without a "url" key nothing happens, and malformed JSON throws because nothing here
        // catches it.
        if (params.has("url")) {
            val url = params.getString("url")
            if (url.startsWith("http")) {
                if (url.startsWith("https://ykf-webchat.7moor.com")) {
                    val intent = Intent(Router.currentActivity(), CustomerServiceActivity::class.java)
                    intent.putExtra("url", url)
                    intent.putExtra("no_bar", false)
                    Router.currentActivity()?.startActivity(intent)
                } else {
                    Router.navigate("/module_task/page", mapOf("url" to url))
                }
            } else {
                // relative paths are resolved against the configured base url
                Router.navigate("/module_task/page", mapOf("url" to (AgreementUrls.baseUrl() + url)))
            }
        }
    }
}
