/*
 * Reports widget-tip analytics from each WidgetCheckEntity it observes, using two preference
 * flags. On the first observation, while first_widget_tips is still true, it clears the flag and
 * sends the "need dialog" events with "tc_w", whatever the entity holds. After that, is_check "1"
 * sends those same events only while set_widget is false. is_check "2" sends the "noneed" events
 * with "tc_b". A null entity or any other is_check value sends nothing.
 */
package com.zm.module.clean

import androidx.core.content.edit
import androidx.lifecycle.Observer
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.Kue
import com.zm.module.clean.data.WidgetCheckEntity
import configs.preferences
import reporting.EventTracker.ActionLogSender

internal class WidgetTipObserver : Observer<WidgetCheckEntity> {
    override fun onChanged(it: WidgetCheckEntity?) {
        // The default of true makes the very first call take this branch, even with a null entity.
        if (preferences(Kue.kue).getBoolean("first_widget_tips", true)) {
            preferences(Kue.kue).edit {
                putBoolean("first_widget_tips", false)
            }
            ActionLogSender.send(
                "user_action",
                listOf("appwidget", "ql_appwidget_noset_need_dialog\u00a0", "null", "null")
            )
            BigDataReportV2.report(BigDataReportKey.APP_WIDGET_EN.value, "tc_w")
        } else if (it?.is_check == "1") {
            if (!preferences(Kue.kue).getBoolean("set_widget", false))
            {
                ActionLogSender.send(
                    "user_action",
                    listOf("appwidget", "ql_appwidget_noset_need_dialog\u00a0", "null", "null")
                )
                BigDataReportV2.report(BigDataReportKey.APP_WIDGET_EN.value, "tc_w")
            }

        } else if (it?.is_check == "2") {
            ActionLogSender.send(
                "user_action",
                listOf("appwidget", "ql_appwidget_noset_noneed_dialog", "null", "null")
            )
            BigDataReportV2.report(BigDataReportKey.APP_WIDGET_EN.value, "tc_b")
        }
    }
}
