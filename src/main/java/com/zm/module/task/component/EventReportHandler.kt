/*
 * Bridge handler that forwards a JSON message to up to two analytics reporters: an action log
 * keyed by "act", and a BigDataReportV2 event keyed by "en", "en_sub" and "kv_value". The two
 * checks are independent, so one message may trigger both reports, either one or neither.
 */
package com.zm.module.task.component

import com.zm.clean.datareport.BigDataReportV2
import reporting.EventTracker
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal class EventReportHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            JSONObject(data.toString()).also { obj ->
                if (obj.has("act")) {
                    obj.get("act").also { act ->
                        if (obj.has("data")) {
                            // Comma-separated data becomes the parameter list, e.g. "a,b" gives
                            // ["a","b"], while an empty string gives one empty element.
                            obj.get("data").also { dataValue ->
                                EventTracker.ActionLogSender.send(act as  String, (dataValue as String).split(","))
                            }
                        } else {
                            // Without "data" the action is still logged, with an empty list.
                            EventTracker.ActionLogSender.send(act as String, listOf())
                        }
                    }
                }
                // All three keys must be present, or this report is skipped silently.
                if (obj.has("en")) {
                    (obj.get("en") as String).also { en ->
                        if (obj.has("en_sub")) {
                            (obj.get("en_sub") as String).also { sub ->
                                if (obj.has("kv_value")) {
                                    obj.get("kv_value").also { value ->
                                        BigDataReportV2.report(en, sub, (value as String).split(","))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // Non-string values fail their casts and land here; an action report already sent
            // before the failure stays sent.
            e.printStackTrace()
            callback.onResult("0")
        }
    }

    companion object {
        val instance = EventReportHandler()
    }
}
