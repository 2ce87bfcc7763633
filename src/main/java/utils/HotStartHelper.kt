package utils

import android.content.Context
import reporting.EventTracker

/**
 * The app came back from the background through the splash (hot start).
 */
object HotStartHelper {
    fun onHotStartBack(context: Context) {
        EventTracker.ActionLogSender.send("user_action", listOf("hot_start", "back", "null", "null"))
    }
}
