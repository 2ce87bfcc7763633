/*
 * Asks the current activity for READ_PHONE_STATE when it is not granted, then answers the page
 * "1", or "0" if an exception is thrown.
 */
package com.zm.module.task.component

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zm.common.BaseActivity
import wendu.webviewjavascriptbridge.WVJBWebView

internal object PhoneStatePermissionHandler : WVJBWebView.WVJBHandler<Any, Any> {
  override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
    try {
      val currentActivity = BaseActivity.currentActivity()
      // The request is made only when the permission is not granted.
      if (ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(
          BaseActivity.currentActivity(),
          arrayOf(Manifest.permission.READ_PHONE_STATE),
          5
        )
      }
      // The reply goes out right away, so "1" does not mean the user granted the permission.
      callback.onResult("1")
    } catch (e: Exception) {
      callback.onResult("0")
    }
  }
}
