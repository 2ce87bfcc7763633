// Part of the back-end stand-in: the news list shown after a clean. The news of each channel (qid) is
// kept in settings "news" ({qid: [{title, source, url}]}); a page is a slice of it, answered with the
// request of the next page (post_body). The pages of the items are served under /news/.
package server

import org.json.JSONArray
import org.json.JSONObject
import server.BackendServer.Companion.ok

internal fun BackendServer.newsRoutes() {
    route("/news/getNewsList") { req ->
        store("news_requests").add(req)
        val qid = req.optString("qid")
        val page = req.optInt("page", 0).coerceAtLeast(0)
        val size = req.optInt("size", 8).coerceAtLeast(1)
        val news = newsOf(qid)
        val list = JSONArray()
        for (i in page * size until minOf(news.length(), (page + 1) * size)) list.put(news.getJSONObject(i))
        val next = JSONObject().put("qid", qid).put("column", qid).put("page", (page + 1).toString()).put("size", size.toString())
        ok(JSONObject().put("list", list).put("post_body", next))
    }
}

/** The news kept for [qid]; a channel the server was not given has none. */
private fun BackendServer.newsOf(qid: String): JSONArray = settings.optJSONObject("news")?.optJSONArray(qid) ?: JSONArray()

/** The page of a news item kept by the running stand-in whose url ends with [path]; null when none does. */
internal fun newsPage(path: String): String? {
    if (!path.startsWith("/news/")) return null
    val news = BackendServer.start().settings.optJSONObject("news") ?: return null
    for (qid in news.keys()) {
        val items = news.optJSONArray(qid) ?: continue
        for (i in 0 until items.length()) {
            val item = items.getJSONObject(i)
            if (item.optString("url").endsWith(path)) {
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${item.optString("title")}</title></head>" +
                    "<body><h1>${item.optString("title")}</h1><p>${item.optString("source")}</p></body></html>"
            }
        }
    }
    return null
}
