/*
 * Requests READ_PHONE_STATE on the current activity when it is not yet granted. It replies "1" at
 * once, without waiting for the user's choice.
 */
package com.zm.module.task.component

import android.Manifest
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.zm.common.BaseActivity

import wendu.webviewjavascriptbridge.WVJBWebView

object PhonePermissionHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, responseCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            if (ContextCompat.checkSelfPermission(
                    BaseActivity.currentActivity(),
                    Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    BaseActivity.currentActivity(), arrayOf(Manifest.permission.READ_PHONE_STATE), 5
                )
            }
            responseCallback.onResult("1")
        } catch (e: Exception) {
            // "0" comes only when checking or requesting throws.
            responseCallback.onResult("0")
        }
    }
}
