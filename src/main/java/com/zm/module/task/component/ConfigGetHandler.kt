/*
 * Bridge handler that returns a stored string for the JSON "key" field: the device id when the key
 * is SAVE_TOKEN, otherwise the preference value.
 */
package com.zm.module.task.component

import com.zm.common.BaseApplication
import com.zm.common.Kue
import configs.DeviceIdHelper
import configs.preferences
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal object ConfigGetHandler : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(obj: Any?, wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            val params = JSONObject(obj?.toString() ?: "")
            val key = params.getString("key")
            val value = if (key == "SAVE_TOKEN") {
                DeviceIdHelper.getDeviceId(BaseApplication.app)
            } else {
                // A key with no stored value answers "-1".
                Kue.getKue().preferences().getString(key, "-1")
            }
            wvjbResponseCallback.onResult(value)
        } catch (e: Throwable) {
            // On any failure the error is only printed, and the callback is never answered.
            e.printStackTrace()
        }
    }
}
