package com.zm.clean.datareport

import com.zm.common.Kue
import configs.http

/**
 * The big-data reports: a key with the action on it, and the daily-alive report; each is sent to
 * the server as it happens.
 */
object BigDataReportV2 {
    @JvmStatic
    fun report(key: String, action: String) {
        Kue.kue.http.request {
            url = "/bigdata/report"
            data = mapOf("key" to key, "action" to action, "time" to System.currentTimeMillis())
        }
    }

    /** A report with values of its own (a size, a time spent). */
    fun report(key: String, action: String, params: List<String>) {
        Kue.kue.http.request {
            url = "/bigdata/report"
            data = mapOf("key" to key, "action" to action, "params" to org.json.JSONArray(params), "time" to System.currentTimeMillis())
        }
    }

    fun reportDayAlive(code: String, values: List<String?>) {
        Kue.kue.http.request {
            url = "/bigdata/alive"
            data = mapOf("code" to code, "values" to org.json.JSONArray(values), "time" to System.currentTimeMillis())
        }
    }
}
