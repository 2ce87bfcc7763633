package com.zm.module.task.component

import android.Manifest
import android.content.Intent
import android.net.Uri
import androidx.core.app.ActivityCompat
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.router.Router
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber
import utils.AppPermissionUtils
import wendu.WVJBWebView

/**
 * Does nothing when no activity is current, and every path below runs only with that activity
 * present.
 */
internal object CallPhoneHandler : WVJBWebView.k<Any?, Any?> {

    override fun a(data: Any?, callback: WVJBWebView.n<Any?>) {
        val activity = Router.activityManager.currentActivity()
        activity?.let {
            val rxPermissions = RxPermissions(it)
            val permissions = arrayOf(Manifest.permission.CALL_PHONE)
            // 只请求尚未授予的权限
            val notGranted = permissions.filter { permission -> !rxPermissions.isGranted(permission) }
            // When CALL_PHONE is already granted, no request dialog is shown and the dial step
            // runs at once.
            if (notGranted.isEmpty()) {
                Timber.tag("Permissions").i("requestPermission onSuccess")
                onCallPhoneGranted(rxPermissions, data, callback)
            } else {
                // buffer(permissions.size) gathers every result into one list, so a single denial
                // anywhere blocks the dial step.
                rxPermissions.requestEach(*notGranted.toTypedArray())
                    .buffer(permissions.size)
                    .subscribeBy(
                        onError = {
                            Timber.tag("Permissions").d("requestPermission onError")
                        },
                        onNext = { results ->
                            results.find { !it.granted }?.let { denied ->
                                when (denied.shouldShowRequestPermissionRationale) {
                                    // Rationale true means a plain denial that can be asked again
                                    // later; this branch only logs.
                                    true -> { // 请求校群权限，第一次点击后弹出授权弹窗，选择拒绝，会走入该方法，shouldRationale = true
                                        listOf(denied.name).forEach { name -> Timber.tag("callPhone").d("requestPermission onFailure" + name) }
                                        Timber.tag("Permissions").d("requestPermission onFailure")
                                    }
                                    // Rationale false means the user chose never to ask again;
                                    // this branch also only logs.
                                    false -> listOf(denied.name).run { Timber.tag("Permissions").d("requestPermission onFailureWithNeverAsk") } // 请求消息权限，不再询问的情况下，直接走这里，shouldRationale = false
                                }
                            } ?: kotlin.run {
                                onCallPhoneGranted(rxPermissions, data, callback)
                            }
                        }
                    )
            }
        }
    }

    /**
     * Dials only when CALL_PHONE is granted, the permission group is granted, and the permission
     * is neither revoked nor pending a rationale. Otherwise it returns silently.
     */
    private fun onCallPhoneGranted(rxPermissions: RxPermissions, data: Any?, callback: WVJBWebView.n<Any?>) {
        Timber.tag("callPhone ").i("requestPermission onSuccess") // 请求权限，选择允许，会调用这里
        if (rxPermissions.isGranted(Manifest.permission.CALL_PHONE)) {
            if(AppPermissionUtils.isPermissionGranted(BaseActivity.currentActivity(), AppPermissionUtils.getPermissionGroup())){ //没有拒绝过
                //没有始终拒绝
                if(!(rxPermissions.isRevoked(Manifest.permission.CALL_PHONE))&& !ActivityCompat.shouldShowRequestPermissionRationale(
                        BaseActivity.currentActivity(),
                        Manifest.permission.CALL_PHONE)){
                    // Runs on the main thread because it starts an activity.
                    GlobalScope.launch(Dispatchers.Main) {
                        // data's string form must be a JSON object. It is stored on the shared
                        // helper and read back below.
                        WVJBWebX5ViewHelper.setParams(WVJBWebX5ViewHelper.instance, JSONObject(data.toString()))
                        val phone = if (WVJBWebX5ViewHelper.getParams(WVJBWebX5ViewHelper.instance).has("phone"))
                            WVJBWebX5ViewHelper.getParams(WVJBWebX5ViewHelper.instance).getString("phone") else ""
                        // A missing or empty "phone" skips the dialer, but the "1" below is still
                        // passed.
                        if (phone.isNotEmpty()) {
                            // ACTION_DIAL opens the dialer with the number filled in and places no
                            // call; for example, "tel:10086".
                            Intent().let { intent ->
                                intent.setAction(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + phone))
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                Router.activityManager.currentActivity()?.startActivity(intent)
                            }
                        }
                        callback.a("1")
                    }
                }
            }

        }
    }
}
