/*
 * Builds an OkHttp request from a RequestWrapper that a Kotlin block fills in. The request is
 * always a POST, and it runs either on the calling thread or through OkHttp's enqueue. Any HTTP
 * status, including errors, goes to the onSuccess handler, and onError is called only for I/O
 * failures. On the async path both handlers run on OkHttp's callback thread. Each request reads
 * the current client, so a request already started keeps the client it began with.
 */
package com.zm.common.repository.http.okhttp

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The app's HTTP client. A relative url is joined to [baseUrl]; the data map goes as a JSON body.
 * Interceptors set through [setInterceptors] apply to every later request.
 */
class KueOkHttp(private val baseUrl: () -> String) {

    class RequestWrapper {
        var url: String = ""
        var data: Map<String, Any?> = emptyMap()
        var synch: Boolean = false
        internal var success: (HttpResponse) -> Unit = {}
        internal var error: (Throwable) -> Unit = {}

        fun onSuccess(handler: (HttpResponse) -> Unit) {
            success = handler
        }

        fun onError(handler: (Throwable) -> Unit) {
            error = handler
        }
    }

    /**
     * Volatile, so a client swapped in by setInterceptors on one thread is seen by requests
     * started on other threads.
     */
    @Volatile
    private var client: OkHttpClient = build(emptyList())

    private fun build(interceptors: List<Interceptor>): OkHttpClient =
        OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS)
            .apply { interceptors.forEach { addInterceptor(it) } }.build()

    fun setInterceptors(interceptors: List<Interceptor>) {
        client = build(interceptors)
    }

    /** Runs the request; with synch = true on this thread, returning the response (null on failure). */
    fun request(block: RequestWrapper.() -> Unit): HttpResponse? {
        val wrapper = RequestWrapper().apply(block)
        val call = client.newCall(toRequest(wrapper))
        if (wrapper.synch) {
            return try {
                // use closes the response once its body has been read, so the HttpResponse holds
                // the only copy of the text.
                val response = call.execute().use { HttpResponse(it.code(), it.body()?.string()) }
                wrapper.success(response)
                response
            } catch (e: IOException) {
                wrapper.error(e)
                null
            }
        }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                wrapper.error(e)
            }

            override fun onResponse(call: Call, response: Response) {
                val result = try {
                    response.use { HttpResponse(it.code(), it.body()?.string()) }
                } catch (e: IOException) {
                    wrapper.error(e)
                    return
                }
                wrapper.success(result)
            }
        })
        // Async requests always return null; their result arrives only through the handlers.
        return null
    }

    /** A synchronous request. */
    fun execute(block: RequestWrapper.() -> Unit): HttpResponse? = request { block(); synch = true }

    /** An asynchronous request. */
    fun send(block: RequestWrapper.() -> Unit) {
        // Sets synch after the caller's block runs, so any synch value the block set is
        // overridden. execute does the same with true.
        request { block(); synch = false }
    }

    private fun toRequest(wrapper: RequestWrapper): Request {
        // A url starting with http is used as is. Otherwise baseUrl() is read at this moment and
        // prefixed, so /nav/tabs becomes baseUrl() followed by /nav/tabs.
        val url = if (wrapper.url.startsWith("http")) wrapper.url else baseUrl() + wrapper.url
        // Entries with null values are dropped before the JSON is built. For example, the map a=1,
        // b=null sends {"a":1}.
        val json = JSONObject(wrapper.data.filterValues { it != null }).toString()
        return Request.Builder().url(url)
            .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build()
    }
}
