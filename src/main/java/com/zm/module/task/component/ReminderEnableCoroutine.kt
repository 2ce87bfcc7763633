package com.zm.module.task.component

import com.zm.common.BaseApplication
import com.zm.common.util.ToastUtils
import reporting.EventTracker
import reporting.ToastHelper
import wendu.webviewjavascriptbridge.WVJBWebView

// 日历权限确认后开启签到提醒并把结果回调给页面
internal class ReminderEnableCoroutine(
    private val callback: WVJBWebView.WVJBResponseCallback<Any?>,
) {
    /**
     * Same sequence as CalendarReminderEnabler; callback.onResult("1") runs only after all seven
     * reminders are scheduled without throwing.
     */
    suspend fun invokeSuspend() {
        ToastHelper.showToast(BaseApplication.app, "【星河助手】签到领金币啦!")
        ToastHelper.showToast(
            BaseApplication.app, "【星河助手】手指点一点，奖励轻松得，勤签到快提现"
        )
        ToastHelper.showToast(
            BaseApplication.app, "【星河助手】幸运大转盘，看图猜答案，动手动脑赢金币"
        )
        for (day in 0..6) {
            // 设置每日提醒
            WVJBWebViewHelper.scheduleReminder(day)
            // Day 0's reminders are taken out again at once.
            if (day == 0) {
                WVJBWebViewHelper.cancelReminder(day)
            }
        }
        ToastUtils.show("开启签到通知成功")
        EventTracker.ActionLogSender.send("user_action", listOf("null", "zz_task_reminderpop_allow", "null", "null"))
        callback.onResult("1")
    }
}
