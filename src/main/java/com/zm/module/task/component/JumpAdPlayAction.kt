/*
 * Callable action that plays the ad in WVJBWebViewHelper's shared jump dialog.
 */
package com.zm.module.task.component

internal object JumpAdPlayAction : () -> Unit {

    override operator fun invoke() {
        WVJBWebViewHelper.jumpDialog.playAd()
    }

}
