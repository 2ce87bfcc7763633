package com.zm.module.task.component

import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.router.Router
import com.zm.common.util.ToastUtils
import reporting.EventTracker
import reporting.ToastHelper
import wendu.webviewjavascriptbridge.WVJBWebView

// 开启签到提醒并把结果回调给页面
internal class CalendarReminderEnabler(
    private val permissions: RxPermissions,
    private val callback: WVJBWebView.n,
) {
    /**
     * Steps run in order, so a failure while scheduling skips the success toast, the tracked event
     * and callback.a("1").
     */
    suspend fun invokeSuspend() {
        ToastHelper.instance.showToast(Router.instance.context(), "【星河助手】签到领金币啦!")
        ToastHelper.instance.showToast(
            Router.instance.context(), "【星河助手】手指点一点，奖励轻松得，勤签到快提现"
        )
        ToastHelper.instance.showToast(
            Router.instance.context(), "【星河助手】幸运大转盘，看图猜答案，动手动脑赢金币"
        )
        // 设置每日提醒
        for (day in 0..6) {
            // Covers days 0 through 6, seven reminders in all; only day 0 also gets
            // showFirstReminder.
            WVJBWebX5ViewHelper.instance.scheduleReminder(day)
            if (day == 0) {
                WVJBWebX5ViewHelper.instance.showFirstReminder(day)
            }
        }
        ToastUtils.show("开启签到通知成功")
        EventTracker.instance.trackEvent("user_action", listOf("null", "zz_task_reminderpop_allow", "null", "null"))
        callback.a("1")
    }

}
