package com.zm.module.task.component

import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseApplication
import com.zm.common.util.ToastUtils
import reporting.EventTracker
import reporting.ToastHelper
import wendu.webviewjavascriptbridge.WVJBWebView

// 开启签到提醒并把结果回调给页面
internal class CalendarReminderEnabler(
    private val permissions: RxPermissions,
    private val callback: WVJBWebView.WVJBResponseCallback<Any?>,
) {
    /**
     * Steps run in order, so a failure while scheduling skips the success toast, the tracked event
     * and callback.onResult("1").
     */
    suspend fun invokeSuspend() {
        ToastHelper.showToast(BaseApplication.app, "【星河助手】签到领金币啦!")
        ToastHelper.showToast(
            BaseApplication.app, "【星河助手】手指点一点，奖励轻松得，勤签到快提现"
        )
        ToastHelper.showToast(
            BaseApplication.app, "【星河助手】幸运大转盘，看图猜答案，动手动脑赢金币"
        )
        // 设置每日提醒
        for (day in 0..6) {
            // Covers days 0 through 6; day 0's reminders are taken out again at once.
            WVJBWebViewHelper.scheduleReminder(day)
            if (day == 0) {
                WVJBWebViewHelper.cancelReminder(day)
            }
        }
        ToastUtils.show("开启签到通知成功")
        EventTracker.ActionLogSender.send("user_action", listOf("null", "zz_task_reminderpop_allow", "null", "null"))
        callback.onResult("1")
    }

}
