/*
 * Bridge handler that copies the "text" field of a JSON message onto the system clipboard, with a
 * label from Constants.clipLabel(), and answers "1" on success or "0" when the field is missing or
 * any step fails.
 */
package com.zm.module.task.component

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.zm.common.router.Router
import configs.Constants
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal class ClipboardCopyHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            JSONObject(data.toString()).also { json ->
                if (json.has("text")) {
                    // A null current activity makes the cast to ClipboardManager throw, and the
                    // catch below turns that into a "0" reply.
                    json.getString("text").also { text ->
                        (Router.currentActivity()?.getSystemService(Context.CLIPBOARD_SERVICE)
                                as ClipboardManager).also { clipboard ->
                            ClipData.newPlainText(Constants.clipLabel(), text).also { clip ->
                                clipboard.setPrimaryClip(clip)
                                callback.onResult("1")
                            }
                        }
                    }
                } else {
                    callback.onResult("0")
                }
            }
        } catch (e: Exception) {
            // Malformed JSON and clipboard failures also end here.
            callback.onResult("0")
        }
    }

    companion object {
        /**
         * Single shared instance of this handler, which holds no fields.
         */
        val instance = ClipboardCopyHandler()
    }
}
