/*
 * WebViewClient that takes over every navigation. It rewrites the URL through WVJBWebViewHelper,
 * records it as the last URL, lets the helper show an ad in the given fragment and view group, and
 * then loads the result in the same view. Pages with certificate errors are refused.
 */
package com.zm.module.task.component

import androidx.fragment.app.Fragment
import android.view.ViewGroup
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class UrlWebViewClient(private val fragment: Fragment, private val group: ViewGroup) : WebViewClient() {
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // Pages whose certificate fails validation are not loaded
        handler?.cancel()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request or URL, or a resolveUrl result that is null or empty, drops the
        // navigation.
        val url = request?.url?.toString()?.let {
            WVJBWebViewHelper.resolveUrl(it)
        }
        if (!url.isNullOrEmpty()) {
            WVJBWebViewHelper.setLastUrl(url)
            WVJBWebViewHelper.showAd(url, fragment, group)
            view?.loadUrl(url)
        }
        // Always true, so the web view never loads the original URL by itself.
        return true
    }

    /**
     * Same steps for the older string-based callback.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, urlString: String?): Boolean {
        val url = urlString?.let {
            WVJBWebViewHelper.resolveUrl(it)
        }
        if (!url.isNullOrEmpty()) {
            WVJBWebViewHelper.setLastUrl(url)
            WVJBWebViewHelper.showAd(url, fragment, group)
            view?.loadUrl(url)
        }
        return true
    }
}
