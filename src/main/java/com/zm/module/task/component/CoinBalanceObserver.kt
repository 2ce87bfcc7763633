package com.zm.module.task.component

import androidx.lifecycle.Observer
import data.CoinInfoEntity
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

/** Tells the page the user's coin balance each time it changes (the page's handler "coinBalance", data {coin}). */
class CoinBalanceObserver(private val webView: WVJBWebView) : Observer<CoinInfoEntity> {
    override fun onChanged(balance: CoinInfoEntity?) {
        balance ?: return
        webView.callHandler("coinBalance", JSONObject().put("coin", balance.coin))
    }
}
