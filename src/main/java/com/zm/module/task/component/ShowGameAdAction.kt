/*
 * Shows the ad held by the shared game ad dialog.
 */
package com.zm.module.task.component

object ShowGameAdAction : () -> Unit {
    override fun invoke() {
        WVJBWebViewHelper.gameAdDialog.showAd()
    }
}
