/*
 * Shows the page at url in a WebView. Before going back through the router, it posts true to
 * UserAgreementLiveData.
 */
package com.zm.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import com.zm.module.mine.R
import kotlin.jvm.JvmField
import livedata.UserAgreementLiveData

@Route(path = "/module_mine/index/secrets")
class SecretsFragment : BaseFragment() {
    /**
     * Set by the ARouter injector from the "url" argument, and empty when no such argument is
     * given.
     */
    @Autowired
    @JvmField
    var url: String = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_secrets, container, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Deliberately does not call super.
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun isFullScreen() = true.also {
        UserAgreementLiveData.postValue(true)
        router.back()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The WebView is set up here, once the view exists, because setupWebView calls
        // requireView.
        setupWebView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupWebView() {
        requireView().findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            // Posts true first and only then pops this page.
            UserAgreementLiveData.postValue(true)
            router.back()
        }
        requireView().findViewById<WebView>(R.id.contentView).loadUrl(url)
        requireView().findViewById<WebView>(R.id.contentView).setWebViewClient(SecretsWebViewClient())
    }

    /**
     * Has no overrides, so the default WebViewClient behaviour keeps link navigation inside this
     * WebView.
     */
    private inner class SecretsWebViewClient : WebViewClient()
}
