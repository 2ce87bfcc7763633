/*
 * On a sign-in double-reward click, asks the shared check-in dialog to double the reward at index,
 * then logs the click to both analytics channels.
 */
package com.zm.module.task.component

import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2

import reporting.EventTracker

class SignInDoubleClickAction(private val index:Int): (()->Unit) {
    override fun invoke() {
        WVJBWebViewHelper.checkInDialog.doubleReward(index)
        EventTracker.ActionLogSender.send("user_action", listOf("fuli_tab", "fuli_sign_pop_double_click", "null", "null"))
        BigDataReportV2.report(BigDataReportKey.FULI_PAGE_EN.value,"jlf_c")
    }
}
