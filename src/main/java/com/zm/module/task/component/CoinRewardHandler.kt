/*
 * Bridge handler that reads an integer "coin" from the JSON payload, shows the lottery fail dialog
 * with it, and answers "1", or "0" on any error.
 */
package com.zm.module.task.component

import androidx.fragment.app.Fragment
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal class CoinRewardHandler(
    private val fragment: Fragment
) : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(obj: Any?, wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            // A null payload becomes an empty string, which JSONObject rejects, so the catch
            // answers "0".
            val coin = JSONObject((obj?.toString() ?: "")).getInt("coin")
            WVJBWebViewHelper.showLotteryFailDialog(fragment, coin)
            wvjbResponseCallback.onResult("1")
        } catch (e: Throwable) {
            wvjbResponseCallback.onResult("0")
        }
    }
}
