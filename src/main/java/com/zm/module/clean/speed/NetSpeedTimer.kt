package com.zm.module.clean.speed

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Reads [probe] after the initial delay and then every interval, and sends each speed to [handler]
 * as a message [MSG_NET_SPEED] with the speed text (KB/s) as obj. It stops by itself once the page's
 * activity ([context]) is finishing.
 */
class NetSpeedTimer(private val context: Context?, private val probe: NetSpeedProbe, private val handler: Handler) {
    private var initialDelay = 0L
    private var interval = 1000L
    private val ticker = Handler(Looper.getMainLooper())

    private val tick = object : Runnable {
        override fun run() {
            if ((context as? Activity)?.isFinishing == true) return
            handler.obtainMessage(MSG_NET_SPEED, probe.getNetSpeed()).sendToTarget()
            ticker.postDelayed(this, interval)
        }
    }

    fun setInitialDelay(ms: Long): NetSpeedTimer = apply { initialDelay = ms }

    fun setInterval(ms: Long): NetSpeedTimer = apply { interval = ms }

    fun start() {
        stop()
        // The first reading only sets the starting point of the counters.
        probe.getNetSpeed()
        ticker.postDelayed(tick, initialDelay)
    }

    fun stop() {
        ticker.removeCallbacks(tick)
    }

    companion object {
        const val MSG_NET_SPEED = 101010
    }
}
