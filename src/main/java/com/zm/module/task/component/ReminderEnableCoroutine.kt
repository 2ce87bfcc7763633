package com.zm.module.task.component

import com.zm.common.router.Router
import com.zm.common.util.ToastUtils
import reporting.EventTracker
import reporting.ToastHelper
import wendu.webviewjavascriptbridge.WVJBWebView

// 日历权限确认后开启签到提醒并把结果回调给页面
internal class ReminderEnableCoroutine(
    private val callback: WVJBWebView.n,
) {
    /**
     * Same sequence as CalendarReminderEnabler; callback.a("1") runs only after all seven
     * reminders are scheduled without throwing.
     */
    suspend fun invokeSuspend() {
        ToastHelper.instance.showToast(Router.instance.context(), "【星河助手】签到领金币啦!")
        ToastHelper.instance.showToast(
            Router.instance.context(), "【星河助手】手指点一点，奖励轻松得，勤签到快提现"
        )
        ToastHelper.instance.showToast(
            Router.instance.context(), "【星河助手】幸运大转盘，看图猜答案，动手动脑赢金币"
        )
        for (day in 0..6) {
            // 设置每日提醒
            WVJBWebX5ViewHelper.instance.scheduleReminder(day)
            // Only day 0 also gets showFirstReminder.
            if (day == 0) {
                WVJBWebX5ViewHelper.instance.showFirstReminder(day)
            }
        }
        ToastUtils.show("开启签到通知成功")
        EventTracker.instance.trackEvent("user_action", listOf("null", "zz_task_reminderpop_allow", "null", "null"))
        callback.a("1")
    }
}
