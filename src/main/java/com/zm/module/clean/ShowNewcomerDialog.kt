/*
 * Posts true on the "NEWCOMER" bus twice a second apart, then hands the fragment's newcomer dialog
 * to the "main" DialogPool with the entity's coin amount.
 */
package com.zm.module.clean

import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolManager
import com.zm.module.clean.data.TaskEntity
import kotlinx.coroutines.delay

internal suspend fun CleanFragment.showNewcomerDialog(
    entity: TaskEntity,
) {
    repeat(2) {
        LiveEventBus.get("NEWCOMER", Boolean::class.java).broadcast(true)
        delay(1000)
    }
    // An already added instance is dismissed before the same dialog object is reconfigured and
    // requested again.
    if (getNewcomerDialog().isAdded) {
        getNewcomerDialog().dismissAllowingStateLoss()
    }
    // Nothing is queued when fragmentManager is null.
    this.fragmentManager?.let {
        getNewcomerDialog().taskid = "motion"
        // Falls back to "350000" when the entity has no coin value.
        getNewcomerDialog().coin = entity.coin?.toString() ?: "350000"
        DialogPoolManager.getPool("main")
            .show(DialogPool.DialogRequest(getNewcomerDialog(), "newcomer", it, 2))
    }
}
