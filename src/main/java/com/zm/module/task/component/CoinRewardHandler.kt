package com.zm.module.task.component

import androidx.fragment.app.Fragment
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

internal class CoinRewardHandler(
    private val fragment: Fragment
) : WVJBWebView.k<Any, Any> {

    override fun a(obj: Any?, wvjbResponseCallback: WVJBWebView.n<Any>) {
        try {
            val coin = JSONObject((obj?.toString() ?: "")).getInt("coin")
            WVJBWebX5ViewHelper.giveCoinReward(fragment, coin)
            wvjbResponseCallback.a("1")
        } catch (e: Throwable) {
            wvjbResponseCallback.a("0")
        }
    }
}
