// Stand-in for me.jessyan.retrofiturlmanager.RetrofitUrlManager (not served on Maven Central).
// The app only calls getInstance().with(OkHttpClient.Builder) and never registers a domain or a global
// base URL, so there is no URL to replace: with() hands the builder back as it came.
package me.jessyan.retrofiturlmanager

import okhttp3.OkHttpClient

class RetrofitUrlManager private constructor() {

    fun with(builder: OkHttpClient.Builder): OkHttpClient.Builder = builder

    companion object {
        private val instance = RetrofitUrlManager()

        @JvmStatic
        fun getInstance(): RetrofitUrlManager = instance
    }
}
