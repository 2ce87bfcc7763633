// Stand-in for the app's own back end, which can't be had: a small HTTP server on this machine that
// serves only the endpoints the app calls. It keeps what it receives in memory (store(name) reads it
// back; GET /_store/<name> shows it as JSON) and computes its answers from what it keeps and from the
// request. Started by the README's start command and by the tests that need it.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class BackendServer private constructor(port: Int) {
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val stores = ConcurrentHashMap<String, MutableList<JSONObject>>()
    private val routes = ConcurrentHashMap<String, (JSONObject) -> JSONObject>()

    /** Settings the answers are made from; tests may change them. */
    val settings = JSONObject()

    init {
        defaults()
        routes()
        mineRoutes()
        cleanRoutes()
        newsRoutes()
        overlayRoutes()
        taskRoutes()
        http.createContext("/") { handle(it) }
        http.start()
    }

    private fun tab(path: String, name: String) = JSONObject().put("path", path).put("name", name)

    private fun defaults() {
        settings.put("app_config", JSONObject().put("kaiping", JSONObject().put("delay", 3)).put("laji", 300))
        settings.put("nav_tabs", defaultTabs())
        settings.put("switch_state", "0")
        settings.put("channel", "xq00001")
        settings.put("qids", JSONObject())
        settings.put("ad_strategy", JSONObject())
        settings.put("latest_version_code", 65)
        settings.put("latest_version_name", "1.0.0")
        settings.put("competitors", JSONObject().put("com.example.cleaner", "cleaner"))
        settings.put("gdt_install", JSONObject().put("interface_status", 1).put("dialog_style", 1).put("dialog_uv_day", 1)
            .put("dialog_uv_number", 2).put("request_interval", 7200).put("ad_sdk_interval", 1800))
    }

    /** The app's five tabs. */
    fun defaultTabs(): JSONArray = JSONArray().put(tab("/module_clean/main", "清理")).put(tab("/module_task/active?url=" + pageUrl("/h5/game/index.html"), "活动"))
        .put(tab("/module_clean/slimming", "瘦身")).put(tab("/module_task/index?url=" + pageUrl("/h5/task/index.html"), "福利")).put(tab("/module_mine/index", "我的"))

    /** The address of this server's page [path], as a query value (the task tabs' page). */
    private fun pageUrl(path: String): String = java.net.URLEncoder.encode("http://127.0.0.1:$PORT$path", "UTF-8")

    private fun routes() {
        route("/default/app_config") { ok(settings.get("app_config")) }
        route("/nav/tabs") { ok(settings.get("nav_tabs")) }
        route("/push/aurora_state") { ok(JSONObject().put("state", settings.getString("switch_state"))) }
        route("/push/cid_upload") { keep("push_cid", it) }
        route("/push/JiguangCidUpload") { keep("push_cid", it) }
        route("/jinpin") { ok(settings.get("competitors")) }
        route("/ad_action/strategy") {
            val strategy = settings.getJSONObject("ad_strategy").opt(it.optString("sence"))
            if (strategy == null) fail(1, "no strategy for this scene") else ok(strategy)
        }
        route("/get_ad_delivery") { ok(settings.get("gdt_install")) }
        route("/report/event") {
            if (!settings.optBoolean("accept_reports", true)) return@route fail(503, "reports are not taken now")
            val events = it.getJSONArray("events")
            for (i in 0 until events.length()) store("events").add(events.getJSONObject(i))
            ok(JSONObject().put("accepted", events.length()))
        }
        route("/bigdata/report") { keep("bigdata", it) }
        route("/bigdata/alive") { keep("alive", it) }
        route("/refresh") {
            val udi = it.optString("_udi")
            if (udi.isEmpty() || udi !in udis().values) fail(401, "unknown device")
            else ok(JSONObject().put("token", "Bearer " + UUID.nameUUIDFromBytes(udi.toByteArray())))
        }
        route("/device/udi") { ok(JSONObject().put("udi", udiOf(it.optString("ware_id")))) }
        route("/device/channel") {
            store("channel_requests").add(it)
            val ware = it.optString("ware_id")
            val qid = qidOf(ware)
            ok(JSONObject().put("channel_no", qid).put("udi", udiOf(ware))
                .put("channel_desc", if (qid.isEmpty()) "no channel for this device" else "").put("first_time", 10).put("second_time", 60))
        }
        route("/device/detail") { req ->
            store("device_detail").add(req)
            ok(JSONObject().put("qid", qidOf(udis().entries.firstOrNull { it.value == req.optString("udi") }?.key ?: "")))
        }
        route("/device/backup/heartbeat") { keep("heartbeat", it) }
        route("/device/backup/info") { keep("device_info", it) }
        route("/api/outer/uncheck/app/versionControl/check") {
            val latest = settings.getInt("latest_version_code")
            val need = it.optString("version_code").toIntOrNull() ?: latest < latest
            ok(JSONObject().put("need_update", need).put("version", settings.getString("latest_version_name")).put("update_type", if (need) 1 else 0))
        }
        route("/api/outer/uncheck/app/versionControl/report") { keep("update_reports", it) }
    }

    /** The channel (qid) of the device [wareId]: its own under settings "qids", else the default one. */
    private fun qidOf(wareId: String): String = settings.getJSONObject("qids").optString(wareId, settings.getString("channel"))

    private fun udis(): Map<String, String> = store("udis").associate { it.getString("ware_id") to it.getString("udi") }

    @Synchronized
    private fun udiOf(wareId: String): String = udis()[wareId] ?: ("udi-" + UUID.nameUUIDFromBytes(("udi$wareId").toByteArray()).toString().take(8))
        .also { store("udis").add(JSONObject().put("ware_id", wareId).put("udi", it)) }

    /** What the server keeps under [name], oldest first. */
    fun store(name: String): MutableList<JSONObject> = stores.getOrPut(name) { Collections.synchronizedList(ArrayList()) }

    /** Adds an endpoint. */
    fun route(path: String, answer: (JSONObject) -> JSONObject) {
        routes[path] = answer
    }

    fun keep(name: String, request: JSONObject): JSONObject {
        store(name).add(request)
        return ok(JSONObject())
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        try {
            val page = Pages.page(path)
            when {
                path.startsWith("/_store/") -> send(ex, 200, "application/json", JSONArray(store(path.substring(8))).toString())
                page != null -> send(ex, 200, "text/html; charset=utf-8", page)
                TaskPages.picture(path) != null -> send(ex, 200, "image/png", TaskPages.picture(path)!!)
                feedbackImage(path) != null -> send(ex, 200, URLConnection.guessContentTypeFromName(path) ?: "application/octet-stream", feedbackImage(path)!!)
                else -> {
                    val route = routes[path]
                    if (route == null) send(ex, 404, "application/json", fail(404, "no such endpoint $path").toString())
                    else send(ex, 200, "application/json", route(read(ex)).toString())
                }
            }
        } catch (e: Exception) {
            send(ex, 500, "application/json", fail(500, e.toString()).toString())
        }
    }

    /** The request as one object: query, form or JSON body, plus the udi and token headers as _udi, _token. */
    private fun read(ex: HttpExchange): JSONObject {
        val request = JSONObject()
        decode(ex.requestURI.rawQuery, request)
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8).trim()
        if (text.startsWith("{")) JSONObject(text).let { json -> json.keys().forEach { request.put(it, json.get(it)) } }
        else decode(text, request)
        request.put("_udi", ex.requestHeaders.getFirst("udi") ?: "")
        request.put("_token", ex.requestHeaders.getFirst("token") ?: "")
        return request
    }

    private fun decode(query: String?, into: JSONObject) {
        query?.split("&")?.filter { it.indexOf('=') > 0 }?.forEach {
            into.put(URLDecoder.decode(it.substringBefore('='), "UTF-8"), URLDecoder.decode(it.substringAfter('='), "UTF-8"))
        }
    }

    private fun send(ex: HttpExchange, status: Int, type: String, body: String) = send(ex, status, type, body.toByteArray())

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** The port the app's setting api_base_url names. */
        const val PORT = 18321
        private var running: BackendServer? = null

        /** The server of this JVM, started on first use. */
        @JvmStatic
        @Synchronized
        fun start(): BackendServer = running ?: BackendServer(PORT).also { running = it }

        fun ok(data: Any?): JSONObject = JSONObject().put("code", 0).put("msg", "ok").put("data", data)

        fun fail(code: Int, msg: String): JSONObject = JSONObject().put("code", code).put("msg", msg)
    }
}
