/*
 * Bridge handler that writes the JSON "key" and "value" strings into the app preferences and
 * answers "1", or prints the error and answers "0".
 */
package com.zm.module.task.component

import com.zm.common.Kue
import configs.preferences
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal object SavePreferenceHandler : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(obj: Any?, wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            val params = JSONObject((obj?.toString() ?: ""))
            // apply() saves asynchronously, so "1" only means the edit was queued.
            Kue.getKue().preferences().edit().putString(params.getString("key"), params.getString("value")).apply()
            wvjbResponseCallback.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            wvjbResponseCallback.onResult("0")
        }
    }
}
