// Part of the back-end stand-in: the mine tab's endpoints (the user of a device, its coins, feedback).
package server

import org.json.JSONObject
import server.BackendServer.Companion.fail
import server.BackendServer.Companion.ok
import java.util.Base64

internal fun BackendServer.mineRoutes() {
    // The user of the asking device (by its udi): the one kept under settings "users", else a visitor.
    route("/user/info") { req ->
        val udi = req.optString("_udi")
        if (udi.isEmpty()) return@route fail(401, "unknown device")
        ok(settings.optJSONObject("users")?.optJSONObject(udi) ?: JSONObject().put("user_id", "").put("user_name", "")
            .put("head_img", "").put("gender", 0).put("member", 0).put("phone", "").put("wx_bind", 0).put("need_bind_phone", false))
    }
    // The asking device's coins, as kept under settings "coins".
    route("/coin/info") { req -> ok(JSONObject().put("coin", settings.optJSONObject("coins")?.optInt(req.optString("_udi")) ?: 0)) }
    // A feedback picture (base64): it is kept and served at the address answered, which the feedback then carries.
    route("/feedback/upload_image") { req ->
        val bytes = Base64.getDecoder().decode(req.optString("image"))
        if (bytes.isEmpty()) return@route fail(1, "no image")
        val images = store("feedback_images")
        synchronized(images) {
            val url = "http://127.0.0.1:${BackendServer.PORT}/feedback/images/${images.size + 1}/" + req.optString("name")
            images.add(JSONObject().put("name", req.optString("name")).put("size", bytes.size).put("url", url).put("_udi", req.optString("_udi"))
                .put("image", req.optString("image")))
            ok(JSONObject().put("url", url))
        }
    }
    // A feedback: kept when it has a content.
    route("/feedback/submit") { req ->
        if (req.optString("content").isEmpty()) return@route fail(1, "no content")
        val feedback = store("feedback")
        synchronized(feedback) {
            feedback.add(req)
            ok(JSONObject().put("id", feedback.size))
        }
    }
}

/** The bytes of the feedback picture kept by the running stand-in whose address ends with [path]; null when none does. */
internal fun feedbackImage(path: String): ByteArray? {
    if (!path.startsWith("/feedback/images/")) return null
    val image = BackendServer.start().store("feedback_images").lastOrNull { it.optString("url").endsWith(path) } ?: return null
    return Base64.getDecoder().decode(image.optString("image"))
}
