/*
 * When invoked, fills a KueOkHttp request wrapper with the /coin/info path and sets synch to true.
 */
package repository

import com.zm.common.repository.http.okhttp.KueOkHttp

internal object CoinInfoRequest : (KueOkHttp.RequestWrapper) -> Unit {
    override fun invoke(request: KueOkHttp.RequestWrapper) {
        request.url = "/coin/info"
        request.synch = true
    }
}
