package com.zm.module.task.component

import com.zm.common.BaseApplication
import configs.Constants
import configs.DeviceIdHelper
import org.json.JSONException
import org.json.JSONObject
import wendu.WVJBWebView

internal object DeviceInfoHandler : WVJBWebView.k<Any, Any> {
  override fun a(data: Any, callback: WVJBWebView.n<Any>) {
    try {
      // Only a JSONException is turned into "0". Any other exception thrown while reading the
      // identifiers propagates to the caller.
      val obj = JSONObject()
      obj.put("platform", "android")
      val settings = Constants
      obj.put("version", settings.versionName())
      obj.put("token", DeviceIdHelper.helper.token(BaseApplication.application()))
      obj.put("android_device_id", settings.deviceId())
      obj.put("android_imei", settings.imei())
      obj.put("android_uuid", settings.uuid())
      obj.put("udi", settings.udi())
      obj.put("uid", settings.uid())
      obj.put("qid", settings.qid())
      callback.a(obj.toString())
    } catch (e: JSONException) {
      e.printStackTrace()
      callback.a("0")
    }
  }
}
