package reporting

import reporting.cache.ReportCache

/**
 * User-action and online events: each is cached, then uploaded by ReportManager.
 */
object EventTracker {

    object ActionLogSender {
        /** Reports an event of [type] (e.g. "user_action") with its values. */
        @JvmStatic
        fun send(type: String, values: List<String?>) {
            ReportCache.add(type, values)
            ReportManager.onEventAdded()
        }
    }

    /** Reports an event and uploads what is cached at once. */
    fun reportImmediately(type: String, values: List<String?>) {
        ReportCache.add(type, values)
        ReportManager.upload()
    }

    /** Uploads what is cached. */
    fun reportData() {
        ReportManager.upload()
    }
}
