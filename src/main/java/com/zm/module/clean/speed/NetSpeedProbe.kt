package com.zm.module.clean.speed

import android.net.TrafficStats
import android.os.SystemClock

/** Measures how fast the phone receives data: the bytes all apps received since the last reading. */
class NetSpeedProbe {
    private var lastBytes = -1L
    private var lastTime = 0L

    /**
     * The download speed in KB/s since the previous call, as whole-number text. The first call (and a
     * phone without traffic counters) gives "0".
     */
    fun getNetSpeed(): String {
        val bytes = TrafficStats.getTotalRxBytes()
        val now = SystemClock.elapsedRealtime()
        val speed = if (lastBytes < 0 || bytes < lastBytes || now <= lastTime) 0L
        else (bytes - lastBytes) * 1000 / (now - lastTime) / 1024
        lastBytes = if (bytes == TrafficStats.UNSUPPORTED.toLong()) -1L else bytes
        lastTime = now
        return speed.toString()
    }
}
