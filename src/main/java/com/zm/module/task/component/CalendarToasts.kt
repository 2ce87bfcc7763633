/*
 * Shows two fixed promotional toasts on the current activity in sequence, passing 8 and then 15 to
 * showToastAt.
 */
package com.zm.module.task.component

import com.zm.common.router.Router
import reporting.ToastHelper

internal suspend fun showCalendarToasts() {
    ToastHelper.showToastAt(Router.currentActivity(), "【迅捷清理大师】手指点一点，奖励轻松得，勤签到快提现", 8)
    ToastHelper.showToastAt(Router.currentActivity(), "【迅捷清理大师】幸运大转盘，看图猜答案，动手动脑赢金币", 15)
}
