/*
 * Answers a web page's bridge call that asks for a red packet rain reminder. It first makes sure
 * the calendar read and write permissions are held, asking for any missing ones through
 * RxPermissions. Then, on the main thread, it parses the call's payload into the shared
 * WVJBWebViewHelper.params and passes its "f" and "f1" values to
 * WVJBWebViewHelper.scheduleRedPacketRain. The page is answered "1" when scheduling returns, and
 * "0" for a payload that won't parse, missing values or a thrown exception. The already-granted
 * path and the after-request path repeat the same checks and the same coroutine body, so a change
 * to one belongs in the other.
 */
package com.zm.module.task.component

import android.Manifest
import androidx.core.app.ActivityCompat
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseActivity
import com.zm.common.router.Router
import com.zm.common.util.ToastUtils
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import reporting.EventTracker
import reporting.ToastHelper
import timber.log.Timber
import utils.AppPermissionUtils
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * Keeps no state of its own. Each call builds its own RxPermissions and list of missing
 * permissions; the only shared value it touches is WVJBWebViewHelper.params.
 */
internal object RedBoxRainNotifyHandler :
    WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>?) {
        // RxPermissions and every permission check below need an activity. Without one the call
        // returns at once, and the callback gets no answer.
        val currentActivity = BaseActivity.currentActivity() ?: return
        val rxPermission = RxPermissions(currentActivity)
        // Sent on every call before any permission check, so it counts taps rather than schedules.
        // The same event and report are sent again after a successful schedule, and for each
        // denial that can still be asked again.
        EventTracker.ActionLogSender.send("user_action", listOf("null", "redpacketrain_rili_click", "null", "null"))
        BigDataReportV2.report(BigDataReportKey.GAME_RED_ENVELOPE.value, "rl_c")
        val permissions = arrayOf(
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CALENDAR,
        )
        // Holds only the permissions not yet granted. For example, with READ held and WRITE
        // missing, it holds just WRITE_CALENDAR, and the call goes to the request branch below.
        val unGrantedList = mutableListOf<String>()
        permissions.forEach { it ->
            if (!rxPermission.isGranted(it))
                unGrantedList.add(it)
        }
        if (unGrantedList.isEmpty()) {
            Timber.tag("Permissions").d("requestPermission onSuccess")
            Timber.tag("insertCalendar renRain").d("requestPermission onSuccess")
            // The coroutine starts only if both grants, both AppPermissionUtils checks, both
            // non-revoked checks and both false rationale checks hold together. If any one fails,
            // nothing is launched and the page never gets a result.
            if (rxPermission.isGranted(Manifest.permission.WRITE_CALENDAR)
                && rxPermission.isGranted(Manifest.permission.READ_CALENDAR)
            ) {
                if (AppPermissionUtils.hasPermission(
                        BaseActivity.currentActivity(),
                        AppPermissionUtils.writeCalendarPermission()
                    ) && AppPermissionUtils.hasPermission(
                        BaseActivity.currentActivity(),
                        AppPermissionUtils.readCalendarPermission()
                    )
                    && !rxPermission.isRevoked(Manifest.permission.READ_CALENDAR)
                    && !rxPermission.isRevoked(Manifest.permission.WRITE_CALENDAR)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(
                        BaseActivity.currentActivity(),
                        Manifest.permission.READ_CALENDAR
                    )
                    && !ActivityCompat.shouldShowRequestPermissionRationale(
                        BaseActivity.currentActivity(),
                        Manifest.permission.WRITE_CALENDAR
                    )
                ) {
                    // Runs on Dispatchers.Main because it shows toasts. Being in GlobalScope, it
                    // is not cancelled with the activity. Each callback!! expects the page to have
                    // passed a callback.
                    GlobalScope.launch(Dispatchers.Main) {
                        // Overwrites the shared WVJBWebViewHelper.params with this call's payload;
                        // data that is not the text of a JSON object is answered "0".
                        WVJBWebViewHelper.params = try {
                            // A null payload becomes the text "null", which JSONObject refuses
                            // with a JSONException, so it ends with "0".
                            JSONObject(
                                data.toString()
                            )
                        } catch (e: JSONException) {
                            callback!!.onResult("0")
                            return@launch
                        }
                        // This toast is shown before "f" and "f1" are checked, so it also appears
                        // on calls that end with "0".
                        ToastHelper.show(
                            BaseActivity.currentActivity(),
                            "【示例应用】超级红包雨，瓜分100万，每天整点不间断！"
                        )
                        // A missing key gives "". A key set to JSON null makes getString return
                        // the text "null", which the check below also rejects. For example,
                        // {"f":"a","f1":null} is answered "0".
                        val day = if (WVJBWebViewHelper.params.has("f")) WVJBWebViewHelper.params.getString("f") else ""
                        val time = if (WVJBWebViewHelper.params.has("f1")) WVJBWebViewHelper.params.getString("f1") else ""
                        //scheduleRedPacketRain
                        if (day.isNotEmpty() && time.isNotEmpty() && day != "null" && time != "null") {
                            // "1" is sent only after scheduleRedPacketRain and the success toast return. Any
                            // Exception from them yields "0" instead.
                            try {
                                WVJBWebViewHelper.scheduleRedPacketRain(day, time)
                                ToastUtils.show(
                                    "开启红包雨提醒成功"
                                )

                                EventTracker.ActionLogSender.send("user_action", listOf("null", "redpacketrain_rili_click", "null", "null"))
                                BigDataReportV2.report(
                                    BigDataReportKey.GAME_RED_ENVELOPE.value, "rl_c"
                                )
                                callback!!.onResult("1")
                            } catch (e: Exception) {
                                // The failure is only printed. Nothing is rethrown, and the page
                                // sees just "0".
                                e.printStackTrace()
                                callback!!.onResult("0")
                            }
                        } else {
                            // Reached when either value is empty or "null". In that case
                            // scheduleRedPacketRain is never called.
                            callback!!.onResult("0")
                        }
                    }

                }

            }
        } else {
            // requestEach asks only for the missing permissions and emits one result per
            // permission. buffer(permissions.size) groups them into lists of at most two, so
            // onNext judges them together.
            rxPermission
                .requestEach(*unGrantedList.toTypedArray())
                .buffer(permissions.size)
                .subscribeBy(
                    onNext = {
                        //全部授权成功才会相应成功
                        it.forEach { permissionResult ->
                            if (permissionResult.granted.not()) {//有权限错误了
                                // A denial that may be asked again also resends the click event
                                // and report. A never-ask denial is only logged.
                                if (permissionResult.shouldShowRequestPermissionRationale) {//拒绝但可再次询问
                                    listOf(permissionResult.name).forEach {
                                        Timber.tag("insertCalendar")
                                            .d("requestPermission onFailure$it")
                                        EventTracker.ActionLogSender.send("user_action", listOf("null", "redpacketrain_rili_click", "null", "null"))
                                        BigDataReportV2.report(
                                            BigDataReportKey.GAME_RED_ENVELOPE.value, "rl_c"
                                        )
                                    }
                                    Timber.tag("Permissions").d("requestPermission onFailure")
                                } else {
                                    listOf(permissionResult.name).forEach {
                                        Timber.tag("insertCalendar")
                                            .d("requestPermission onFailureWithNeverAsk$it")
                                    }
                                    Timber.tag("Permissions")
                                        .d("requestPermission onFailureWithNeverAsk")
                                }
                                // Leaves onNext at the first denied result. Later results in the
                                // list are not looked at, and the callback gets no answer.
                                return@subscribeBy
                            }
                        }
                        Timber.tag("insertCalendar renRain")
                            .d("requestPermission onSuccess")
                        if (rxPermission.isGranted(Manifest.permission.WRITE_CALENDAR)
                            && rxPermission.isGranted(Manifest.permission.READ_CALENDAR)
                        ) {
                            // Same combined checks as in the already-granted branch. If any one
                            // fails, no coroutine starts and the page gets no result.
                            if (AppPermissionUtils.hasPermission(
                                    BaseActivity.currentActivity(),
                                    AppPermissionUtils.writeCalendarPermission()
                                ) && AppPermissionUtils.hasPermission(
                                    BaseActivity.currentActivity(),
                                    AppPermissionUtils.readCalendarPermission()
                                )
                                && !rxPermission.isRevoked(Manifest.permission.READ_CALENDAR)
                                && !rxPermission.isRevoked(Manifest.permission.WRITE_CALENDAR)
                                && !ActivityCompat.shouldShowRequestPermissionRationale(
                                    BaseActivity.currentActivity(),
                                    Manifest.permission.READ_CALENDAR
                                )
                                && !ActivityCompat.shouldShowRequestPermissionRationale(
                                    BaseActivity.currentActivity(),
                                    Manifest.permission.WRITE_CALENDAR
                                )
                            ) {
                                // Same body as the coroutine in the already-granted branch: parse,
                                // toast, "f"/"f1" checks and the "1"/"0" answers. It uses the data
                                // and callback captured from this call.
                                GlobalScope.launch(Dispatchers.Main) {
                                    WVJBWebViewHelper.params = try {
                                        JSONObject(
                                            data.toString()
                                        )
                                    } catch (e: JSONException) {
                                        callback!!.onResult("0")
                                        return@launch
                                    }
                                    ToastHelper.show(
                                        BaseActivity.currentActivity(),
                                        "【示例应用】超级红包雨，瓜分100万，每天整点不间断！"
                                    )
                                    val day =
                                        if (WVJBWebViewHelper.params.has("f")) WVJBWebViewHelper.params.getString("f") else ""
                                    val time =
                                        if (WVJBWebViewHelper.params.has("f1")) WVJBWebViewHelper.params.getString("f1") else ""
                                    //scheduleRedPacketRain
                                    if (day.isNotEmpty() && time.isNotEmpty() && day != "null" && time != "null") {
                                        try {
                                            WVJBWebViewHelper.scheduleRedPacketRain(day, time)
                                            ToastUtils.show(
                                                "开启红包雨提醒成功"
                                            )
                                            EventTracker.ActionLogSender.send("user_action", listOf("null", "redpacketrain_rili_click", "null", "null"))
                                            BigDataReportV2.report(
                                                BigDataReportKey.GAME_RED_ENVELOPE.value,
                                                "rl_c"
                                            )
                                            callback!!.onResult("1")
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            callback!!.onResult("0")
                                        }
                                    } else {
                                        callback!!.onResult("0")
                                    }
                                }

                            }

                        }
                    },
                    onError = {
                        Timber.tag("Permissions").d("requestPermission onError")
                    }
                )

        }

    }
}
