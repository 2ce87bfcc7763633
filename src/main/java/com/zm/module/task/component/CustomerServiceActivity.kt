package com.zm.module.task.component

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.zm.module.task.R

/**
 * The customer-service chat: the web page of the extra "url", under a bar with the back mark that
 * the extra "no_bar" = true hides. Back goes back in the page first.
 */
class CustomerServiceActivity : AppCompatActivity() {

    private val webView: WebView
        get() = findViewById(R.id.customer_service_webview)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_service)
        findViewById<View>(R.id.customer_service_bar).visibility =
            if (intent.getBooleanExtra("no_bar", false)) View.GONE else View.VISIBLE
        findViewById<View>(R.id.tv_customer_service_back).setOnClickListener { finish() }
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}
