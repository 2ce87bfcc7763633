/*
 * Points a request wrapper at /refresh and routes its success and failure to the handlers that
 * update token state.
 */
package livedata

import com.zm.common.repository.http.okhttp.KueOkHttp

object RefreshTokenRequest : (KueOkHttp.RequestWrapper) -> Unit {
    override fun invoke(it: KueOkHttp.RequestWrapper) {
        it.url = "/refresh"
        it.onSuccess(livedata.RefreshResponseHandler)
        it.onError(livedata.RefreshErrorHandler)
    }

}
