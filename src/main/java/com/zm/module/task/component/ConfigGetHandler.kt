package com.zm.module.task.component

import com.zm.common.BaseApplication
import com.zm.common.Kue
import configs.DeviceIdHelper
import configs.kueConfigs
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal object ConfigGetHandler : WVJBWebView.k<Any, Any> {

    override fun a(obj: Any?, wvjbResponseCallback: WVJBWebView.n<Any>) {
        try {
            val params = JSONObject(obj?.toString() ?: "")
            val key = params.getString("key")
            val value = if (key == "SAVE_TOKEN") {
                DeviceIdHelper.getDeviceId(BaseApplication.getApp())
            } else {
                Kue.getKue().kueConfigs().getString(key, "-1")
            }
            wvjbResponseCallback.a(value)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
