/*
 * Builds Retrofit service instances that all share one lazily created OkHttpClient, and lets
 * subclasses adjust both builders through two abstract hooks.
 */
package com.jalvono.frame.network

import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit

abstract class RetrofitProvider {

    private lateinit var syncOkHttpClient: OkHttpClient

    fun <T> createService(serviceClass: Class<T>, baseUrl: String): T {

        val builder = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(getOrCreateSyncClient())

        // customizeRetrofitBuilder runs on every call, after baseUrl and client are set, so it can
        // override either.
        return customizeRetrofitBuilder(builder)
            .build()
            .create(serviceClass)
    }


    private fun getOrCreateSyncClient(): OkHttpClient {
        // The client is built once, on first use, from RetrofitUrlManager's wrapped builder passed
        // through customizeOkHttpBuilder. Later calls reuse it, so that hook runs only once.
        if (!this::syncOkHttpClient.isInitialized) {
            val builder =
                RetrofitUrlManager.getInstance().with(OkHttpClient.Builder())
            syncOkHttpClient = customizeOkHttpBuilder(builder).build()
        }
        return syncOkHttpClient
    }




    abstract fun customizeOkHttpBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder
    abstract fun customizeRetrofitBuilder(builder: Retrofit.Builder): Retrofit.Builder
}
