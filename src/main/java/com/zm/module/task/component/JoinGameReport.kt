/*
 * Configures an HTTP request to target /report/joinGame, sending the supplied map as its data.
 */
package com.zm.module.task.component

import com.zm.common.repository.http.okhttp.KueOkHttp

class JoinGameReport(val data: Map<String, Any?>) : (KueOkHttp.RequestWrapper) -> Unit {
    override fun invoke(request: KueOkHttp.RequestWrapper) {
        request.url = "/report/joinGame"
        request.data = data
    }
}
