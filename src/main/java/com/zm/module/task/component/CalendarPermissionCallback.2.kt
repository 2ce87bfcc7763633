package com.zm.module.task.component

import android.Manifest
import androidx.core.app.ActivityCompat
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import reporting.EventTracker
import timber.log.Timber
import utils.AppPermissionUtils
import wendu.WVJBWebView

/**
 * Handles the results of a calendar permission request. Reminders are enabled only when every
 * check passes; otherwise the page callback is never called.
 */
internal class CalendarPermissionCallback(
    private val permissions: RxPermissions,
    private val callback: WVJBWebView.n,
) : (List<Permission>) -> Unit {
    override fun invoke(it: List<Permission>) {
        // Returns at the first permission that was not granted, so later entries are never
        // examined.
        for (permission in it) {
            if (!permission.granted) {
                if (permission.shouldShowRequestPermissionRationale) {
                    // 权限被拒绝，但用户未选择“不再提示”
                    listOf(
                        permission.name
                    ).forEach {
                        Timber.tag("insertCalendar").d("requestPermission onFailure$it")
                        // Only this branch records a cancel event; the never-ask branch below logs
                        // without tracking.
                        EventTracker.instance.trackEvent(
                            "user_action", listOf("null", "zz_task_reminderpop_cancel", "null", "null")
                        )
                    }
                    Timber.tag("Permissions").d("requestPermission onFailure")
                    return
                }
                // 权限被拒绝，且用户已选择“不再提示”
                listOf(
                    permission.name
                ).forEach {
                    Timber.tag("insertCalendar").d("requestPermission onFailureWithNeverAsk$it")
                }
                Timber.tag("Permissions").d("requestPermission onFailureWithNeverAsk")
                return
            }
        }
        // 所有权限均已授予
        Timber.tag("insertCalendar").a("requestPermission onSuccess")
        // Both calendar permissions must pass the RxPermissions, AppPermissionUtils and rationale
        // checks. If any check fails, the method ends here without a message.
        if (permissions.isGranted(Manifest.permission.WRITE_CALENDAR) && permissions.isGranted(Manifest.permission.READ_CALENDAR)) {
            if (AppPermissionUtils.instance.hasPermission(
                    BaseActivity.currentActivity(), AppPermissionUtils.instance.readCalendarPermission()
                )
                && AppPermissionUtils.instance.hasPermission(
                    BaseActivity.currentActivity(), AppPermissionUtils.instance.writeCalendarPermission()
                )
                && !permissions.isRevoked(Manifest.permission.READ_CALENDAR)
                && !permissions.isRevoked(Manifest.permission.WRITE_CALENDAR)
                && !ActivityCompat.shouldShowRequestPermissionRationale(
                    BaseActivity.currentActivity(), Manifest.permission.READ_CALENDAR
                )
                && !ActivityCompat.shouldShowRequestPermissionRationale(
                    BaseActivity.currentActivity(), Manifest.permission.WRITE_CALENDAR
                )
            ) {
                // Launched in GlobalScope, so enabling continues even if the current activity
                // finishes.
                GlobalScope.launch(Dispatchers.g()) {
                    ReminderEnableCoroutine(callback).invokeSuspend()
                }
            }
        }
    }
}
