package com.zm.module.task.component

import com.zm.common.BaseApplication

import configs.Constants
import configs.DeviceIdHelper

import org.json.JSONException
import org.json.JSONObject

import wendu.webviewjavascriptbridge.WVJBWebView

object DeviceInfoHandler : WVJBWebView.k<Any, Any> {
    override fun a(data: Any?, responseCallback: WVJBWebView.n<Any>) {
        try {
            // Only a JSONException is turned into "0". Any other exception thrown while reading the
            // identifiers propagates to the caller.
            val detailObject = JSONObject()
            detailObject.put("platform", "android")
            detailObject.put("version", Constants.version)
            detailObject.put("token", DeviceIdHelper.getToken(BaseApplication.instance))
            detailObject.put("android_device_id", Constants.deviceId)
            detailObject.put("android_imei", Constants.imei)
            detailObject.put("android_uuid", Constants.uuid)
            detailObject.put("udi", Constants.udi)
            detailObject.put("uid",Constants.uid)
            detailObject.put("qid",Constants.qid)
            responseCallback.a(detailObject.toString())
        } catch (je: JSONException) {
            je.printStackTrace()
            responseCallback.a("0")
        }
    }
}
