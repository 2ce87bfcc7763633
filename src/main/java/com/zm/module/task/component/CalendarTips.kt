/*
 * Shows two check-in tip toasts through ToastHelper.showToastAt, passing 8 and 15 respectively.
 */
package com.zm.module.task.component

import com.zm.common.BaseApplication
import reporting.ToastHelper

/**
 * 刷新日历数据时添加的两条提示
 */
internal fun showCalendarTips() {
    ToastHelper.showToastAt(BaseApplication.app,"【迅捷清理大师】手指点一点，奖励轻松得，勤签到快提现", 8)
    ToastHelper.showToastAt(BaseApplication.app, "【迅捷清理大师】幸运大转盘，看图猜答案，动手动脑赢金币",
        15)
}
