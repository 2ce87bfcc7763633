package reporting.cache

import android.content.Context
import com.zm.common.BaseApplication
import org.json.JSONArray
import org.json.JSONObject

/**
 * The events not yet accepted by the server, kept in the "report_cache" preferences so they outlive
 * the process.
 */
object ReportCache {
    private val events = ArrayList<JSONObject>()

    private val prefs get() = BaseApplication.app.getSharedPreferences("report_cache", Context.MODE_PRIVATE)

    /** Loads the events left by an earlier run. */
    @Synchronized
    fun init() {
        events.clear()
        val stored = JSONArray(prefs.getString("events", "[]"))
        for (i in 0 until stored.length()) events.add(stored.getJSONObject(i))
    }

    @Synchronized
    fun add(type: String, values: List<String?>) {
        events.add(JSONObject().put("type", type).put("values", JSONArray(values.map { it ?: "null" }))
            .put("time", System.currentTimeMillis()))
        save()
    }

    @Synchronized
    fun size(): Int = events.size

    /** A copy of the cached events, oldest first. */
    @Synchronized
    fun snapshot(): List<JSONObject> = ArrayList(events)

    /** Drops the first [count] events once the server has them. */
    @Synchronized
    fun remove(count: Int) {
        repeat(minOf(count, events.size)) { events.removeAt(0) }
        save()
    }

    private fun save() {
        prefs.edit().putString("events", JSONArray(events).toString()).apply()
    }
}
