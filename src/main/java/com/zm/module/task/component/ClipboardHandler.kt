/*
 * Bridge handler that copies the "text" field of JSON data to the system clipboard under
 * Constants.clipLabel(); it answers "1" on success and "0" when the key is missing or anything
 * throws.
 */
package com.zm.module.task.component

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.zm.common.router.Router
import configs.Constants
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

object ClipboardHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            val json = JSONObject(data.toString())
            if (json.has("text")) {
                val copyText = json.getString("text")
                // With no current activity, casting null to ClipboardManager throws and the catch
                // answers "0".
                val clipboard = Router.currentActivity()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText(Constants.clipLabel(), copyText))
                callback.onResult("1")
            } else {
                callback.onResult("0")
            }
        } catch (e: Exception) {
            callback.onResult("0")
        }
    }
}
