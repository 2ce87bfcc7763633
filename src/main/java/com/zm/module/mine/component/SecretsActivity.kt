/*
 * Loads the routed url into a WebView beneath a toolbar, reusing the fragment's layout, and closes
 * on the toolbar arrow, on back, or on any key press.
 */
package com.zm.module.mine.component

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.zm.module.mine.R
import kotlin.jvm.JvmField

/**
 * The same page as SecretsFragment (/module_mine/index/secrets), as an activity for callers outside
 * the app's router.
 */
@Route(path = "/module_mine/index/secrets_activity")
class SecretsActivity : AppCompatActivity() {
    /**
     * Filled from the launch extras by the ARouter inject call; it stays empty if the caller
     * passed no url.
     */
    @Autowired
    @JvmField
    var url = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setupWebView, which reads url.
        ARouter.getInstance().inject(this)
        setContentView(R.layout.fragment_secrets)
        setupWebView()
    }

    /**
     * Any key press, not only back, finishes the activity, and returning true marks the event as
     * handled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        finish()
        return true
    }
    override fun onBackPressed() {
        finish()
    }

    private fun setupWebView() {
        // If the layout has no toolbar, the ?. call skips setting the listener.
        findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<WebView>(R.id.contentView).loadUrl(url)
        // With a WebViewClient set, links followed inside the page load in this WebView rather
        // than in an outside browser.
        findViewById<WebView>(R.id.contentView).setWebViewClient(SecretsWebViewClient())
    }

    /**
     * Adds no overrides, so every WebViewClient default applies.
     */
    private inner class SecretsWebViewClient : WebViewClient()
}
