/*
 * A Retrofit callback whose success and failure handlers both do nothing, so the answer and any
 * error are dropped.
 */
package com.jalvono.frame.network.callback

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * For calls whose answer nobody reads.
 */
class DefaultCallback<T> : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
    }
}
