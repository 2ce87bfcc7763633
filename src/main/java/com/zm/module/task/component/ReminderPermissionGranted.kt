/*
 * Runs the success steps for an enabled reminder: three toasts, reminders for day indexes 0 to 6,
 * a success toast, an allow action event and "1" sent to the bridge callback. Unlike the same
 * steps in CalendarPermissionCallback, invoke checks no permission and switches no thread, so it
 * runs entirely on the caller's thread.
 */
package com.zm.module.task.component

import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseApplication
import com.zm.common.util.ToastUtils

import reporting.EventTracker
import reporting.ToastHelper

import wendu.webviewjavascriptbridge.WVJBWebView

 class ReminderPermissionGranted(
        private val permissions: RxPermissions,
        private val callback: WVJBWebView.WVJBResponseCallback<Any?>
) {
    fun invoke() {
        ToastHelper.showToast(BaseApplication.app,"【迅捷清理大师】签到领金币啦!")
        ToastHelper.showToast(BaseApplication.app, "【迅捷清理大师】手指点一点，奖励轻松得，勤签到快提现")
        ToastHelper.showToast(BaseApplication.app, "【迅捷清理大师】幸运大转盘，看图猜答案，动手动脑赢金币")
        for (dayIndex in 0..6) {
            WVJBWebViewHelper.scheduleReminder(dayIndex)
            // Index 0 is cancelled right after it is scheduled, the same order
            // CalendarPermissionCallback uses.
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
        // Sends the same "1" result that CalendarPermissionCallback returns.
        callback.onResult("1")
    }
}
