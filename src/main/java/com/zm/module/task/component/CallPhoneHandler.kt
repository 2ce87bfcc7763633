/*
 * Lets web content open the phone dialer through the JavaScript bridge. It makes sure CALL_PHONE
 * is granted via RxPermissions on the current activity, then parses the bridge data as JSON and
 * prefills the dialer with its "phone" value. The parsed object is stored in the shared
 * WVJBWebViewHelper.params, where other bridge components read it, so each call replaces the
 * previous data. The callback gets "0" for data that is not JSON and "1" otherwise, even without a
 * phone number. A missing activity, a denial or a failed re-check ends the flow with no answer.
 */
package com.zm.module.task.component

import android.app.Activity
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
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber
import utils.AppPermissionUtils
import wendu.webviewjavascriptbridge.WVJBWebView

object CallPhoneHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        val activity = BaseActivity.currentActivity()
        activity?.let {
            val rxPermissions = RxPermissions(activity)
            val permissions = arrayOf(android.Manifest.permission.CALL_PHONE)
            // 只请求尚未授予的权限
            // Only permissions not yet granted are requested. If none remain, the dialer path runs
            // at once.
            val toRequest = permissions.filter { !rxPermissions.isGranted(it) }
            if (toRequest.isEmpty()) {
                Timber.tag("Permissions").i("requestPermission onSuccess")
                onCallPhoneGranted(rxPermissions, data, callback)
            } else {
                // buffer(permissions.size) collects the per-permission results into one list, so
                // onNext sees all of them at once; here that is a single CALL_PHONE result.
                rxPermissions.requestEach(*toRequest.toTypedArray()).buffer(permissions.size).subscribeBy(
                        onError = {
                            Timber.tag("Permissions").d("requestPermission onError")
                        },
                        onNext = next@{ results ->
                            for (result in results) {
                                // Any denied entry stops the flow via return@next; the rationale
                                // flag only chooses the log message, separating a plain denial
                                // from never-ask-again.
                                if (!result.granted) {
                                    if (result.shouldShowRequestPermissionRationale) {
                                        listOf(result.name).forEach {
                                            Timber.tag("callPhone").d("requestPermission onFailure$it")
                                        }
                                        Timber.tag("Permissions").d("requestPermission onFailure")
                                    } else {
                                        Timber.tag("Permissions").d("requestPermission onFailureWithNeverAsk")
                                    }
                                    return@next
                                }
                            }
                            onCallPhoneGranted(rxPermissions, data, callback)
                        }
                )
            }
        }
    }

    // Opens the dialer with the phone number from the bridge data once CALL_PHONE is usable
    private fun onCallPhoneGranted(rxPermissions: RxPermissions, data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        Timber.tag("callPhone ").i("requestPermission onSuccess") // 请求权限，选择允许，会调用这里
        // Even after a grant, the dialer path needs AppPermissionUtils.hasPermissions to accept
        // the required permission set, and needs CALL_PHONE to be neither revoked nor flagged for
        // a rationale.
        if (rxPermissions.isGranted(android.Manifest.permission.CALL_PHONE)
                //没有拒绝过
                && AppPermissionUtils.hasPermissions(BaseActivity.currentActivity(), AppPermissionUtils.requiredPermissions())
                //没有始终拒绝
                && !rxPermissions.isRevoked(android.Manifest.permission.CALL_PHONE)
                && !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.currentActivity(), android.Manifest.permission.CALL_PHONE)
        ) {
            GlobalScope.launch(Dispatchers.Main) {
                // A JSONException answers "0" and leaves params unchanged, because return@launch
                // exits before the assignment happens.
                WVJBWebViewHelper.params = try {
                    JSONObject(data.toString())
                } catch (e: JSONException) {
                    callback.onResult("0")
                    return@launch
                }
                // A missing key gives an empty phone, which skips dialing; for example
                // {"phone":"12345"} prefills the dialer with tel:12345.
                val phone = if (WVJBWebViewHelper.params.has("phone")) WVJBWebViewHelper.params.getString("phone") else ""
                if (phone.isNotEmpty()) {
                    val intent = Intent().setAction(Intent.ACTION_DIAL).setData(Uri.parse("tel:${phone}"))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    Router.currentActivity()?.let { activity: Activity ->
                        activity.startActivity(intent)
                    }
                }
                callback.onResult("1")
            }
        }
    }
}
