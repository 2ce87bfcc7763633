package repository

import android.os.SystemClock
import reporting.EventTracker

/**
 * Time spent on each page: onPageEnd reports the milliseconds since the page's onPageStart.
 */
object PageTracker {
    private val starts = HashMap<String, Long>()

    @Synchronized
    fun onPageStart(name: String) {
        starts[name] = SystemClock.elapsedRealtime()
    }

    @Synchronized
    fun onPageEnd(name: String) {
        val start = starts.remove(name) ?: return
        EventTracker.ActionLogSender.send("page_stay", listOf(name, (SystemClock.elapsedRealtime() - start).toString()))
    }
}
