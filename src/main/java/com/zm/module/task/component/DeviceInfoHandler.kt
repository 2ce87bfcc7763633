/*
 * Answers a bridge call from the page with one JSON string of device and account fields: platform,
 * app version, token, device id, IMEI, pseudo-unique id, udi, uid and qid. The reply is either
 * that JSON text or the bare string "0".
 */
package com.zm.module.task.component

import app.device.DeviceInfo
import com.zm.common.BaseApplication

import configs.Constants
import configs.DeviceIdHelper

import org.json.JSONException
import org.json.JSONObject

import wendu.webviewjavascriptbridge.WVJBWebView

object DeviceInfoHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, responseCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            // Only a JSONException is turned into "0". Any other exception thrown while reading the
            // identifiers propagates to the caller.
            val detailObject = JSONObject()
            detailObject.put("platform", "android")
            detailObject.put("version", Constants.appVersion)
            detailObject.put("token", DeviceIdHelper.getToken(BaseApplication.app))
            detailObject.put("android_device_id", Constants.appSettings.deviceId())
            detailObject.put("android_imei", DeviceInfo.getImei())
            detailObject.put("android_uuid", DeviceInfo.getPseudoUniqueId())
            detailObject.put("udi", Constants.appSettings.udi())
            detailObject.put("uid",Constants.userId)
            detailObject.put("qid",Constants.appSettings.qid())
            // The page receives the object's string form, not a JSONObject, so every value arrives
            // as JSON text under these fixed keys.
            responseCallback.onResult(detailObject.toString())
        } catch (je: JSONException) {
            je.printStackTrace()
            // On this path the page gets "0" in place of JSON, so the reply must be checked for
            // both shapes.
            responseCallback.onResult("0")
        }
    }
}
