/*
 * Configures Retrofit for the device calls. The OkHttp builder passes through unchanged, and two
 * converters are added: one sends JSONObject parameters as UTF-8 JSON bodies, and the scalars
 * converter handles String answers. One lazily created instance is shared through getInstance().
 */
package com.jalvono.frame.network

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.lang.reflect.Type

/**
 * The Retrofit services of the device reports: JSON object bodies, plain string answers.
 */
class NetworkApi : RetrofitProvider() {

    override fun customizeOkHttpBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder = builder

    override fun customizeRetrofitBuilder(builder: Retrofit.Builder): Retrofit.Builder =
        builder.addConverterFactory(JsonBodyFactory).addConverterFactory(ScalarsConverterFactory.create())

    private object JsonBodyFactory : Converter.Factory() {
        override fun requestBodyConverter(
            type: Type, parameterAnnotations: Array<out Annotation>, methodAnnotations: Array<out Annotation>, retrofit: Retrofit
        ): Converter<*, RequestBody>? = if (type == JSONObject::class.java) Converter<JSONObject, RequestBody> {
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), it.toString())
        } else null
    }

    companion object {
        private val shared by lazy { NetworkApi() }

        fun getInstance(): NetworkApi = shared
    }
}
