package com.zm.module.task.component

import android.Manifest
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.zm.common.BaseActivity

import wendu.webviewjavascriptbridge.WVJBWebView

object PhonePermissionHandler : WVJBWebView.k<Any, Any> {
    override fun a(data: Any?, responseCallback: WVJBWebView.n<Any>) {
        try {
            if (ContextCompat.checkSelfPermission(
                    BaseActivity.topActivity,
                    Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    BaseActivity.topActivity, arrayOf(Manifest.permission.READ_PHONE_STATE), 5
                )
            }
            responseCallback.a("1")
        } catch (e: Exception) {
            responseCallback.a("0")
        }
    }
}
