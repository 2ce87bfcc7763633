/*
 * Callable action that shows the ad in WVJBWebViewHelper's shared game ad dialog.
 */
package com.zm.module.task.component

internal object GameAdPlayAction : () -> Unit {

    override operator fun invoke() {
        WVJBWebViewHelper.gameAdDialog.showAd()
    }

}
