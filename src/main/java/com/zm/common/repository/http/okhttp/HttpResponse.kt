package com.zm.common.repository.http.okhttp

/**
 * A finished HTTP exchange: the status and the body text, read once from the wire.
 */
class HttpResponse(val status: Int, private val text: String?) {
    fun body(): String? = text

    override fun toString(): String = "HttpResponse($status, $text)"
}
