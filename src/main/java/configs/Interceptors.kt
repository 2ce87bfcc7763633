package configs

import com.jalvono.frame.utils.HashUtils
import com.zm.common.util.LogUtils2
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/** Logs each request and the status of its answer. */
class HttpLogInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        LogUtils2.tag("http").d("${request.method()} ${request.url()} -> ${response.code()}")
        return response
    }
}

/** Adds who is asking to each request: udi, token, channel, version, time, and a sign over them. */
class EncodeSignInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val udi = Constants.appSettings.udi()
        val time = System.currentTimeMillis().toString()
        val request = chain.request().newBuilder()
            .header("udi", udi)
            .header("token", Constants.appSettings.deviceToken())
            .header("channel", Constants.channel)
            .header("version", Constants.appVersion)
            .header("timestamp", time)
            .header("sign", HashUtils.hash(udi + time))
            .build()
        return chain.proceed(request)
    }
}

/** An answer that is not a success fails the request. */
class ResponseUnExceptedInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful) {
            response.close()
            throw IOException("unexpected response ${response.code()} for ${chain.request().url()}")
        }
        return response
    }
}
