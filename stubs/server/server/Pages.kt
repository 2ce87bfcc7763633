// Part of the back-end stand-in: the web pages the app shows (agreements).
package server

object Pages {
    private fun html(title: String, text: String) =
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1><p>$text</p></body></html>"

    fun page(path: String): String? = when (path) {
        "/agreement/user.html" -> html("用户协议", "使用本应用前请阅读本协议。")
        "/agreement/privacy.html" -> html("隐私政策", "本政策说明本应用如何处理您的信息。")
        "/agreement/user_review.html" -> html("用户协议（审核版）", "使用本应用前请阅读本协议。")
        "/agreement/privacy_review.html" -> html("隐私政策（审核版）", "本政策说明本应用如何处理您的信息。")
        else -> newsPage(path) ?: TaskPages.page(path)
    }
}
