/*
 * WebChromeClient that forwards progress updates to a wrapped client and handles file selection
 * itself. It stores the page's callback in WVJBWebViewHelper and opens a chooser from the given
 * fragment. Other callbacks keep the base class behavior.
 */
package com.zm.module.task.component

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

class FileChooserChromeClient(
    private val fragment: Fragment,
    private val client: WebChromeClient
) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        client.onProgressChanged(view, newProgress)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        // The SDK callback is wrapped in an android.webkit.ValueCallback so the helper's field can
        // hold it.
        WVJBWebViewHelper.filePathCallback = filePathCallback?.let { android.webkit.ValueCallback<Array<Uri>>(it::onReceiveValue) }
        with(fileChooserParams?.createIntent()) {
            WVJBWebViewHelper.openImageChooser(fragment, this)
        }
        // Returning true tells the web view that this client has taken over the request.
        return true
    }
}
