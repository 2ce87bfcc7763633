/*
 * Connects a WVJBWebView task page to the native app. It loads the start URL and installs chrome
 * and page clients that pass most callbacks on to clients the caller supplies. It also registers
 * JavaScript bridge handlers that show reward dialogs, start ad flows, share, download, route, and
 * read stored values. The handlers share state kept in this singleton: the last game payload in
 * json, the last level payload in levelJson, the pending file-chooser callback, and one reused
 * instance of each dialog. Before a dialog is queued in the "main" dialog pool again, it is
 * dismissed if it is still added. To finish a file pick, the host must pass its activity result to
 * handleFileChooserResult; calendar reminders are written through ToastHelper.
 */
package com.zm.module.task.component

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.common.router.Router
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolManager
import com.zm.common.util.LogUtils2
import com.zm.common.util.ToastUtils
import com.zm.module.share.ShareUtil
import com.zm.module.task.R
import com.zm.module.task.data.GameCoinEntity
import com.zm.module.task.viewmodel.GameViewModel
import component.CheckInDialog
import component.ExchangeDialog
import component.GameAdDialog
import component.JumpDialog
import component.LotteryFailAdDialog
import component.NewcomerDialog
import component.NormalAdDialog
import configs.AgreementUrls
import configs.Constants
import configs.DeviceIdHelper
import configs.preferences
import io.reactivex.rxkotlin.subscribeBy
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.reflect.KProperty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import livedata.CoinInfoLiveData
import org.json.JSONException
import org.json.JSONObject
import reporting.EventTracker
import reporting.ToastHelper
import service.OnBottomNavigationSelected
import timber.log.Timber
import utils.AppPermissionUtils
import utils.download.DownloadEntrance
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * A singleton, so every web view that gets handlers from it shares the dialog instances and the
 * json and levelJson payloads below; a payload from one page overwrites the value another page
 * left.
 */
object WVJBWebViewHelper {

    /**
     * The last game payload. handleGameMessage, handleGameAction and TaskResultHandler each
     * replace it, and showGameAdDialog reads energy and isSuccess from it. A game dialog therefore
     * shows whatever payload arrived last, and it needs both keys present, because getString and
     * getBoolean throw JSONException on a missing key.
     */
    private var json: JSONObject = JSONObject("{}")
    /**
     * The last level payload, replaced by LevelUpdateHandler; showJumpAdDialog reads it with has()
     * checks, so missing keys fall back to 0 or an empty string.
     */
    internal var levelJson: JSONObject = JSONObject("{}")

    /** The payload the page sent last with a game step, a phone call or a reminder (one slot with json). */
    var params: JSONObject
        get() = json
        set(value) { json = value }

    /**
     * Log tag used by showAd.
     */
    private const val TAG = "WVJBWebViewHelper"
    private const val SECOND_REQUEST_CODE = 10001


    /**
     * Request code that openImageChooser passes to startActivityForResult and that
     * handleFileChooserResult matches; the two must stay equal or a pick is never delivered to the
     * page.
     */
    private var FILE_CHOOSER_REQUEST_CODE = 10000



    /**
     * Set by ChromeClient.onShowFileChooser and answered and cleared by handleFileChooserResult; a
     * second chooser opened before the first result arrives replaces the earlier callback.
     */
    internal var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Each dialog is a single reused instance: the show methods dismiss it when it is already
     * added, set fresh values and listeners, and queue it in the "main" pool again, so settings
     * from an earlier show remain unless they are set again.
     */
    internal var checkInDialog: CheckInDialog = CheckInDialog.newInstance()
    internal var gameAdDialog: GameAdDialog = GameAdDialog.newInstance()
    internal var jumpDialog: JumpDialog = JumpDialog.newInstance()
    var exchangeDialog: ExchangeDialog = ExchangeDialog.newInstance()
    internal var normalAdDialog = NormalAdDialog.newInstance()
    var lotteryFailAdDialog: LotteryFailAdDialog = LotteryFailAdDialog.newInstance()
    private var newcomerDialog = NewcomerDialog.newInstance()

    /**
     * An empty listener installed on the exchange and check-in dialogs, so their dismissal
     * triggers nothing further here.
     */
    private val exchangeDismissListener = object : ExchangeDialog.OnDismissListener {
        override fun onDismiss() {}
    }


    private var pendingResultCode:Int? = null
    /**
     * Written only by loadPage: true when the last loaded URL carried jumpyket6=2, false when a
     * URL without it was loaded; unchanged when loadPage had no URL to load.
     */
    private var hasJumpParam = false


    /**
     * Both calls are skipped when the view is null.
     */
    fun reloadAndClearHistory(webview: WVJBWebView?) {
        webview?.reload()
        webview?.clearHistory()
    }

    /**
     * Returns true whenever the request code is the chooser code, even if no callback is pending,
     * so the caller can treat the result as consumed; any other code, null included, returns false
     * and leaves the callback untouched.
     */
    fun handleFileChooserResult(requestCode: Int?, resultCode: Int?, intent: Intent?): Boolean {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            val fallback = filePathCallback
            if (fallback != null) {
                // A cancelled or missing result hands null to the WebView callback, which the
                // WebView takes as a cancelled pick.
                if (resultCode == null || resultCode != Activity.RESULT_OK) {
                    fallback.onReceiveValue(null)
                } else {
                    // parseResult gives the chosen URIs or null; null is turned into an empty
                    // array.
                    val results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent)
                    fallback.onReceiveValue(results ?: emptyArray())
                }
                // Cleared so each WebView callback is answered at most once.
                filePathCallback = null
            }
            return true
        }

        return false
    }

    /**
     * Uses h5Url when it is not empty, otherwise the bundle's "url" string. With neither, or with
     * a null bundle, nothing loads. Example: "page?a=1&jumpyket6=2" becomes "page?a=1", and then
     * "page?a=1&goindex=true" is loaded.
     */
    fun loadPage(webView: WVJBWebView, h5Url: String, bundle: Bundle?) {
        var finalUrl: String? = h5Url

        if (TextUtils.isEmpty(finalUrl)) {
            // A null bundle leaves finalUrl null, and the let block below is skipped.
            finalUrl = bundle?.getString("url")
        }
        finalUrl?.takeIf { it.isNotEmpty() }?.let {
            //存在jumpyket6=2参数时记录标记并删除该参数
            if (it.contains("jumpyket6=2")){
                this@WVJBWebViewHelper.hasJumpParam = true
                // The pattern removes the parameter together with the & or ? in front of it.
                finalUrl = it.replace("[&?]jumpyket6=2".toRegex(), "")
            }else{
                this@WVJBWebViewHelper.hasJumpParam = false
            }
            // goindex=true is added only to the loaded address; reportUrlParams receives the URL
            // without it.
            webView.loadUrl(appendGoIndexParam(finalUrl.toString()))
            reportUrlParams(finalUrl.toString())
        }
    }

    /**
     * The adname query value is only logged, and only for hierarchical URIs. Every call adds a new
     * AdLifecycleObserver, so calling it twice for the same fragment registers two observers.
     */
    fun showAd(loadUrl: String, fragment: Fragment, container: ViewGroup) {
        val uri = Uri.parse(loadUrl)
        if (uri != null && uri.isHierarchical) {
            val adName = uri.getQueryParameter("adname") ?: ""
            LogUtils2.tag(TAG).log("adname= \"$adName\", loadUrl = \"$loadUrl\"")
        }

        fragment.lifecycle.addObserver(AdLifecycleObserver(fragment))
    }

    /** The address the X5 page client followed last. */
    private var lastUrl = ""

    /**
     * Plain setter; recordShortUrl also goes through it.
     */
    fun setLastUrl(url: String) {
        lastUrl = url
    }

    /** A page address given relative to the app's server (as the page's links may be). */
    fun isShortUrl(url: String): Boolean = !url.startsWith("http")

    /** The full address of [url]: a relative one is resolved against the app's server. */
    fun resolveUrl(url: String): String = if (isShortUrl(url)) AgreementUrls.baseUrl() + url else url

    /**
     * Example: "/task/a" is stored as the server base plus "/task/a"; a URL starting with http,
     * https included, is stored unchanged.
     */
    fun recordShortUrl(url: String) {
        setLastUrl(resolveUrl(url))
    }

    /**
     * Sends url_report only when the URL has a report parameter that is neither empty nor "0". All
     * query parameters, report included, are then sent as name=value strings. Example:
     * "?report=1&id=7" sends ["report=1", "id=7"]. For a repeated name, getQueryParameter gives
     * the first value, and the map keeps one entry.
     */
    private fun reportUrlParams(finalUrl: String) {
        val uri = Uri.parse(finalUrl)
        if (uri != null && uri.isHierarchical) {
            val reportParam = uri.getQueryParameter("report")
            if (reportParam.isNullOrEmpty() || reportParam == "0") {
                return
            }
            val params = mutableMapOf<String, String>()
            uri.queryParameterNames?.forEach { name ->
                uri.getQueryParameter(name)?.let { params[name] = it }
            }

            EventTracker.ActionLogSender.send("url_report", params.map { it.key + "=" + it.value })
        }
    }

    private fun appendGoIndexParam(url: String): String {
        return if (url.indexOf("goindex=true") > 0) url else {
            val joiner = if (url.indexOf("?") > 0) "&" else "?"
            "$url${joiner}goindex=true"
        }
    }


    /**
     * The given client still receives titles, console messages and progress; file-chooser requests
     * are answered by the wrapper.
     */
    fun attachChromeClient(fragment: Fragment, webview: WVJBWebView, webChromeClient: WebChromeClient) {
        webview.webChromeClient = ChromeClient(fragment, webChromeClient)
    }

    /**
     * Configures the view, installs PageClient, registers the names the page may call, and binds
     * six view-model LiveData streams to the fragment. The view model sits in a lazy that is first
     * forced by the coinBalance observe below, so it is created during this call and shared by
     * every handler given viewModelHolder.
     */
    fun registerHandler(fragment: Fragment, webview: WVJBWebView, root_view: ViewGroup, webViewClient: WebViewClient? = null) {
        val viewModelHolder = lazy { ViewModelProvider(fragment).get(GameViewModel::class.java) }

        // Lets media start without a user gesture; the render priority and hardware layer apply to
        // this view only.
        webview.settings.mediaPlaybackRequiresUserGesture = false
        webview.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // payByWX is accepted but ignored: NoOpHandler never answers, so the page's response
        // callback is not invoked.
        webview.registerHandler("payByWX", NoOpHandler)
        webview.registerHandler("goBack", RouterBackHandler)
        webview.registerHandler("goWebViewPage", OpenUrlHandler)


        // Safe browsing is switched off from API 26, and an allowlist entry is set from API 27;
        // the allowlist result goes to NoOpValueCallback and is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webview.settings.safeBrowsingEnabled = false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            WebView.setSafeBrowsingWhitelist(listOf("webtasks.example"), NoOpValueCallback)
        }
        webview.registerHandler("bindWx", BindWxHandler)
        webview.registerHandler("setValue", SavePreferenceHandler)
        webview.registerHandler("signInShowDialog", SignInShowDialogHandler(fragment, webview))
        // Both sign-in names drive the same checkInDialog instance; signInShowDialog2 leaves the
        // listeners set by the first one in place.
        webview.registerHandler("signInShowDialog2",SignInShowDialog2Handler(fragment, webview))

        // Replaces any WebViewClient set earlier; the caller's client still receives http loads,
        // errors and page-finished callbacks through PageClient.
        webview.webViewClient = PageClient(fragment, root_view, webViewClient)
        webview.registerHandler("signInVideoAd", SignInVideoAdHandler(webview))
        webview.registerHandler("videoAd", VideoAdLoadHandler(webview))
        webview.registerHandler("valueGet", StorageGetHandler)
        webview.registerHandler("shareTextToWx", InviteCodeHandler(viewModelHolder))

        // CoinBalanceObserver is bound to the fragment as lifecycle owner, so it stops receiving
        // updates once that lifecycle is destroyed; the same holds for the observers below.
        viewModelHolder.value.coinBalance.observe(fragment, CoinBalanceObserver(webview))

        webview.registerHandler("newShareTextToWx", ShareHandler)
        webview.registerHandler("taskNotify", TaskNotifyHandler)
        webview.registerHandler("redBoxRainNotify", RedBoxRainNotifyHandler)
        webview.registerHandler("showDialog", WebDialogHandler(fragment, webview))
        webview.registerHandler("showGuessDialog", GuessAdHandler(webview))
        webview.registerHandler("showTaskTab", TaskIndexHandler)
        webview.registerHandler("jumpBrowser", ViewUrlHandler)
        webview.registerHandler("downloadAPK", DownloadHandler)
        // Shares OpenUrlHandler with goWebViewPage, so both names behave the same.
        webview.registerHandler("jumpWebView", OpenUrlHandler)
        webview.registerHandler("onEvent", EventReportHandler.instance)
        // Same handler instance as onEvent, so both names are handled identically.
        webview.registerHandler("bigDataOnEvent", EventReportHandler.instance)
        webview.registerHandler("sspEvent", StrategyCheckHandler.instance)
        webview.registerHandler("pushUrl", RouteUrlHandler.instance)
        webview.registerHandler("pushUri", RouteHandler.instance)
        webview.registerHandler("copyText", ClipboardHandler)
        webview.registerHandler("checkLogin", LoginStateHandler)
        webview.registerHandler("checkLoginForLogin", LoginNavigationHandler)
        webview.registerHandler("refreshAndClear", ReloadPageHandler(webview))
        webview.registerHandler("requestPermissions", PhonePermissionHandler)
        webview.registerHandler("getEquipmentInformation", DeviceInfoHandler)

        // 注册广告跳转
        webview.registerHandler("showGameAdVedio", GameCallbackHandler(webview))
        // Replaces json with the step payload: a successful step updates the level, and a failed
        // one ends in showCoinDialog with no result.
        webview.registerHandler("showGameAdDialog", TaskResultHandler(viewModelHolder, fragment = fragment, webView = webview))
        // Stores the level payload that showJumpAdDialog later reads.
        webview.registerHandler("showJumpAdDialog", LevelUpdateHandler(viewModelHolder))

        // gameAdCoin opens the game dialog and jumpAdCoin the jump dialog, each followed by a coin
        // refresh; coinRefresh and coinResult only refresh the coin info.
        viewModelHolder.value.gameAdCoin.observe(fragment, CoinLiveDialogObserver(fragment, viewModelHolder, webView = webview))
        viewModelHolder.value.coinRefresh.observe(fragment, CoinRefreshObserver)
        viewModelHolder.value.jumpAdCoin.observe(fragment, CoinDialogObserver(fragment, viewModelHolder, webView = webview))
        viewModelHolder.value.coinResult.observe(fragment, CoinLiveDataObserver)
        viewModelHolder.value.shareQrcode.observe(fragment, SharePictureObserver(webview))
        // Newcomer reward dialog; coin falls back to a fixed string when the page sends none.
        webview.registerHandler("showNewComerDialog", CoinRewardHandler(fragment))
        // Stores the payload in json and opens the normal ad dialog.
        webview.registerHandler("showNormalAdDialog", GameBridgeHandler(fragment, viewModelHolder, webView = webview))

        // Calls back whichever page handler the payload names in callBack.
        webview.registerHandler("showNormalAdVideo", CallbackHandler(webview))

        // Opens the lottery-fail dialog with the absolute coin value.
        webview.registerHandler("showLotteryFailDialog", CoinGrantHandler(fragment))

        // 注册拨打电话回调
        webview.registerHandler("callPhone", CallPhoneHandler)
    }

    /**
     * Adds an event i days from now at 08:30:00: i = 0 is today and 1 is tomorrow. The
     * milliseconds of the current time are kept, since only hour, minute and second are set.
     */
    private fun scheduleMorningReminder(i: Int) {
        val calendar = GregorianCalendar()
        val date = Date()
        calendar.time = date
        calendar.add(Calendar.DAY_OF_MONTH, i)
        calendar.set(Calendar.HOUR_OF_DAY, 8)
        calendar.set(Calendar.MINUTE, 30)
        calendar.set(Calendar.SECOND, 0)
        val time = calendar.time
        val content = "【迅捷清理大师】手指点一点，奖励轻松得，勤签到快提现"
        val subTitle = "【迅捷清理大师】签到啦，大把金币等你来拿，还能翻倍哦"
        ToastHelper.addCalendarEvent(Router.currentActivity(), content, subTitle, time.time, 10)
    }

    /**
     * Same as the morning reminder but at 15:30:00 and with the afternoon texts.
     */
    private fun scheduleAfternoonReminder(i: Int) {
        val calendar = GregorianCalendar()
        val date = Date()
        calendar.time = date
        calendar.add(Calendar.DAY_OF_MONTH, i)
        calendar.set(Calendar.HOUR_OF_DAY, 15)
        calendar.set(Calendar.MINUTE, 30)
        calendar.set(Calendar.SECOND, 0)
        val time = calendar.time
        val content = "【迅捷清理大师】幸运大转盘，看图猜答案，动手动脑赢金币"
        val subTitle = "【迅捷清理大师】赚金币活动火热进行中，赶快来参加~~"
        ToastHelper.addCalendarEvent(Router.currentActivity(), content, subTitle, time.time, 10)
    }

    /** The sign-in reminders of day [i] from today: the morning and the afternoon one. */
    fun scheduleReminder(i: Int) {
        scheduleMorningReminder(i)
        scheduleAfternoonReminder(i)
    }

    /** Takes the sign-in reminders of day [i] from today out of the calendar again. */
    fun cancelReminder(i: Int) {
        // Example: i = 1 gives a window from tomorrow at 00:00:00.000 up to the day after at
        // 00:00:00.000. Each of the two content strings that the schedule methods pass is removed
        // within that window.
        val day = GregorianCalendar()
        day.add(Calendar.DAY_OF_MONTH, i)
        day.set(Calendar.HOUR_OF_DAY, 0)
        day.set(Calendar.MINUTE, 0)
        day.set(Calendar.SECOND, 0)
        day.set(Calendar.MILLISECOND, 0)
        val from = day.timeInMillis
        // day is moved forward in place after from has been read, so the end bound is exactly one
        // day later.
        day.add(Calendar.DAY_OF_MONTH, 1)
        for (title in listOf("【迅捷清理大师】手指点一点，奖励轻松得，勤签到快提现", "【迅捷清理大师】幸运大转盘，看图猜答案，动手动脑赢金币")) {
            ToastHelper.removeCalendarEvents(Router.currentActivity(), title, from, day.timeInMillis)
        }
    }

    /**
     * A day value of "明日" moves the date to tomorrow; any other value keeps today. timeText must
     * parse as HH:mm:ss, or SimpleDateFormat.parse throws ParseException, which is not caught
     * here. Example: ("明日", "20:00:00") gives tomorrow at 20:00:00.
     */
    internal fun scheduleRedPacketRain(day: String, timeText: String) {
        val calendar = GregorianCalendar()
        val date = Date()
        calendar.time = date
        when (day) {
            "明日" -> {
                calendar.add(Calendar.DAY_OF_MONTH, 1)
            }
            else -> {
                calendar.add(Calendar.DAY_OF_MONTH, 0)
            }
        }
        val format1 = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val calendar1 = Calendar.getInstance()
        // Only hour, minute and second are copied from the parsed value; its date part is
        // discarded.
        calendar1.time = format1.parse(timeText)
        calendar.set(Calendar.HOUR_OF_DAY, calendar1.get(Calendar.HOUR_OF_DAY))
        calendar.set(Calendar.MINUTE, calendar1.get(Calendar.MINUTE))
        calendar.set(Calendar.SECOND, calendar1.get(Calendar.SECOND))
        val time = calendar.time

        val content = "【迅捷清理大师】超级红包雨，瓜分100万，每天整点不间断！"
        val subTitle = "超级红包雨，瓜分100万，每天整点不间断！"
        ToastHelper.addCalendarEvent(Router.currentActivity(), content, subTitle, time.time, 10)
    }

    /**
     * True when the URL has both a host and a scheme and at least one activity matches an
     * ACTION_VIEW intent for it under MATCH_DEFAULT_ONLY; a URL like "tel:123" has no host and
     * returns false.
     */
    private fun canHandleUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        val host = uri.host
        val scheme = uri.scheme
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(scheme)) {
            val filter = Intent(Intent.ACTION_VIEW, uri)
            val packageManager = Router.currentActivity()?.packageManager
            val count = packageManager?.queryIntentActivities(filter, PackageManager.MATCH_DEFAULT_ONLY)?.size
            if (count!! > 0) {
                return true
            }
        }
        return false
    }

    /**
     * Starts ACTION_VIEW for URLs with both a host and a scheme; any exception, for example when
     * no activity accepts the intent, is swallowed without feedback.
     */
    private fun openExternalUrl(url: String) {
        try {
            if (!url.startsWith("http") || !url.startsWith("https") || !url.startsWith("ftp")) {
                val uri = Uri.parse(url)
                val host = uri.host
                val scheme = uri.scheme
                if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(scheme)) {
                    val filter = Intent(Intent.ACTION_VIEW, uri)
                    Router.currentActivity()?.startActivity(filter)
                }
            }
        } catch (e: Exception) {
        }
    }

    internal fun openImageChooser(originFragment: Fragment, intent: Intent?) {
        var finalIntent = intent
        if (finalIntent == null) {
            finalIntent = Intent(Intent.ACTION_GET_CONTENT)
            finalIntent.addCategory(Intent.CATEGORY_OPENABLE)
            finalIntent.type = "image/*"
        }
        originFragment.startActivityForResult(Intent.createChooser(finalIntent, "Image Chooser"), FILE_CHOOSER_REQUEST_CODE)
    }

    private fun showExchangeDialog(originFragment: Fragment, data: String,
        callback: WVJBWebView.WVJBResponseCallback<Any?>, webView: WVJBWebView) {
        val activity = Router.currentActivity()
        if (activity != null) {
            val obj = JSONObject(data)
            val coin = if (obj.has("coin")) obj.getInt("coin") else 0
            val buttonText = if (obj.has("buttonText")) obj.getString("buttonText") else ""
            val extraType = if (obj.has("type")) obj.getInt("type") else 0
            if (exchangeDialog.isAdded) {
                exchangeDialog.dismissAllowingStateLoss()
            }

            if (checkInDialog.isAdded) {
                checkInDialog.dismissAllowingStateLoss()
            }
            exchangeDialog.setDismissListener(exchangeDismissListener)
            exchangeDialog.setCoin(coin)
            exchangeDialog.setButtonText(buttonText)
            exchangeDialog.setType(extraType)
            exchangeDialog.setOnCloseListener(LotteryDialogAction(extraType))
            exchangeDialog.setOnConfirmListener(LotteryAdCompleteAction(extraType, webView))
            exchangeDialog.setCancelable(false)
            val fragmentManager = originFragment.fragmentManager
            if (fragmentManager != null) {

                DialogPoolManager.getPool("main").show(DialogPool.DialogRequest(exchangeDialog, "exchange", fragmentManager, 5))
            }
            callback.onResult(1)
        } else {
            callback.onResult(0)
        }
    }





    /**
     * Calls the page's stopMusic handler without data or response callback.
     */
    fun sendStopMusic(webview: WVJBWebView) {
        webview.callHandler("stopMusic")
    }

    /**
     * Calls the page's startMusic handler without data or response callback.
     */
    fun sendStartMusic(webview: WVJBWebView) {
        webview.callHandler("startMusic")
    }

    /**
     * Acts only while there is a current activity and the fragment is added, visible, resumed and
     * not hidden, detached or removing. Both calendar permissions must already be granted, not
     * revoked, and need no rationale. Otherwise nothing happens and the stored date stays as it
     * is.
     */
    @SuppressLint("SimpleDateFormat")
    fun refreshCalendarOnceADay(fragment: Fragment) {
        if (Router.currentActivity() != null && fragment.isAdded && !fragment.isHidden && fragment.isVisible
            && !fragment.isDetached && !fragment.isRemoving && fragment.isResumed) {
            val rxPermission = RxPermissions(fragment)
            if (rxPermission.isGranted(android.Manifest.permission.WRITE_CALENDAR)
                && rxPermission.isGranted(android.Manifest.permission.READ_CALENDAR)) {
                if (AppPermissionUtils.hasPermission(BaseActivity.activity, AppPermissionUtils.readCalendarPermission()) && AppPermissionUtils.hasPermission(
                        BaseActivity.activity, AppPermissionUtils.writeCalendarPermission())
                    && !rxPermission.isRevoked(android.Manifest.permission.READ_CALENDAR)
                    && !rxPermission.isRevoked(android.Manifest.permission.WRITE_CALENDAR)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity,
                        android.Manifest.permission.READ_CALENDAR)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity,
                        android.Manifest.permission.WRITE_CALENDAR)
                ) {
                    // 每天只刷新一次
                    val lastDate = Kue.kue.preferences.getString("ONCEADAY", "")
                    // Compared as yyyy-MM-dd text, so the refresh runs on the first qualifying
                    // call of each local day. A blank or missing value, or one from another day,
                    // is replaced by today's before requestCalendarPermissions runs; a value equal
                    // to today's skips.
                    val format = SimpleDateFormat("yyyy-MM-dd")
                    if (!lastDate.isNullOrBlank()) {
                        if (lastDate != format.format(Date())) {
                            val editor = Kue.kue.preferences.edit()
                            editor.putString("ONCEADAY", format.format(Date()))
                            editor.apply()
                            requestCalendarPermissions(fragment)
                        }
                    } else {
                        val editor = Kue.kue.preferences.edit()
                        editor.putString("ONCEADAY", format.format(Date()))
                        editor.apply()
                        requestCalendarPermissions(fragment)
                    }
                }
            }
        }
    }

    /**
     * With both permissions granted, it checks again the same conditions as
     * refreshCalendarOnceADay and then launches showRefreshCalendarToasts on the main dispatcher.
     * With any permission missing, it asks the user only for the missing ones.
     */
    private fun requestCalendarPermissions(originFragment: Fragment) {
        // 日历权限
        val rxPermission = RxPermissions(originFragment)
        val calendarPermissions = arrayOf(
            android.Manifest.permission.WRITE_CALENDAR,
            android.Manifest.permission.READ_CALENDAR
        )

        val missingPermissions = calendarPermissions
            .filterNot { rxPermission.isGranted(it) }

        if (missingPermissions.isEmpty()) {
            Timber.tag("Permissions").d("requestPermission onSuccess")

            Timber.tag("Calendar").d("requestPermission onSuccess")

            if (rxPermission.isGranted(android.Manifest.permission.WRITE_CALENDAR)
                && rxPermission.isGranted(android.Manifest.permission.READ_CALENDAR)) {
                if (AppPermissionUtils.hasPermission(BaseActivity.activity, AppPermissionUtils.readCalendarPermission()) && AppPermissionUtils.hasPermission(
                        BaseActivity.activity, AppPermissionUtils.writeCalendarPermission())
                    && !rxPermission.isRevoked(android.Manifest.permission.READ_CALENDAR)
                    && !rxPermission.isRevoked(android.Manifest.permission.WRITE_CALENDAR)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity,
                        android.Manifest.permission.READ_CALENDAR)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity,
                        android.Manifest.permission.WRITE_CALENDAR)
                ) {

                    // 每次刷新获取日历数据
                    GlobalScope.launch(Dispatchers.Main) {
                        showRefreshCalendarToasts()
                    }
                }
            }
        } else {
            // buffer collects the results of the requested permissions into one list of at most
            // two. CalendarPermissionResultHandler runs only when every result in that list is
            // granted; denials and errors produce no callback.
            rxPermission
            .requestEach(*missingPermissions.toTypedArray())
            .buffer(calendarPermissions.size)
            .subscribeBy(
            onError = {
            },
            onNext = { permissionList ->
                if (permissionList.all { it.granted }) {
                    CalendarPermissionResultHandler(rxPermission)(permissionList)
                }
            })
        }
    }

    /**
     * Needs integer coin and type. Bad JSON or a missing key answers "0" and shows nothing.
     * Otherwise both shared dialogs are dismissed, and the check-in dialog gets the double-coin
     * button, a close action keyed by type and a confirm action that starts the sign-in ad. It is
     * queued in the main pool, two show events are reported, and the call answers "1". Without a
     * fragmentManager the events and "1" still happen, but no dialog is queued.
     */
    private fun signInShowDialog(
        originFragment: Fragment,//当前Fragment
        data: String,//携带参数
        callback: WVJBWebView.WVJBResponseCallback<Any?>,
        webView: WVJBWebView
    ) {
        try {
            val jsonObject = JSONObject(data)
            val coin = jsonObject.getInt("coin")//金币数量
            val type = jsonObject.getInt("type")
            if (exchangeDialog.isAdded) {
                exchangeDialog.dismissAllowingStateLoss()
            }

            if (checkInDialog.isAdded) {
                checkInDialog.dismissAllowingStateLoss()
            }
            checkInDialog.setDismissListener(exchangeDismissListener)
            checkInDialog.setCoin(coin)
            checkInDialog.setButtonText("金币翻倍")

            checkInDialog.setOnCloseListener(SignInDoubleClickAction(type))

            checkInDialog.setOnConfirmListener(SignInVideoAdCallback(webView))

            checkInDialog.setCancelable(false)

            val fragmentManager = originFragment.fragmentManager
            if (fragmentManager != null) {

                DialogPoolManager.getPool("main").show(DialogPool.DialogRequest(checkInDialog, "checkIn", fragmentManager, 6))

            }


            EventTracker.ActionLogSender.send("user_action", listOf("fuli_tab", "fuli_sign_pop_show", "null", "null"))

            // 福利页面show
            BigDataReportV2.report(
                BigDataReportKey.FULI_PAGE_EN.value, "jl_s"
            )
            callback.onResult("1")

        } catch (th: Throwable) {
            callback.onResult("0")
        }
    }

    /**
     * Needs only integer coin and sets an empty button text. It does not replace the close or
     * confirm listeners, so the shared check-in dialog keeps whatever a previous signInShowDialog
     * call installed. Errors answer "0" without showing.
     */
    private fun signInShowDialog2(
        originFragment: Fragment,//当前Fragment
        data: String,//携带参数
        callback: WVJBWebView.WVJBResponseCallback<Any?>,
        webView: WVJBWebView
    ) {
        try {
            val jsonObject = JSONObject(data)
            val coin = jsonObject.getInt("coin")//金币数量
            if (exchangeDialog.isAdded) {
                exchangeDialog.dismissAllowingStateLoss()
            }

            if (checkInDialog.isAdded) {
                checkInDialog.dismissAllowingStateLoss()
            }
            checkInDialog.setDismissListener(exchangeDismissListener)
            checkInDialog.setCoin(coin)
            checkInDialog.setButtonText("")

            checkInDialog.setCancelable(false)

            val fragmentManager = originFragment.fragmentManager
            if (fragmentManager != null) {
                DialogPoolManager.getPool("main").show(DialogPool.DialogRequest(checkInDialog, "checkIn", fragmentManager, 6))
            }


             EventTracker.ActionLogSender.send("user_action", listOf("fuli_tab", "fuli_sign_getdouble_pop_show", "null", "null"))

            // 福利页面show
            BigDataReportV2.report(
                BigDataReportKey.FULI_PAGE_EN.value, "qddl_s"
            )
            callback.onResult("1")

        } catch (th: Throwable) {
            callback.onResult("0")
        }
    }

    /**
     * Coin comes from info, or 0 when info is null. energy and isSuccess come from the shared
     * json, so the page's last game payload must carry both, or the getters throw out of this
     * method and out of the LiveData observer that called it.
     */
    internal fun showGameAdDialog(
        originFragment: Fragment,
        info: GameCoinEntity?,
        viewModel: GameViewModel,
        webView: WVJBWebView
    ) {
        if (gameAdDialog.isAdded) {
            gameAdDialog.dismissAllowingStateLoss()
        }
        gameAdDialog.setOnCloseListener(ShowGameAdAction)
        gameAdDialog.setOnConfirmListener(GameDoubleAdCallback(viewModel, webView))

        gameAdDialog.setCoin(info?.coin ?: 0)
        gameAdDialog.setEnergy(json.getString("energy") )
        gameAdDialog.setSuccess( json.getBoolean("isSuccess"))
        val fragmentManager = originFragment.fragmentManager
        if (fragmentManager != null) {
            DialogPoolManager.getPool("main").show(DialogPool.DialogRequest(gameAdDialog, "shoesGame", fragmentManager, 8))
        }
    }

    /**
     * Coin comes from info, or 0 when null. Every other value comes from the last level payload,
     * with 0 or an empty string for missing keys; the keys are read exactly as the page spells
     * them, vedioAdName included.
     */
    internal fun showJumpAdDialog(
        originFragment: Fragment,
        info: GameCoinEntity?,
        viewModel: GameViewModel,
        webView: WVJBWebView
    ) {
        if (jumpDialog.isAdded) {
            jumpDialog.dismissAllowingStateLoss()
        }
        jumpDialog.setOnCloseListener(ShowJumpAdAction)
        jumpDialog.setOnConfirmListener(JumpAdDialogCallback(viewModel, webView))

        jumpDialog.setCoin(info?.coin ?: 0)
        jumpDialog.setType( if (levelJson.has("type")) levelJson.getInt("type") else 0)
        jumpDialog.setActivityId( if (levelJson.has("activityId")) levelJson.getString("activityId") else "")
        jumpDialog.setButtonText( if (levelJson.has("buttonText")) levelJson.getString("buttonText") else "")
        jumpDialog.setVideoAdName( if (levelJson.has("vedioAdName")) levelJson.getString("vedioAdName") else "")
        jumpDialog.setDialogAdName( if (levelJson.has("dialogAdName")) levelJson.getString("dialogAdName") else "")
        val fragmentManager = originFragment.fragmentManager
        if (fragmentManager != null) {
            DialogPoolManager.getPool("main").show(DialogPool.DialogRequest(jumpDialog, "showJump", fragmentManager, 9))
        }
    }

    /**
     * Every field is optional, defaulting to 0 or an empty string. activityId and callBack go to
     * the confirm callback; closeCallBack, activityId and type go to the dismiss action; type,
     * callBack and the view model go to the video listener. It answers the Int 1 when a current
     * activity exists and the Int 0 otherwise without showing. Bad JSON throws to the caller.
     */
    private fun showNormalAdDialog(
        originFragment: Fragment,
        data: String,
        viewModel: GameViewModel,
        callback: WVJBWebView.WVJBResponseCallback<Any?>,
        webView: WVJBWebView
    ){
        val activity = Router.currentActivity()
        if (activity != null) {
            val obj = JSONObject(data)
            val coin = if (obj.has("coin")) obj.getInt("coin") else 0
            val extraType = if (obj.has("type")) obj.getInt("type") else 0
            val buttonText = if (obj.has("buttonText")) obj.getString("buttonText") else ""
            val dialogAdName = if (obj.has("dialogAdName")) obj.getString("dialogAdName") else ""
            val vedioAdName = if (obj.has("vedioAdName")) obj.getString("vedioAdName") else ""
            val activityId = if (obj.has("activityId")) obj.getString("activityId") else ""
            val callBack = if (obj.has("callBack")) obj.getString("callBack") else ""
            val closeCallBack = if (obj.has("closeCallBack")) obj.getString("closeCallBack") else ""
            val starNum = if (obj.has("starNum")) obj.getInt("starNum") else 0

            if (normalAdDialog.isAdded) {
                normalAdDialog.dismissAllowingStateLoss()
            }
            normalAdDialog.setCoin(coin)
            normalAdDialog.setType(extraType)
            normalAdDialog.setActivityId(activityId)
            normalAdDialog.setButtonText(buttonText)
            normalAdDialog.setVideoAdName(vedioAdName)
            normalAdDialog.setDialogAdName(dialogAdName)
            normalAdDialog.setStarNum(starNum)
            normalAdDialog.setOnCloseListener(NormalAdDialogDismiss)
            normalAdDialog.setOnConfirmListener(NormalAdRewardCallback(activityId,webView,callBack))
            normalAdDialog.setOnDismissAction(NormalAdCloseCallback(webView, closeCallBack, activityId, extraType))
            normalAdDialog.setOnVideoListener(NormalAdStateCallback(extraType, webView, callBack, viewModel))

            normalAdDialog.setCancelable(false)
            val fragmentManager = originFragment.fragmentManager
            if (fragmentManager != null) {
                DialogPoolManager.getPool("main").show(DialogPool.DialogRequest(normalAdDialog, "exchange", fragmentManager, 5))
            }
            callback.onResult(1)
        } else {
            callback.onResult(0)
        }
    }

    /**
     * Shows the absolute value, so -50 and 50 both display 50.
     */
    internal fun showLotteryFailDialog(
        originFragment: Fragment,
        coin: Int ) {
        if (lotteryFailAdDialog.isAdded) {
            lotteryFailAdDialog.dismissAllowingStateLoss()
        }

        lotteryFailAdDialog.setCoin(Math.abs(coin))
        val fragmentManager = originFragment.fragmentManager
        if (fragmentManager != null) {
            DialogPoolManager.getPool("main").show(DialogPool.DialogRequest(lotteryFailAdDialog, "shoesGame", fragmentManager, 8))
        }
    }

    /**
     * The task id is fixed; coin is shown as the given text.
     */
    private fun showNewcomerDialog(
        originFragment: Fragment,
        coin: String ) {
        if (newcomerDialog.isAdded) {
            newcomerDialog.dismissAllowingStateLoss()
        }

        newcomerDialog.setTaskid("motion")
        newcomerDialog.setCoin(coin)
        val fragmentManager = originFragment.fragmentManager
        if (fragmentManager != null) {
            DialogPoolManager.getPool("main").show(DialogPool.DialogRequest(newcomerDialog, "shoesGame", fragmentManager, 1))
        }
    }


    /**
     * Passes titles, console messages and progress to the wrapped client unchanged; only file
     * choosing is handled here.
     */
    private class ChromeClient(
        private val originFragment: Fragment,
        private val defaultClient: WebChromeClient
    ) : WebChromeClient() {

        override fun onReceivedTitle(view: WebView?, title: String?) {
            defaultClient.onReceivedTitle(view, title)
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            return defaultClient.onConsoleMessage(consoleMessage)
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            defaultClient.onProgressChanged(view, newProgress)
        }

        /**
         * The WebView's callback is kept on the helper until handleFileChooserResult answers it;
         * returning true tells the WebView that the app will call it.
         */
        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            WVJBWebViewHelper.filePathCallback = filePathCallback
            WVJBWebViewHelper.openImageChooser(originFragment = originFragment, intent = fileChooserParams?.createIntent())
            return true
        }
    }

    /**
     * Wraps an optional client: non-web links are routed to other apps, and everything else goes
     * to the wrapped client when one is set.
     */
    private class PageClient(
        private val originFragment: Fragment,
        private val contentView: ViewGroup,
        private val webClient: WebViewClient?
    ) : WebViewClient() {

        /**
         * Any URL not starting with http or ftp is always consumed with true. It is opened
         * externally only if some activity can view it; otherwise, as with "tel:123", it is
         * dropped. Web URLs go to the wrapped client, and without one the result is false, so the
         * WebView loads them itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // 非 http/https/ftp 链接交给外部应用打开
            if (url != null && !url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {
                if (canHandleUrl(url)) {
                    openExternalUrl(url)
                }
                return true
            }
            return webClient?.shouldOverrideUrlLoading(view, url) ?: false
        }

        /**
         * Forwards the request-based error form; with no wrapped client, errors are ignored.
         */
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            webClient?.onReceivedError(view, request, error)
        }

        @Suppress("DEPRECATION")
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            webClient?.onReceivedError(view, errorCode, description, failingUrl)
        }

        /**
         * Forwards page-finished to the wrapped client, if any.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            webClient?.onPageFinished(view, url)
        }
    }

    /**
     * Registers a second set of bridge names on the same handler classes, and returns without
     * registering anything on a null view. Unlike registerHandler it installs no clients or
     * observers and takes the view model lazily, so the first handler that needs the view model
     * creates it on its first call.
     */
    fun registerHandlers(
        fragment: Fragment,
        viewModelLazy: Lazy<GameViewModel>,
        vmProp: KProperty<*>,
        webView: WVJBWebView?
    ) {
        if (webView == null) return

        webView.registerHandler("CoinDialog", WebDialogHandler(fragment, webView))
        webView.registerHandler("GAME_COIN_REWARD", CoinRewardHandler(fragment))
        webView.registerHandler("CoinGrantBack", CoinGrantHandler(fragment))
        webView.registerHandler("FullVideo", CallbackHandler(webView))
        webView.registerHandler("VIDEO_BACKGROUND_GUESS_PRICE_Callback", GuessAdHandler(webView))
        webView.registerHandler("VIDEO_BACKGROUND_DOUBLE_AD", VideoAdLoadHandler(webView))
        webView.registerHandler("SIGN_IN_VIDEO_BACKGROUND_INFO_Callback", SignInVideoAdHandler(webView))
        webView.registerHandler("taskServiceLevelUpCallback", LevelUpdateHandler(viewModelLazy, vmProp))
        webView.registerHandler("NoviceBoxCallback", NoOpHandler)
        webView.registerHandler("taskRedPacketCallback", TaskResultHandler(viewModelLazy, vmProp, fragment, webView))
        webView.registerHandler("taskInviteCodeCallback", InviteCodeHandler(viewModelLazy, vmProp))
        webView.registerHandler("download", DownloadHandler)
        webView.registerHandler("secondary_window_pop_page", OpenUrlHandler)
        webView.registerHandler("redirect_page", ShareHandler)
        webView.registerHandler("param", StorageGetHandler)
        webView.registerHandler("game", GameBridgeHandler(fragment, viewModelLazy, vmProp, webView))
        webView.registerHandler("viewUrl", ViewUrlHandler)
        webView.registerHandler("INVITE_ADVISORY", TaskIndexHandler)
    }

    /**
     * The shared json is replaced before the type is checked, so any parsable payload overwrites
     * it. Only type startGame acts: it needs integer position, shows a toast, passes position to
     * the page's videoAdCallback, answers "1" and reports a play event. Other types and any
     * exception leave the callback unanswered.
     */
    internal fun handleGameMessage(
        fragment: Fragment,
        data: String,
        responseCallback: WVJBWebView.WVJBResponseCallback<Any?>,
        webView: WVJBWebView?
    ) {
        try {
            json = JSONObject(data)
            Timber.d("data %s", json)
            val type = json.optString("type")
            when (type) {
                "startGame" -> {
                    val position = json.getInt("position")
                    ToastUtils.show("正在加载视频")
                    webView?.callHandler("videoAdCallback", position)
                    responseCallback.onResult("1")
                    BigDataReportV2.report("game_playvideo", "gameplay")
                }
            }
        } catch (ex: Exception) {
            Timber.d("get_session_fail %s", ex)
        }
    }

    /**
     * Stores the payload in json and opens the normal ad dialog, which answers the callback. A
     * null web view returns from the method inside the try, before the dialog, with no answer.
     */
    internal fun handleGameAction(
        fragment: Fragment,
        data: String,
        viewModel: GameViewModel,
        responseCallback: WVJBWebView.WVJBResponseCallback<Any?>,
        webView: WVJBWebView?
    ) {
        try {
            json = JSONObject(data)
            Timber.d("data %s", json)
            showNormalAdDialog(fragment, data, viewModel, responseCallback, webView ?: return)
        } catch (ex: Exception) {
            Timber.d("get_session_fail %s", ex)
        }
    }

    /**
     * Delegates unchanged to the lottery-fail dialog.
     */
    private fun grantCoin(fragment: Fragment, coin: Int) {
        showLotteryFailDialog(fragment, coin)
    }

    /**
     * The coin goes into the arguments bundle with a fixed text and is then also passed to
     * showNewcomerDialog's setter.
     */
    private fun showCoinRewardDialog(fragment: Fragment, coin: String) {
        val bundle = Bundle()
        bundle.putString("coin", coin)
        bundle.putString("text", "气球获得金币")
        newcomerDialog.arguments = bundle
        showNewcomerDialog(fragment, coin)
    }

    /**
     * A null result shows nothing, and so does a null view; TaskResultHandler passes null after a
     * failed step, which therefore ends here without a dialog.
     */
    internal fun showCoinDialog(fragment: Fragment, result: GameCoinEntity?, viewModel: GameViewModel, webView: WVJBWebView?) {
        if (result == null) return
        showJumpAdDialog(fragment, result, viewModel, webView ?: return)
    }

    /**
     * Unlike showCoinDialog, a null result still shows the dialog, with coin 0.
     */
    private fun showCoinLiveDialog(fragment: Fragment, result: GameCoinEntity?, viewModel: GameViewModel, webView: WVJBWebView?) {
        showGameAdDialog(fragment, result, viewModel, webView ?: return)
    }

    /**
     * data.toString() turns null data into "null", which JSONObject cannot parse;
     * handleGameMessage logs it and leaves the callback unanswered.
     */
    private class WebDialogHandler(private val fragment: Fragment, private val webView: WVJBWebView?) : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            handleGameMessage(fragment, data.toString(), callback, webView)
        }
    }

    private class SignInShowDialogHandler(private val fragment: Fragment, private val webView: WVJBWebView) : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            signInShowDialog(fragment, data.toString(), callback, webView)
        }
    }

    private class SignInShowDialog2Handler(private val fragment: Fragment, private val webView: WVJBWebView) : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            signInShowDialog2(fragment, data.toString(), callback, webView)
        }
    }

    /**
     * The emitted entity is ignored; every change only triggers a coin-info refresh.
     */
    private object CoinRefreshObserver : Observer<GameCoinEntity> {
        override fun onChanged(result: GameCoinEntity?) {
            CoinInfoLiveData.refresh()
        }
    }

    /**
     * A missing coin uses the fixed default string; bad JSON answers "0".
     */
    private class CoinRewardHandler(private val fragment: Fragment) : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            try {
                val jsonObject = JSONObject("$data")
                val coin = if (jsonObject.has("coin")) jsonObject.getString("coin") else "350000"
                showCoinRewardDialog(fragment, coin)
                callback.onResult("1")
            } catch (e: Throwable) {
                callback.onResult("0")
            }
        }
    }

    /**
     * Needs integer coin; a missing key or bad JSON answers "0" without a dialog.
     */
    private class CoinGrantHandler(private val fragment: Fragment) : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            try {
                val jsonObject = JSONObject("$data")
                grantCoin(fragment, jsonObject.getInt("coin"))
                callback.onResult("1")
            } catch (e: Throwable) {
                callback.onResult("0")
            }
        }
    }

    /**
     * Needs both callBack and video_pos. Reading video_pos makes it required: without it the call
     * answers "0" before any page handler is called. A null view also throws at !! and answers
     * "0".
     */
    private class CallbackHandler(private val webView: WVJBWebView?) : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            try {
                val jsonObject = JSONObject("$data")
                val callbackName = jsonObject.getString("callBack")
                jsonObject.getString("video_pos")
                webView!!.callHandler(callbackName)
                callback.onResult("1")
            } catch (e: Throwable) {
                e.printStackTrace()
                callback.onResult("0")
            }
        }
    }

    /**
     * The data is ignored. Both reports are sent before the view is used, so they go out even when
     * a null view then makes the call answer "0".
     */
    private class GuessAdHandler(private val webView: WVJBWebView?) : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            try {
                EventTracker.ActionLogSender.send("user_action", listOf("null", "open_box_video_play_success", "null", "null"))
                BigDataReportV2.report(BigDataReportKey.GAME_QUIZ.value, "bx_s")
                webView!!.callHandler("guessAdCallback")
                callback.onResult("1")
            } catch (e: Throwable) {
                e.printStackTrace()
                callback.onResult("0")
            }
        }
    }

    /**
     * Needs integer taskId. With a null view the page handler is skipped and the call still
     * answers "1".
     */
    private class VideoAdLoadHandler(private val webView: WVJBWebView?) : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            try {
                val taskId = JSONObject("$data").getInt("taskId")
                ToastUtils.show("正在加载视频")
                webView?.callHandler("videoAdCallback", taskId)
                callback.onResult("1")
            } catch (e: Throwable) {
                e.printStackTrace()
                callback.onResult("0")
            }
        }
    }

    /**
     * The data is ignored; a null view answers "0" instead of calling signInVideoAdCallback.
     */
    private class SignInVideoAdHandler(private val webView: WVJBWebView?) : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            try {
                webView!!.callHandler("signInVideoAdCallback")
                callback.onResult("1")
            } catch (e: Throwable) {
                e.printStackTrace()
                callback.onResult("0")
            }
        }
    }

    /**
     * levelJson is replaced before level is read, so a payload without an integer level still
     * replaces it while answering "0" and leaving the view model untouched.
     */
    private class LevelUpdateHandler(private val viewModelLazy: Lazy<GameViewModel>, private val vmProp: KProperty<*>? = null) : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            try {
                levelJson = JSONObject("$data")
                viewModelLazy.value.refreshLevel(levelJson.getInt("level"))
                callback.onResult("1")
            } catch (e: Throwable) {
                callback.onResult("0")
            }
        }
    }

    /**
     * Takes any data and never answers the callback.
     */
    private object NoOpHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        }
    }

    /**
     * json is replaced first. When isSuccess is true, the level is updated from the integer level.
     * When it is false, showCoinDialog gets a null result. A missing isSuccess, or a missing level
     * on success, answers "0".
     */
    private class TaskResultHandler(
        private val viewModelLazy: Lazy<GameViewModel>,
        private val vmProp: KProperty<*>? = null,
        private val fragment: Fragment,
        private val webView: WVJBWebView?
    ) : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            try {
                json = JSONObject("$data")
                if (json.getBoolean("isSuccess")) {
                    viewModelLazy.value.updateLevel(json.getInt("level"))
                } else {
                    showCoinDialog(fragment, null, viewModelLazy.value, webView)
                }
                callback.onResult("1")
            } catch (e: Throwable) {
                callback.onResult("0")
            }
        }
    }

    /**
     * Without a current activity nothing happens and the page gets no answer. Otherwise it answers
     * "1" both after submitting the invite code and after the empty-code toast.
     */
    private class InviteCodeHandler(private val viewModelLazy: Lazy<GameViewModel>, private val vmProp: KProperty<*>? = null) : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            val activity = Router.currentActivity()
            activity?.let {
                when (Constants.INVITE_CODE.isNotEmpty()) {
                    true -> {
                        viewModelLazy.value.submitInviteCode()
                        callback.onResult("1")
                    }
                    else -> {
                        ToastUtils.show("用户邀请码为空")
                        callback.onResult("1")
                    }
                }
            }
        }
    }

    /**
     * Needs a non-empty url and a current activity to start a download. It has no try, so bad JSON
     * or a missing url throws out of the handler, and it never answers the callback.
     */
    private object DownloadHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            val obj = JSONObject("$data")
            val url = obj.getString("url")
            if (url.isNotEmpty()) {
                val app = Router.currentActivity()
                app?.let { DownloadEntrance().download(it, 1, url, "", "", 0) }
            }
        }
    }

    /**
     * Addresses starting with http under one customer-service prefix open CustomerServiceActivity
     * with the url and no_bar false. Other http addresses go to /module_task/page as they are, and
     * relative ones go there prefixed with the server base: "/a" becomes base plus "/a". A payload
     * without url does nothing, and the callback is never answered.
     */
    private object OpenUrlHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            val json = JSONObject(data.toString())
            if (json.has("url")) {
                val url = json.getString("url")
                if (url.startsWith("http")) {
                    if (url.startsWith("https://ykf-webchat.7moor.com")) {
                        val intent = Intent(Router.currentActivity(), CustomerServiceActivity::class.java)
                        intent.putExtra("url", url)
                        intent.putExtra("no_bar", false)
                        val activity = Router.currentActivity()
                        activity?.startActivity(intent)
                    } else {
                        Router.navigate("/module_task/page", mapOf("url" to url))
                    }
                } else {
                    Router.navigate("/module_task/page", mapOf("url" to AgreementUrls.baseUrl() + url))
                }
            }
        }
    }

    /**
     * Bad JSON answers "0". Title, summary and image default to empty strings, but url is
     * required: it is shared and answered "1" only when url is non-empty, otherwise answered "0".
     */
    private object ShareHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            val json = try {
                JSONObject(data.toString())
            } catch (e: JSONException) {
                callback.onResult("0")
                return
            }
            val title = if (json.has("title")) json.getString("title") else ""
            val summary = if (json.has("summary")) json.getString("summary") else ""
            val url = if (json.has("url")) json.getString("url") else ""
            val imgUrl = if (json.has("imgUrl")) json.getString("imgUrl") else ""
            if (url.isNotEmpty()) {
                ShareUtil.share(url, title, summary, imgUrl)
                callback.onResult("1")
            } else {
                callback.onResult("0")
            }
        }
    }

    /**
     * The SAVE_TOKEN key answers the device token. Any other key answers the stored preference
     * string, or "-1" when absent. Bad JSON or a missing key is only printed and leaves the page
     * without an answer.
     */
    private object StorageGetHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            try {
                val json = JSONObject(data.toString())
                if (json.getString("key") == "SAVE_TOKEN") {
                    callback.onResult(DeviceIdHelper.getToken(BaseApplication.app))
                } else {
                    callback.onResult(Kue.kue.preferences().getString(json.getString("key"), "-1"))
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * handleGameAction catches its own exceptions, so this handler reaches "0" only when a
     * Throwable outside that catch escapes, such as one raised while getting the view model.
     */
    private class GameBridgeHandler(
        private val fragment: Fragment,
        private val viewModelLazy: Lazy<GameViewModel>,
        private val vmProp: KProperty<*>? = null,
        private val webView: WVJBWebView?
    ) : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            try {
                handleGameAction(fragment, data.toString(), viewModelLazy.value, callback, webView)
                callback.onResult("1")
            } catch (e: Throwable) {
                callback.onResult("0")
            }
        }
    }

    /**
     * Looks up the main service and calls findFragment with the task index route; the data is
     * ignored and the callback is never answered.
     */
    private object TaskIndexHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            (Router.getService("/main/service") as OnBottomNavigationSelected).findFragment("/module_task/index")
        }
    }

    /**
     * Bad JSON returns silently. optString gives an empty string for a missing url, so only a
     * non-empty url is opened with ACTION_VIEW in the current activity. The callback is never
     * answered.
     */
    private object ViewUrlHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            val json = try {
                JSONObject(data.toString())
            } catch (e: JSONException) {
                return
            }
            val url = json.optString("url")
            if (url.isNotEmpty()) {
                if (json.has("url")) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    val activity = Router.currentActivity()
                    activity?.startActivity(intent)
                }
            }
        }
    }

    /**
     * Same as CoinRefreshObserver: the entity is ignored and only the coin info is refreshed.
     */
    private object CoinLiveDataObserver : Observer<GameCoinEntity> {
        override fun onChanged(result: GameCoinEntity?) {
            CoinInfoLiveData.refresh()
        }
    }

    /**
     * Shows the jump dialog for a non-null result, then always refreshes the coin info, even when
     * the dialog was skipped.
     */
    private class CoinDialogObserver(
        private val fragment: Fragment,
        private val viewModelLazy: Lazy<GameViewModel>,
        private val vmProp: KProperty<*>? = null,
        private val webView: WVJBWebView?,
    ) : Observer<GameCoinEntity> {
        override fun onChanged(result: GameCoinEntity?) {
            showCoinDialog(fragment, result, viewModelLazy.value, webView)
            CoinInfoLiveData.refresh()
        }
    }

    /**
     * Shows the game dialog even for a null result, with coin 0, then refreshes the coin info.
     */
    private class CoinLiveDialogObserver(
        private val fragment: Fragment,
        private val viewModelLazy: Lazy<GameViewModel>,
        private val vmProp: KProperty<*>? = null,
        private val webView: WVJBWebView?,
    ) : Observer<GameCoinEntity> {
        override fun onChanged(result: GameCoinEntity?) {
            showCoinLiveDialog(fragment, result, viewModelLazy.value, webView)
            CoinInfoLiveData.refresh()
        }
    }

    private object PermissionErrorLogger : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            Timber.tag("Permissions").d("requestPermission onError")
        }
    }

    /**
     * Receives the result of the safe-browsing allowlist call and ignores it.
     */
    private object NoOpValueCallback : ValueCallback<Boolean> {
        override fun onReceiveValue(ignored: Boolean?) {
        }
    }
}
