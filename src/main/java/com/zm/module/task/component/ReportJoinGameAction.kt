/*
 * Request configurator that points a KueOkHttp request at /report/joinGame and attaches the given
 * map as its data.
 */
package com.zm.module.task.component

import com.zm.common.repository.http.okhttp.KueOkHttp

internal class ReportJoinGameAction(private val data: Map<String, Any>) : (KueOkHttp.RequestWrapper) -> Unit {

    override operator fun invoke(request: KueOkHttp.RequestWrapper) {
        request.url = "/report/joinGame"
        request.data = data
    }

}
