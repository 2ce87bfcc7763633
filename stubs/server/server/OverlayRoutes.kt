// Back-end stand-in: the endpoints of the overlays issue (search words). See BackendServer.kt.
package server

import org.json.JSONArray
import org.json.JSONObject
import server.BackendServer.Companion.ok

/** The search words the app suggests come from the setting "search_words" (a JSON array of strings). */
internal fun BackendServer.overlayRoutes() {
    route("/search/default/list") {
        ok(JSONObject().put("searchDefaultList", settings.optJSONArray("search_words") ?: JSONArray()))
    }
}
