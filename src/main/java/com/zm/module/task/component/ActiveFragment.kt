/*
 * Hosts a JavaScript-bridge web view for the task page, with a loading overlay of animated dots, a
 * progress bar and a network error page. lazyLoad wires everything in order: live-data observers,
 * web view settings and page load, bridge handlers with a WebViewClient, error-page clicks and the
 * dots animator. The WebViewClient hides the overlay when a page finishes and shows the error page
 * on any load error. ProgressChromeClient drives the progress bar and brings the web view back
 * once the error page is hidden and progress reaches 100. Lifecycle callbacks pause and resume the
 * web view, its timers and the animator, and several events tell the page to refresh through the
 * "updateLele" bridge handler.
 */
package com.zm.module.task.component

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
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
import configs.Constants

import reporting.EventTracker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import livedata.RefreshLiveData
import livedata.TokenLiveData
import livedata.WxBindStateLiveData

import service.TaskCallback

import utils.RefreshUserUtils
import utils.NetworkUtils

import wendu.webviewjavascriptbridge.WVJBWebView

@Route(path = "/module_task/active")
class ActiveFragment : TabFragment(), TaskCallback, CoroutineScope by MainScope() {

  @JvmField
  @Autowired
  var url: String = ""

  /**
   * Created once in lazyLoad, paused in onPause, and resumed only while the loading layout is
   * still visible.
   */
  var loadingAnimator: ValueAnimator? = null

  private val handler = Handler(Looper.getMainLooper())

  /**
   * A match at index 0 is not counted, because the checks use > 0. Examples: "a/p?x=1" becomes
   * "a/p?x=1&goindex=true", and "a/p" becomes "a/p?goindex=true".
   */
  private fun appendGoIndex(url: String): String {
    if (url.indexOf("goindex=true") > 0) {
      return url
    }
    return url + if (url.indexOf("?") > 0) "&goindex=true" else "?goindex=true"
  }

  /**
   * A tap on the error page logs an event. Offline, it only shows a toast. Online, it shows the
   * loading layout and runs a token check, passing showNetErrorPage and refreshWebView as its two
   * callbacks.
   */
  private fun initClicks() {
    requireView().findViewById<ConstraintLayout>(R.id.clNetError)
        .setOnClickListener {
          EventTracker.ActionLogSender.send("user_action", listOf("null", "off_network_page_click", "null", "null"))
          if (NetworkUtils.isNetworkAvailable()) {
            val loadView = requireView().findViewById<LinearLayout>(R.id.layout_loading)
            loadView.visibility = View.VISIBLE
            //检测token
            context?.let { RefreshUserUtils.getUserTokenInfo(it, {showNetErrorPage()},{refreshWebView()} ) }
          } else {
            showToast(getString(R.string.tip_net_error))
          }
        }
  }

  private fun initWebView() {
    // Returns early when the fragment is not attached to a context.
    context ?: return
    WVJBWebViewHelper.attachChromeClient(this,
        requireView().findViewById(R.id.webview), ProgressChromeClient())
    requireView().findViewById<WVJBWebView>(R.id.webview).settings.apply {
      allowFileAccess = true
      cacheMode = WebSettings.LOAD_DEFAULT

    }

  }

  /**
   * Hiding the web view here is undone only by ProgressChromeClient, after the error page is
   * hidden again and a load reaches 100.
   */
  private fun showNetErrorPage() {
    EventTracker.ActionLogSender.send("user_action", listOf("null", "off_network_page_show", "null", "null"))
    requireView().findViewById<ConstraintLayout>(R.id.clNetError).visibility =
        View.VISIBLE
    requireView().findViewById<WVJBWebView>(R.id.webview).visibility = View.GONE
  }

  /**
   * This runs in a new scope rather than the fragment's MainScope, so cancel() in onDestroyView
   * does not stop it. The null-safe view lookups do nothing once the view is gone.
   */
  fun refreshWebView() {
      CoroutineScope(Dispatchers.Main).launch {
          view?.findViewById<ConstraintLayout>(R.id.clNetError)?.visibility = View.GONE
          view?.findViewById<ProgressView>(R.id.progressView)?.visibility = View.VISIBLE
          // Reloading also clears history, so back navigation inside the page starts fresh.
          WVJBWebViewHelper.reloadAndClearHistory(view?.findViewById<WVJBWebView>(R.id.webview))
      }
  }

  override fun onComplete() {
    notifyWebViewUpdate()
  }

  /**
   * Does nothing when the view does not exist.
   */
  fun notifyWebViewUpdate() {
    val webView: WVJBWebView? = view?.findViewById<WVJBWebView>(R.id.webview)
    webView?.callHandler("updateLele")
  }


  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Lets the helper deliver the picked file to a pending web file chooser.
    WVJBWebViewHelper.handleFileChooserResult(requestCode, resultCode, data)
  }


  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? = inflater.inflate(R.layout.fragment_task, container, false)

  override fun onDestroyView() {
    // Cancels the coroutines started in this fragment's own MainScope.
    cancel()
    super.onDestroyView()
    requireView().findViewById<WVJBWebView>(R.id.webview).destroy()
  }

  override fun onPause() {
    super.onPause()
    view?.findViewById<WVJBWebView>(R.id.webview)?.onPause()
    // pauseTimers applies to all WebViews in the process, not just this one.
    view?.findViewById<WVJBWebView>(R.id.webview)?.pauseTimers()
    loadingAnimator?.pause()
    repository.PageTracker.onPageEnd("ll_page")
  }

  override fun onResume() {
    super.onResume()
    view?.findViewById<WVJBWebView>(R.id.webview)
        ?.onResume()
    view?.findViewById<WVJBWebView>(R.id.webview)
        ?.resumeTimers()
    repository.PageTracker.onPageStart("ll_page")
    // The dots resume only while loading is still in progress, so a finished load does not restart
    // them.
    val  loadView = requireView().findViewById<LinearLayout>(R.id.layout_loading)
    if(loadView.visibility == View.VISIBLE) {
      loadingAnimator?.resume()
    }
  }

  /**
   * Only on the game page is the back press claimed (true). The page then answers through
   * "clickBack", and only the reply "0" makes the router go back. Any other URL returns false and
   * leaves the press to the host.
   */
  override fun onBackPressed(): Boolean {
    val webView = requireView().findViewById<WVJBWebView>(R.id.webview)
    if (webView.url?.contains(AgreementUrls.gamePageUrl()) == true) {
      webView.callHandler("clickBack", null, object : WVJBWebView.WVJBResponseCallback<Any> {
        override fun onResult(data: Any?) {
          Log.d("back", data.toString())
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
    // Any refresh event reloads the page, whatever its value.
    RefreshLiveData.observeEvent(this, Observer<Boolean> { refreshWebView() })
    // Ignored unless resumed. A non-null result with a non-zero errorCode shows its message; a
    // null result or code 0 tells the page to update.
    WxBindStateLiveData.observe(this, { data ->
      if (lifecycle.currentState == Lifecycle.State.RESUMED) {
        if (data != null && data.errorCode != 0) {
          showSnackbar(contentView, data.errorMessage)
        }else{
          notifyWebViewUpdate()
        }
            }
    })
    val bundle = arguments
    // Settings and the chrome client are set before loadPage, so they apply to the first load.
    initWebView()
    WVJBWebViewHelper.loadPage(requireView().findViewById(R.id.webview), url, bundle)

    if (bundle != null && bundle.getBoolean("no_bar", false)) {
      (requireView().findViewById<AppBarLayout>(R.id.app_bar)).visibility = View.GONE
    }
    //检测token是否出错，出错则直接展示出错页
    if(RefreshUserUtils.isTokenError(BaseApplication.app)){
      showNetErrorPage()
    }
    WVJBWebViewHelper.registerHandler(this,
        requireView().findViewById(R.id.webview),
        requireView().findViewById<CoordinatorLayout>(R.id.root_view),
        object : WebViewClient() {
          override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                val layout =requireView().findViewById<LinearLayout>(R.id.layout_loading)
                layout.visibility = View.GONE
                notifyWebViewUpdate()
          }

          // The request-based overload also reports failed subresources, so any failed resource
          // switches to the error page.
          override fun onReceivedError(
              view: WebView?,
              request: WebResourceRequest?,
              error: WebResourceError?
          ) {
            showNetErrorPage()
          }
//          检测到错误跳转显示网络错误界面
          override fun onReceivedError(
              view: WebView?,
              errorCode: Int,
              description: String?,
              failingUrl: String?
          ) {
            showNetErrorPage()
          }
        })
    if (!Constants.huaweiSwitchState) {
      initEmptyHook()
    }
    initClicks()
    TokenLiveData.observe(this, { if(it) refreshWebView() })

    // ofInt(0, 3) also yields 3 during each 1000 ms cycle, and index % 3 maps it back to the first
    // frame: 0 to " . ", 1 to " . . ", 2 to " . . .", 3 to " . ".
    if (loadingAnimator == null) {
        loadingAnimator = ValueAnimator.ofInt(0, 3).setDuration(1000).apply {
          repeatCount = ValueAnimator.INFINITE  // 无限循环
          addUpdateListener {
            val index = it.animatedValue as Int
            view?.findViewById<TextView>(R.id.tv_loading)?.text = loadingDots[index % loadingDots.size]
          }
        }
    }
    loadingAnimator?.start()

  }


  private val loadingDots = arrayOf(" . ", " . . ", " . . .")


  /**
   * Logs the tab view, asks the page to update, and resumes the dots only if loading has not
   * finished.
   */
  override fun onShow() {
    super.onShow()
    EventTracker.ActionLogSender.send("user_action", listOf("null", "fuli_show", "null", "null"))
    notifyWebViewUpdate()
    val layout = requireView().findViewById<LinearLayout>(R.id.layout_loading)
    if(layout.visibility == View.VISIBLE) {
      loadingAnimator?.resume()
    }
  }

  private fun initEmptyHook() {}

  override fun getPageName(): String = "game_page"


  /**
   * Below 100, progress is shown on the progress bar; at 100 the bar is hidden. A web view hidden
   * by showNetErrorPage reappears only when the error page is gone and progress is 100.
   */
  private inner class ProgressChromeClient : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {

      if (newProgress == 100) {
        this@ActiveFragment.view?.findViewById<ProgressView>(R.id.progressView)?.visibility = View.GONE
      } else {
        this@ActiveFragment.view?.findViewById<ProgressView>(R.id.progressView)?.setProgress(newProgress)
      }
      val webview = this@ActiveFragment.view?.findViewById<WVJBWebView>(R.id.webview)
      if (webview != null && webview.visibility == View.GONE) {
        if (requireView().findViewById<ConstraintLayout>(R.id.clNetError).visibility == View.GONE && newProgress == 100) {
          webview.visibility = View.VISIBLE
        }
      }
      super.onProgressChanged(view, newProgress)
    }
  }

}
