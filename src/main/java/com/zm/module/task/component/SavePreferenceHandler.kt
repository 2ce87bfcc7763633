package com.zm.module.task.component

import com.zm.common.Kue
import configs.preferences as kueConfigs
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal object SavePreferenceHandler : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(obj: Any?, wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            val params = JSONObject((obj?.toString() ?: ""))
            val ref = Kue.getKue().kueConfigs()
            ref.edit().putString(params.getString("key"), params.getString("value")).apply()
            wvjbResponseCallback.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            wvjbResponseCallback.onResult("0")
        }
    }
}
