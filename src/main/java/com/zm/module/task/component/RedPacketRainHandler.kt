/*
 * Answers a web bridge call by saving a red packet rain calendar reminder once calendar read and
 * write access is confirmed. If both permissions are already held, the checks run at once;
 * otherwise only the missing ones are requested through RxPermissions, and the same checks run in
 * the result callback. After every check passes, a main-thread coroutine parses the payload into
 * the shared WVJBWebViewHelper.params, reads day and time from keys "f" and "f1", and passes them
 * to WVJBWebViewHelper.scheduleRedPacketRain. The outcome goes back through the response callback,
 * and the click is reported to ActionLogSender and BigDataReportV2.
 */
package com.zm.module.task.component

import android.Manifest
import androidx.core.app.ActivityCompat
import com.tbruyelle.rxpermissions2.Permission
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
import org.json.JSONObject
import reporting.EventTracker.ActionLogSender
import reporting.ToastHelper
import timber.log.Timber
import utils.AppPermissionUtils
import wendu.webviewjavascriptbridge.WVJBWebView

internal class RedPacketRainHandler : WVJBWebView.WVJBHandler<Any, Any> {
    companion object{
        /**
         * Single shared instance; the handler keeps no fields of its own, and the only state it
         * writes is WVJBWebViewHelper.params.
         */
        val instance = RedPacketRainHandler()
    }

    /**
     * One shared instance serves every call. It answers "1" when the reminder is saved. It answers
     * "0" when the config lacks a usable day or time, or when saving throws. With no current
     * activity, or when any permission check fails, it returns without answering.
     */
    override fun handler(data: Any, handler: WVJBWebView.WVJBResponseCallback<Any?>) {
        // RxPermissions needs an activity to host the request, so with no foreground activity the
        // call ends before any reporting.
        val activity = BaseActivity.currentActivity()?: return
        val rxPermissions = RxPermissions(activity)
        // The click is logged here on every call, before permissions are known, and logged again
        // with the same values after a successful save.
        ActionLogSender.send("user_action", arrayListOf("null", "redpacketrain_rili_click","null", "null"))
        BigDataReportV2.report(BigDataReportKey.GAME_RED_ENVELOPE.value, "rl_c")
        val perms = arrayOf(Manifest.permission.WRITE_CALENDAR,Manifest.permission.READ_CALENDAR)
        // Keeps the order of perms. Example: WRITE granted and READ not gives notGranted =
        // [READ_CALENDAR], so only READ is requested below.
        val notGranted = perms.filter { !rxPermissions.isGranted(it) }
        // Both permissions already held: the checks and scheduling run immediately, with no system
        // dialog.
        if (notGranted.isEmpty()) {
            // already granted
            Timber.tag("Permissions").d("requestPermission onSuccess")
            Timber.tag("insertCalendar renRain").d("requestPermission onSuccess")
            // The checks run in a fixed order: RxPermissions grant state, AppPermissionUtils,
            // policy revocation, then rationale. The first that fails returns silently, so the web
            // side gets no answer at all.
            val canWrite = rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR)
            val canRead = rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)
            if (!canWrite || !canRead){
                return
            }

            val check = AppPermissionUtils.hasPermission(BaseActivity.currentActivity(), AppPermissionUtils.writeCalendarPermission())
                    && AppPermissionUtils.hasPermission(BaseActivity.currentActivity(), AppPermissionUtils.readCalendarPermission())
            if(!check) return
            val isAllRevoke = rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR) || rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR)
            if(isAllRevoke) return
            // shouldShowRequestPermissionRationale is true when the user denied a permission
            // earlier without choosing never ask again; either permission in that state stops the
            // flow.
            val isShow = ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.currentActivity(), Manifest.permission.READ_CALENDAR) || ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.currentActivity(), Manifest.permission.WRITE_CALENDAR)
            if(isShow) return
            // Toasts and the bridge callback are issued from the main thread; this coroutine runs
            // after handler has already returned.
            GlobalScope.launch(Dispatchers.Main) {
                // Overwrites the shared WVJBWebViewHelper.params on every call, so a later call
                // replaces an earlier payload. The parse sits outside the try below, so only
                // failures from scheduling onward turn into "0".
                WVJBWebViewHelper.params = JSONObject(data.toString())
                // The toast is shown before the payload is validated, so it also appears when the
                // answer is "0".
                ToastHelper.show(BaseActivity.currentActivity(), "【示例应用】超级红包雨，瓜分100万，每天整点不间断！")
                // A missing key yields an empty string, while a JSON null under the key reads as
                // the text "null" through org.json getString. Example: {"f":null,"f1":"x"} gives
                // day = "null".
                val day = if (WVJBWebViewHelper.params.has("f")) {
                    WVJBWebViewHelper.params.getString("f")
                } else {
                    ""
                }
                val time = if (WVJBWebViewHelper.params.has("f1")) {
                    WVJBWebViewHelper.params.getString("f1")
                } else {
                    ""
                }

                // Both values must be non-empty and not the text "null"; otherwise nothing is
                // scheduled and the answer is "0". Example: a payload without "f1" gives time = ""
                // and answers "0".
                if (day.isNotEmpty() && time.isNotEmpty()) {
                    if (day != "null" && time != "null") {
                        try {
                            // An exception from scheduling, the toast or the reports lands in the
                            // catch and answers "0"; "1" is sent only after every step here
                            // finishes.
                            WVJBWebViewHelper.scheduleRedPacketRain(day, time)
                            ToastUtils.show("开启红包雨提醒成功")
                            ActionLogSender.send("user_action", arrayListOf("null", "redpacketrain_rili_click","null", "null"))
                            BigDataReportV2.report(BigDataReportKey.GAME_RED_ENVELOPE.value,  "rl_c")
                            handler.onResult("1")
                        } catch (e:Exception) {
                            e.printStackTrace()
                            handler.onResult("0")
                        }
                    } else {
                        handler.onResult("0")
                    }
                } else {
                    handler.onResult("0")
                }
            }
        } else {
            // Runs for each buffered batch of Permission results from requestEach. Any denied
            // entry ends the batch with no answer to the web side, while an all-granted batch
            // repeats the checks and scheduling of the granted path.
            val resultAction: (List<Permission>) -> Unit = resultAction@{ permissions ->
                for (permission in permissions) {
                    when {
                        permission.granted -> {
                            // `permission.name` is granted.
                        }
                        // Denied but still askable: the denial is logged and reported as a click,
                        // and the rest of the batch is skipped. The inner loop's list holds only
                        // permission.name, so its body runs once.
                        permission.shouldShowRequestPermissionRationale -> {
                            // Denied permission without ask never again
                            for (name in listOf(permission.name)) {
                                Timber.tag("insertCalendar").d("requestPermission onFailure" + name)
                                ActionLogSender.send("user_action", arrayListOf("null", "redpacketrain_rili_click","null", "null"))
                                BigDataReportV2.report(BigDataReportKey.GAME_RED_ENVELOPE.value,  "rl_c")
                            }
                            Timber.tag("Permissions").d("requestPermission onFailure")
                            return@resultAction
                        }
                        else -> {
                            // Denied permission with ask never again
                            for (name in listOf(permission.name)) {
                                // Denied with never ask again: only logged, nothing reported, and
                                // the batch ends without an answer.
                                Timber.tag("insertCalendar").d("requestPermission onFailureWithNeverAsk" + name)
                            }
                            Timber.tag("Permissions").d("requestPermission onFailureWithNeverAsk")
                            return@resultAction
                        }
                    }
                }
                // Reached only when every permission in the batch was granted.
                Timber.tag("insertCalendar renRain").d("requestPermission onSuccess")
                val canWrite = rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR)
                val canRead = rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)
                if (!canWrite || !canRead){
                    return@resultAction
                }

                val check = AppPermissionUtils.hasPermission(BaseActivity.currentActivity(), AppPermissionUtils.writeCalendarPermission())
                        && AppPermissionUtils.hasPermission(BaseActivity.currentActivity(), AppPermissionUtils.readCalendarPermission())
                if(!check) return@resultAction
                val isAllRevoke = rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR) || rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR)
                if(isAllRevoke) return@resultAction
                val isShow = ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.currentActivity(), Manifest.permission.READ_CALENDAR) || ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.currentActivity(), Manifest.permission.WRITE_CALENDAR)
                if(isShow) return@resultAction
                // Same parsing, validation and answers as the granted path: "1" after a successful
                // save, "0" for a missing, empty or "null" day or time, or for a thrown exception.
                GlobalScope.launch(Dispatchers.Main) {
                    WVJBWebViewHelper.params = JSONObject(data.toString())
                    ToastHelper.show(BaseActivity.currentActivity(), "【示例应用】超级红包雨，瓜分100万，每天整点不间断！")
                    val day = if (WVJBWebViewHelper.params.has("f")) {
                        WVJBWebViewHelper.params.getString("f")
                    } else {
                        ""
                    }
                    val time = if (WVJBWebViewHelper.params.has("f1")) {
                        WVJBWebViewHelper.params.getString("f1")
                    } else {
                        ""
                    }

                    if (day.isNotEmpty() && time.isNotEmpty()) {
                        if (day != "null" && time != "null") {
                            try {
                                WVJBWebViewHelper.scheduleRedPacketRain(day, time)
                                ToastUtils.show("开启红包雨提醒成功")
                                ActionLogSender.send("user_action", arrayListOf("null", "redpacketrain_rili_click","null", "null"))
                                BigDataReportV2.report(BigDataReportKey.GAME_RED_ENVELOPE.value,  "rl_c")
                                handler.onResult("1")
                            } catch (e:Exception) {
                                e.printStackTrace()
                                handler.onResult("0")
                            }
                        } else {
                            handler.onResult("0")
                        }
                    } else {
                        handler.onResult("0")
                    }

                }
            }
            // Errors are only logged, so the web side gets no answer. requestEach emits one
            // Permission per requested name and buffer(2) groups them: with both missing, one list
            // of two arrives; with one missing, a list of one is flushed when the request stream
            // completes.
            val onError: (Throwable) -> Unit = { Timber.tag("Permissions").d("requestPermission onError") }
            // only the permissions not granted yet are requested
            rxPermissions.requestEach(*notGranted.toTypedArray())
                    .buffer(2)
                            .subscribeBy(onError = onError, onNext = resultAction)

        }
    }
}
