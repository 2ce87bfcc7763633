/*
 * Plays the ad of the shared jump dialog when invoked.
 */
package com.zm.module.task.component

object ShowJumpAdAction : () -> Unit {
    override fun invoke() {
        WVJBWebViewHelper.jumpDialog.playAd()
    }
}
