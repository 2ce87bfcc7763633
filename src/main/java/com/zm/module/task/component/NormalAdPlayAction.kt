package com.zm.module.task.component

internal object NormalAdPlayAction : () -> Unit {

    /**
     * Holds no state and always plays the normal ad dialog of the shared helper instance.
     */
    override operator fun invoke() {
        WVJBWebX5ViewHelper.getNormalAdDialog(WVJBWebX5ViewHelper.instance).play()
    }

}
