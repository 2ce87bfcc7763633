/*
 * Bridge handler that shares a link through ShareUtil using the JSON fields title, summary, url
 * and imgUrl. It answers "1" when a url is given, and "0" when the url is empty or the payload is
 * not valid JSON.
 */
package com.zm.module.task.component

import com.zm.module.share.ShareUtil
import org.json.JSONException
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal object ShareHandler : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(obj: Any?, wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
        val params = try {
            JSONObject((obj?.toString() ?: ""))
        } catch (e: JSONException) {
            wvjbResponseCallback.onResult("0")
            return
        }
        // A missing optional field becomes an empty string, and only an empty url stops the share.
        val title = if (params.has("title")) params.getString("title") else ""
        val summary = if (params.has("summary")) params.getString("summary") else ""
        val url = if (params.has("url")) params.getString("url") else ""
        val imgUrl = if (params.has("imgUrl")) params.getString("imgUrl") else ""

        if (url.isNotEmpty()) {
            ShareUtil.shareUrl(url, title, summary, imgUrl)
            wvjbResponseCallback.onResult("1")
        } else {
            wvjbResponseCallback.onResult("0")
        }
    }
}
