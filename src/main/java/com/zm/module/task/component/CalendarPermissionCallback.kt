/*
 * Handles the result list of a calendar permission request and, when both calendar permissions
 * hold, sets up check-in reminders and answers the web page. invoke walks the list and stops at
 * the first denied permission after logging; a cancel action event is sent only when a rationale
 * can still be shown. If nothing is denied, the grants are checked again through RxPermissions,
 * AppPermissionUtils and ActivityCompat on the current activity. Only then does it switch to the
 * main dispatcher to show toasts, schedule reminders, send an allow event and reply "1".
 */
package com.zm.module.task.component

import android.Manifest

import androidx.core.app.ActivityCompat

import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import com.zm.common.router.Router
import com.zm.common.util.ToastUtils

import reporting.EventTracker
import reporting.ToastHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

import utils.AppPermissionUtils

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * Implements the function type (List<Permission>) -> Unit, so an instance can be passed wherever a
 * handler for the permission list is expected.
 */
internal class CalendarPermissionCallback(
        private val permissions: RxPermissions,
        private val callback: WVJBWebView.WVJBResponseCallback<Any?>
) : (List<Permission>) -> Unit {

    override fun invoke(list: List<Permission>) {
        for (permission in list) {
            if (!permission.granted) {
                if (permission.shouldShowRequestPermissionRationale) {
                    // 权限被拒绝，但用户未选择“不再提示”
                    listOf(permission.name).forEach {
                        Timber.tag("insertCalendar").d("requestPermission onFailure$it")
                        EventTracker.ActionLogSender.send("user_action", listOf(
                                "null",
                                "zz_task_reminderpop_cancel",
                                "null",
                                "null"

                        ))

                    }
                    Timber.tag("Permissions").d("requestPermission onFailure")
                    // Returning on the first denial skips any later entries in the list, and the
                    // bridge callback gets no result on this path.
                    return
                } else {
                    // 权限被拒绝，且用户已选择“不再提示”
                    listOf(permission.name).forEach {
                        Timber.tag("insertCalendar").d("requestPermission onFailureWithNeverAsk$it")
                    }
                    Timber.tag("Permissions").d("requestPermission onFailureWithNeverAsk")
                    return
                }
            }
        }
        // 所有权限均已授予
        Timber.tag("insertCalendar").d("requestPermission onSuccess")
        // There is no else branch for this check or the next one, so a failed recheck ends the
        // call silently, with no toast, event or callback result.
        if (this.permissions.isGranted(Manifest.permission.WRITE_CALENDAR)
                && this.permissions.isGranted(Manifest.permission.READ_CALENDAR)) {


            // Every condition must hold: both permissions granted for the current activity,
            // neither revoked by policy, and no rationale pending for either.
            if (AppPermissionUtils.hasPermission(BaseActivity.currentActivity(), AppPermissionUtils.readCalendarPermission()) &&
                    AppPermissionUtils.hasPermission(BaseActivity.currentActivity(), AppPermissionUtils.writeCalendarPermission())
                    && !permissions.isRevoked(Manifest.permission.READ_CALENDAR)
                    && !permissions.isRevoked(Manifest.permission.WRITE_CALENDAR)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.currentActivity(),
                            Manifest.permission.READ_CALENDAR)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.currentActivity(),
                            Manifest.permission.WRITE_CALENDAR)) {
                // GlobalScope is not tied to any activity, so this block runs even if the page
                // that asked has closed.
                GlobalScope.launch(Dispatchers.Main) {
                    ToastHelper.showToast(BaseApplication.app,"【迅捷清理大师】签到领金币啦!")
                    ToastHelper.showToast(BaseApplication.app, "【迅捷清理大师】手指点一点，奖励轻松得，勤签到快提现")
                    ToastHelper.showToast(BaseApplication.app, "【迅捷清理大师】幸运大转盘，看图猜答案，动手动脑赢金币")
                    // Covers day indexes 0 through 6, seven calls in all; index 0 is passed to
                    // cancelReminder right after it is scheduled.
                    for (dayIndex in 0..6) {
                        WVJBWebViewHelper.scheduleReminder(dayIndex)
                        if (dayIndex == 0) {
                            WVJBWebViewHelper.cancelReminder(dayIndex)
                        }
                    }
                    ToastUtils.show("开启签到通知成功")
                    EventTracker.ActionLogSender.send("user_action", listOf(
                            "null",
                            "zz_task_reminderpop_allow",
                            "null",
                            "null"
                    ))
                    // "1" is the only reply this class sends back through the bridge.
                    callback.onResult("1")
                }

            }
        }
    }
}
