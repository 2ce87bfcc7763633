/*
 * Answers a web page's bridge call about task reminders by making sure the calendar read and write
 * permissions are held, asking for any missing ones through RxPermissions. Once every check
 * passes, ReminderPermissionGranted is built from this call's RxPermissions and callback and
 * invoked on the main thread; it is the only path that hands the callback on. The already-granted
 * path and the after-request path repeat the same checks and the same launch, so a change to one
 * belongs in the other.
 */
package com.zm.module.task.component

import android.Manifest
import androidx.core.app.ActivityCompat
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.router.Router
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import reporting.EventTracker
import timber.log.Timber
import utils.AppPermissionUtils
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * Keeps no state. Each call builds its own RxPermissions and list of missing permissions.
 */
object TaskNotifyHandler :
    WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>?) {
        // With no current activity the call returns at once, and the page gets no answer.
        val currentActivity = BaseActivity.currentActivity() ?: return
        val rxPermission = RxPermissions(currentActivity)
        // Sent on every call, before any permission is checked or requested.
        EventTracker.ActionLogSender.send("user_action", listOf("null", "zz_task_reminderpop_show", "null", "null"))
        val permissions = arrayOf(
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CALENDAR,
        )
        // Holds only the permissions not yet granted. For example, with WRITE held and READ
        // missing, it holds just READ_CALENDAR, and the call goes to the request branch.
        val unGrantedList = mutableListOf<String>()
        permissions.forEach { it ->
            if (!rxPermission.isGranted(it))
                unGrantedList.add(it)
        }
        if (unGrantedList.isEmpty()) {
            Timber.tag("Permissions").d("requestPermission onSuccess")
            Timber.tag("insertCalendar").d("requestPermission onSuccess")
            // Both grants, both AppPermissionUtils checks, both non-revoked checks and both false
            // rationale checks must hold together. If any fails, nothing is launched and the
            // callback is never used.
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
                    GlobalScope.launch(Dispatchers.Main) {
                        // callback!! throws inside the coroutine when the page passed no callback.
                        ReminderPermissionGranted(rxPermission, callback!!).invoke()
                    }
                }
            }
        } else {
            // Requests only the missing permissions. buffer(permissions.size) gathers their
            // results into lists of at most two, so onNext sees them together.
            rxPermission
                .requestEach(*unGrantedList.toTypedArray())
                .buffer(permissions.size)
                .subscribeBy(
                    onNext = {
                        //全部授权成功才会相应成功
                        it.forEach { permissionResult ->
                            if (permissionResult.granted.not()) {//有权限错误了
                                // Both kinds of denial are only logged here; no event is sent.
                                if (permissionResult.shouldShowRequestPermissionRationale) {//拒绝但可再次询问
                                    listOf(permissionResult.name).forEach {
                                        Timber.tag("insertCalendar")
                                            .d("requestPermission onFailure$it")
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
                                // Leaves onNext at the first denied result. Later results are
                                // skipped, and ReminderPermissionGranted is not reached.
                                return@subscribeBy
                            }
                        }
                        Timber.tag("insertCalendar")
                            .d("requestPermission onSuccess")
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
                                // Same checks and launch as in the already-granted branch, using
                                // the RxPermissions and callback from this call.
                                GlobalScope.launch(Dispatchers.Main) {
                                    ReminderPermissionGranted(rxPermission, callback!!).invoke()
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
