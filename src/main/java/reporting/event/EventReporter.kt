package reporting.event

import reporting.EventTracker

/**
 * A single named event, sent as a user action.
 */
object EventReporter {
    fun report(event: String) {
        EventTracker.ActionLogSender.send("user_action", listOf(event, "null", "null", "null"))
    }
}
