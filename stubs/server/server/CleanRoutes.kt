// Part of the back-end stand-in: the clean tab's endpoints (the background junk check, the result
// page's coin reward, the newcomer task, the widget tip, the home activity list, the remote dialog).
package server

import org.json.JSONArray
import org.json.JSONObject
import server.BackendServer.Companion.fail
import server.BackendServer.Companion.ok
import java.text.SimpleDateFormat
import java.util.Date

internal fun BackendServer.cleanRoutes() {
    fun today() = SimpleDateFormat("yyyy-MM-dd").format(Date())
    fun kept(name: String, udi: String, key: String, value: Any) =
        store(name).toList().count { it.optString("_udi") == udi && it.opt(key)?.toString() == value.toString() && it.optString("day") == today() }

    // The background junk check: the banner may pop up settings "garbage_pops_per_day" times a day per device.
    route("/check_grabage") { req ->
        val udi = req.optString("_udi")
        val asked = kept("garbage_checks", udi, "_udi", udi)
        store("garbage_checks").add(req.put("day", today()))
        ok(JSONObject().put("pop", if (asked < settings.optInt("garbage_pops_per_day", 3)) "1" else "0"))
    }
    // The result page's reward for a scene (clean type): settings "scene_coins" by scene, else
    // "scene_coin"; it is added to the device's coins (what /coin/info answers).
    route("/sence_coin") { req ->
        val udi = req.optString("_udi")
        val scene = req.optInt("sence_id", -1)
        if (scene < 0) return@route fail(1, "no scene")
        val coin = settings.optJSONObject("scene_coins")?.optInt(scene.toString(), -1)?.takeIf { it >= 0 } ?: settings.optInt("scene_coin", 20)
        store("scene_coins").add(req.put("coin", coin))
        ok(JSONObject().put("coin", credit(udi, coin)))
    }
    // The task list (settings "tasks"), with receive_coin_status 1 for the tasks this device finished.
    route("/bddTask/getTasks") { req ->
        val udi = req.optString("_udi")
        val done = store("finished_tasks").toList().filter { it.optString("_udi") == udi }.map { it.optInt("id") }.toSet()
        val tasks = settings.optJSONArray("tasks") ?: JSONArray().put(JSONObject().put("id", 5).put("title", "新人红包").put("coin", 3000))
        val answer = JSONArray()
        for (i in 0 until tasks.length()) {
            val task = JSONObject(tasks.getJSONObject(i).toString())
            answer.put(task.put("receive_coin_status", if (task.optInt("id") in done) 1 else 0))
        }
        ok(answer)
    }
    route("/bddTask/finishTask") { req ->
        val tasks = settings.optJSONArray("tasks") ?: JSONArray().put(JSONObject().put("id", 5))
        if ((0 until tasks.length()).none { tasks.getJSONObject(it).optInt("id") == req.optInt("id", -1) }) return@route fail(1, "no such task")
        keep("finished_tasks", req)
    }
    // Whether the app should ask for its home-screen widget: settings "widget_check", "1" = ask, "2" = don't.
    route("/appwidgt") { ok(JSONObject().put("is_check", settings.optString("widget_check", "1"))) }
    route("/homePage/getActivityList") { ok(settings.optJSONArray("activities") ?: JSONArray()) }
    // The dialog set up for the clean tab (settings "yunkong_dialog": title, content, route); none by default.
    route("/yunkong/dialog") { ok(settings.optJSONObject("yunkong_dialog") ?: JSONObject()) }
}
