package com.zm.module.task.component

import com.zm.common.Kue
import configs.kueConfigs
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal object SavePreferenceHandler : WVJBWebView.k<Any, Any> {

    override fun a(obj: Any?, wvjbResponseCallback: WVJBWebView.n<Any>) {
        try {
            val params = JSONObject((obj?.toString() ?: ""))
            val ref = Kue.getKue().kueConfigs()
            ref.edit().putString(params.getString("key"), params.getString("value")).apply()
            wvjbResponseCallback.a("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            wvjbResponseCallback.a("0")
        }
    }
}
