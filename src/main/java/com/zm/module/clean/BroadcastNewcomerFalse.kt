/*
 * Posts false on the "NEWCOMER" bus twice, one second apart, suspending the caller about two
 * seconds.
 */
package com.zm.module.clean

import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.delay

internal suspend fun broadcastNewcomerFalse() {
    repeat(2) {
        LiveEventBus.get("NEWCOMER", Boolean::class.java).broadcast(false)
        delay(1000)
    }
}
