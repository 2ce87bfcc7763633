/*
 * Hosts a tab that shows a web page in a bridge-enabled WebView and keeps the page in step with
 * native state. lazyLoad does the wiring: it subscribes to the refresh, bind-state and token
 * LiveData, loads the page, registers bridge handlers with a WebViewClient, sets up the retry
 * click and starts a looping dots animator for the loading label. Load errors and token errors
 * hide the WebView behind a network-error panel. refreshWebView hides the panel and reloads, and
 * ProgressChromeClient shows the WebView again once progress reaches 100. Tab selection, showing,
 * completion and page finish all ask the page to refresh its tasks through its "updateTask"
 * handler.
 */
package com.zm.module.task.component

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.appbar.AppBarLayout
import com.zm.common.BaseApplication
import com.zm.common.component.TabFragment
import com.zm.module.mine.component.ProgressView
import com.zm.module.task.R

import configs.AgreementUrls

import reporting.EventTracker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import livedata.RefreshLiveData
import livedata.TokenLiveData
import livedata.WxBindStateLiveData

import service.ITaskFragment
import service.TaskCallback

import utils.NetworkUtils
import utils.RefreshUserUtils

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 福利页
 */
@Route(path = "/module_task/index")
open class TaskFragment : TabFragment(), TaskCallback, ITaskFragment, CoroutineScope by MainScope() {

    /**
     * Created once in lazyLoad. It is paused in onPause and onPageFinished, and onResume and
     * onShow resume it only while the loading layout is visible.
     */
    var animator: ValueAnimator? = null
    /**
     * Indexed by the animated value modulo 3, so the value 3 wraps back to the first entry.
     */
    private val dots = arrayOf(" . ", " . . ", " . . .")

    /**
     * Filled by ARouter injection and passed to loadPage in lazyLoad.
     */
    @Autowired
    @JvmField
    var url: String = ""

    /**
     * Appends the flag with the right separator: "a.html" gives "a.html?goindex=true" and
     * "a.html?x=1" gives "a.html?x=1&goindex=true". A URL already holding the flag after its first
     * character is returned unchanged.
     */
    private fun withGoIndex(url: String): String {
        if (url.indexOf("goindex=true") > 0) return url
        return url + if (url.indexOf("?") > 0) "&goindex=true" else "?goindex=true"
    }

    /**
     * Retry on the error panel: logs the click, then checks the network. If it is up, it shows the
     * loading layout and fetches token info, whose failure callback shows the panel again and
     * whose success callback reloads the page. If it is down, it only shows a toast.
     */
    private fun initClicks() {
        requireView().findViewById<ConstraintLayout>(R.id.clNetError).setOnClickListener {
            EventTracker.ActionLogSender.send(
                "user_action",
                listOf("null", "off_network_page_click", "null", "null")
            )
            if (NetworkUtils.isNetworkAvailable()) {
                requireView().findViewById<LinearLayout>(R.id.layout_loading).visibility =
                    View.VISIBLE
                context?.let {
                    RefreshUserUtils.getUserTokenInfo(it, {
                        showNetError()
                    }) {
                        refreshWebView()
                    }
                }
            } else {
                showToast(getString(R.string.tip_net_error))
            }
        }
    }

    /**
     * Returns early when detached from a context. The progress client must be attached before
     * loadPage so the first load's progress is seen.
     */
    private fun initWebView() {
        context ?: return
        val wv = requireView().findViewById<WVJBWebView>(R.id.webview)
        WVJBWebViewHelper.attachChromeClient(this@TaskFragment, wv, ProgressChromeClient())
        requireView().findViewById<WVJBWebView>(R.id.webview).apply {
            settings.allowFileAccess = true
            settings.cacheMode = WebSettings.LOAD_DEFAULT
        }
    }

    /**
     * Logs the event, then swaps the panel in and the WebView out. The WebView stays gone until
     * ProgressChromeClient sees progress 100 with this panel hidden.
     */
    private fun showNetError() {
        EventTracker.ActionLogSender.send(
            "user_action",
            listOf("null", "off_network_page_show", "null", "null")
        )
        requireView().findViewById<ViewGroup>(R.id.clNetError).visibility = View.VISIBLE
        requireView().findViewById<WebView>(R.id.webview).visibility = View.GONE
    }

    /**
     * Launches in its own main-thread scope rather than the fragment's, so the cancel() in
     * onDestroyView does not stop it. The view? lookups turn each step into a no-op once the view
     * is gone.
     */
    fun refreshWebView() {
        CoroutineScope(Dispatchers.Main).launch {
            view?.findViewById<ViewGroup>(R.id.clNetError)?.apply {
                visibility = View.GONE
            }
            view?.findViewById<View>(R.id.progressView)?.apply {
                visibility = View.VISIBLE
            }
            WVJBWebViewHelper.reloadAndClearHistory(view?.findViewById<WVJBWebView>(R.id.webview))
        }
    }

    fun updateTask() {
        // Fire-and-forget bridge call with no data and no response callback.
        view?.findViewById<WVJBWebView>(R.id.webview)?.callHandler("updateTask")
    }

    override fun onComplete() {
        // The page runs its "sign" handler first, then refreshes its task list.
        view?.findViewById<WVJBWebView>(R.id.webview)?.callHandler("sign")
        updateTask()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        WVJBWebViewHelper.handleFileChooserResult(requestCode, resultCode, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_task, container, false)
    }

    override fun onDestroyView() {
        // Cancels coroutines started in the fragment's MainScope before the view is torn down.
        cancel()
        super.onDestroyView()
        requireView().findViewById<WVJBWebView>(R.id.webview).destroy()
    }

    override fun onPause() {
        super.onPause()
        view?.findViewById<WebView>(R.id.webview)?.onPause()
        // pauseTimers is process-wide in Android, so it pauses timers for every WebView, and
        // resumeTimers in onResume undoes that.
        view?.findViewById<WebView>(R.id.webview)?.pauseTimers()
        animator?.pause()
    }

    override fun onResume() {
        super.onResume()
        view?.findViewById<WebView>(R.id.webview)?.onResume()
        view?.findViewById<WebView>(R.id.webview)?.resumeTimers()

        WVJBWebViewHelper.refreshCalendarOnceADay(this@TaskFragment)

        // Resumes the dots only while loading is still shown, so they stay stopped after the page
        // finishes.
        if (requireView().findViewById<LinearLayout>(R.id.layout_loading).visibility == View.VISIBLE) {
            animator?.resume()
        }
    }

    /**
     * On the task URL, back handling is delegated to the page's "clickBack" handler and true is
     * returned at once. Only a reply of exactly "0" makes the router go back. Any other URL
     * returns false.
     */
    override fun isFullScreen(): Boolean {
        if (requireView().findViewById<WVJBWebView>(R.id.webview).url?.contains(AgreementUrls.taskUrl()) == true) {
            requireView().findViewById<WVJBWebView>(R.id.webview)
                .callHandler("clickBack", null, object : WVJBWebView.WVJBResponseCallback<Any> {
                    override fun onResult(data: Any?) {
                        if (data == "0") {
                            router.back()
                        }
                    }
                })
            return true
        }
        return false
    }

    override fun lazyLoad() {
        super.lazyLoad()
        // Any refresh event reloads the page.
        RefreshLiveData.observeEvent(this, Observer<Boolean> {
            refreshWebView()
        })
        WxBindStateLiveData.observe(this) {
            // Ignored unless the fragment is RESUMED. A null value or errorCode 0 refreshes tasks,
            // and anything else shows the error message in a snackbar.
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                if (it == null || it.errorCode == 0) {
                    updateTask()
                } else {
                    showSnackbar(
                        contentView, it.errorMessage
                    )
                }
            }
        }

        val bundle = arguments
        // initWebView must come before loadPage so the settings and chrome client apply to the
        // first load.
        initWebView()
        WVJBWebViewHelper.loadPage(
            requireView().findViewById<WVJBWebView>(R.id.webview),
            url,
            bundle
        )

        // A "no_bar" argument of true hides the app bar.
        if (bundle?.getBoolean("no_bar", false) == true) {
            requireView().findViewById<AppBarLayout>(R.id.app_bar).visibility = View.GONE
        }
        // A token error shows the panel straight away even though the load has already started.
        if (RefreshUserUtils.isTokenError(BaseApplication.app)) {
            showNetError()
        }
        WVJBWebViewHelper.registerHandler(
            this@TaskFragment,
            requireView().findViewById(R.id.webview),
            requireView().findViewById<CoordinatorLayout>(R.id.root_view),
            object : WebViewClient() {
                // Hides the loading layout and stops the dots, then refreshes tasks on the loaded
                // page.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    requireView().findViewById<LinearLayout>(R.id.layout_loading).visibility =
                        View.GONE
                    animator?.pause()
                    updateTask()
                }

                // Android calls this request-based variant for subresources too, so any failing
                // resource shows the panel.
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    showNetError()
                }

                // This is the older error callback, and it is routed to the same panel.
                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    showNetError()
                }
            }
        )

        initClicks()
        // Only a true value reloads the page, and false is ignored.
        TokenLiveData.observe(this) {
            if (it) {
                refreshWebView()
            }
        }
        // Built only once, so a repeated lazyLoad does not stack listeners. Each second-long cycle
        // runs values 0 through 3 and sets the label to dots[value % 3].
        if (animator == null) {
            animator = ValueAnimator.ofInt(0, 3).setDuration(1000)
            animator?.repeatCount = ValueAnimator.INFINITE
            animator?.addUpdateListener {
                val time = it.animatedValue as Int
                view?.findViewById<TextView>(R.id.tv_loading)?.text =
                    dots[time % dots.size]
            }
        }
        animator?.start()
    }

    override fun onShow() {
        super.onShow()
        // Logs a show event each time, then refreshes tasks and resumes the dots if loading is
        // still visible.
        EventTracker.ActionLogSender.send(
            "user_action",
            listOf("null", "fuli_show", "null", "null")
        )
        updateTask()
        if (requireView().findViewById<LinearLayout>(R.id.layout_loading).visibility == View.VISIBLE) {
            animator?.resume()
        }
    }

    /**
     * Tracks load progress. Below 100 it updates the progress bar, and at 100 it hides the bar.
     */
    private inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (newProgress == 100) {
                this@TaskFragment.view?.findViewById<ProgressView>(R.id.progressView)?.apply {
                    visibility = View.GONE
                }
            } else {
                this@TaskFragment.view?.findViewById<ProgressView>(R.id.progressView)?.apply {
                    setProgress(newProgress)
                }
            }
            // The WebView is revealed only when it is gone, the error panel is gone and progress
            // is 100. For example, after refreshWebView hides the panel, the reload reaching 100
            // makes the page visible, while showNetError keeps it hidden.
            if (this@TaskFragment.view?.findViewById<WVJBWebView>(R.id.webview) != null) {
                if (requireView().findViewById<WVJBWebView>(R.id.webview).visibility == View.GONE) {
                    if (requireView().findViewById<ViewGroup>(R.id.clNetError).visibility == View.GONE && newProgress == 100) {
                        requireView().findViewById<WVJBWebView>(R.id.webview).visibility =
                            View.VISIBLE
                    }
                }
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    override fun getPageName(): String {
        // Fixed page name returned to the base class.
        return "fuli_page"
    }

    /** The main screen selected this tab: the page refreshes its tasks. */
    override fun onTabSelected() {
        updateTask()
    }
}
