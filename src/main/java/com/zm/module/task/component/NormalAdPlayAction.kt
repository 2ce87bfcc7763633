/*
 * Callable action that plays the ad in WVJBWebViewHelper's shared normal ad dialog.
 */
package com.zm.module.task.component

internal object NormalAdPlayAction : () -> Unit {

    override operator fun invoke() {
        WVJBWebViewHelper.normalAdDialog.play()
    }

}
