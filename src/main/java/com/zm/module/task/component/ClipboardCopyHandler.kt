package com.zm.module.task.component

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.zm.common.router.Router
import configs.Constants
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal class ClipboardCopyHandler<T, R> : WVJBWebView.k<Any, Any> {
    override fun a(data: Any, callback: WVJBWebView.n<Any>) {
        try {
            JSONObject(data.toString()).also { json ->
                if (json.has("text")) {
                    json.getString("text").also { text ->
                        (Router.currentActivity()?.getSystemService(Context.CLIPBOARD_SERVICE)
                                as ClipboardManager).also { clipboard ->
                            ClipData.newPlainText(Constants.instance.label(), text).also { clip ->
                                clipboard.setPrimaryClip(clip)
                                callback.a("1")
                            }
                        }
                    }
                } else {
                    callback.a("0")
                }
            }
        } catch (e: Exception) {
            callback.a("0")
        }
    }

    companion object {
        val instance = ClipboardCopyHandler<Any, Any>()
    }
}
