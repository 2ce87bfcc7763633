package com.zm.module.task.component

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.ValueCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.common.router.Router
import com.zm.common.util.ToastUtils
import com.zm.module.share.ShareUntil
import com.zm.module.task.R
import com.zm.module.task.data.GameCoinEntity
import com.zm.module.task.viewmodel.GameViewModel
import configs.AgreementUrls
import configs.Constants
import configs.DeviceIdHelper
import configs.myKueConfigs
import livedata.CoinInfoLiveData
import org.json.JSONObject
import reporting.EventTracker
import service.OnBottomNavigationSelected
import timber.log.Timber
import utils.download.DownloadEntrance
import wendu.webviewjavascriptbridge.WVJBWebView
import kotlin.reflect.KProperty

object WVJBWebViewHelper {

    private var json: JSONObject = JSONObject("{}")
    private var levelJson: JSONObject = JSONObject("{}")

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

    private fun handleGameMessage(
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

    private fun handleGameAction(
        fragment: Fragment,
        data: String,
        viewModel: GameViewModel,
        responseCallback: WVJBWebView.WVJBResponseCallback<Any?>,
        webView: WVJBWebView?
    ) {
        try {
            json = JSONObject(data)
            Timber.d("data %s", json)
        } catch (ex: Exception) {
            Timber.d("get_session_fail %s", ex)
        }
    }

    private fun grantCoin(fragment: Fragment, coin: Int) {
    }

    private fun showCoinRewardDialog(fragment: Fragment, coin: String) {
        val bundle = Bundle()
        bundle.putString("coin", coin)
        bundle.putString("text", "气球获得金币")
        fragment.findNavController().navigate(R.id.game_coin_dialog, bundle)
    }

    private fun showCoinDialog(fragment: Fragment, result: GameCoinEntity?, viewModel: GameViewModel, webView: WVJBWebView?) {
        if (result == null) return
    }

    private fun showCoinLiveDialog(fragment: Fragment, result: GameCoinEntity?, viewModel: GameViewModel, webView: WVJBWebView?) {
    }

    private class WebDialogHandler(private val fragment: Fragment, private val webView: WVJBWebView?) : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            handleGameMessage(fragment, data.toString(), callback, webView)
        }
    }

    private object CoinRefreshObserver : Observer<GameCoinEntity> {
        override fun onChanged(result: GameCoinEntity?) {
            CoinInfoLiveData.refresh()
        }
    }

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

    private class GuessAdHandler(private val webView: WVJBWebView?) : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            try {
                EventTracker.log("user_action", listOf("null", "open_box_video_play_success", "null", "null"))
                BigDataReportV2.report(BigDataReportKey.GAME_QUIZ.value, "bx_s")
                webView!!.callHandler("guessAdCallback")
                callback.onResult("1")
            } catch (e: Throwable) {
                e.printStackTrace()
                callback.onResult("0")
            }
        }
    }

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

    private class LevelUpdateHandler(private val viewModelLazy: Lazy<GameViewModel>, private val vmProp: KProperty<*>) : WVJBWebView.WVJBHandler<Any?, Any?> {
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

    private object NoOpHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        }
    }

    private class TaskResultHandler(
        private val viewModelLazy: Lazy<GameViewModel>,
        private val vmProp: KProperty<*>,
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

    private class InviteCodeHandler(private val viewModelLazy: Lazy<GameViewModel>, private val vmProp: KProperty<*>) : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            val activity = Router.currentActivity()
            activity?.let {
                when (Constants.getInviteCode().isNotEmpty()) {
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
                    Router.navigate("/module_task/page", mapOf("url" to AgreementUrls.getBaseUrl() + url))
                }
            }
        }
    }

    private object ShareHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            val json = JSONObject(data.toString())
            val title = if (json.has("title")) json.getString("title") else ""
            val summary = if (json.has("summary")) json.getString("summary") else ""
            val url = if (json.has("url")) json.getString("url") else ""
            val imgUrl = if (json.has("imgUrl")) json.getString("imgUrl") else ""
            if (url.isNotEmpty()) {
                ShareUntil.share(url, title, summary, imgUrl)
                callback.onResult("1")
            } else {
                callback.onResult("0")
            }
        }
    }

    private object StorageGetHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            try {
                val json = JSONObject(data.toString())
                if (json.getString("key") == "SAVE_TOKEN") {
                    callback.onResult(DeviceIdHelper.getToken(BaseApplication.context))
                } else {
                    callback.onResult(myKueConfigs(Kue.kue).getString(json.getString("key"), "-1"))
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    private class GameBridgeHandler(
        private val fragment: Fragment,
        private val viewModelLazy: Lazy<GameViewModel>,
        private val vmProp: KProperty<*>,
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

    private object TaskIndexHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            (Router.findService("/main/service") as OnBottomNavigationSelected).findFragment("/module_task/index")
        }
    }

    private object ViewUrlHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            val json = JSONObject(data.toString())
            val url = json.getString("url")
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

    private object CoinLiveDataObserver : Observer<GameCoinEntity> {
        override fun onChanged(result: GameCoinEntity?) {
            CoinInfoLiveData.refresh()
        }
    }

    private class CoinDialogObserver(
        private val fragment: Fragment,
        private val viewModelLazy: Lazy<GameViewModel>,
        private val vmProp: KProperty<*>,
        private val webView: WVJBWebView?,
    ) : Observer<GameCoinEntity> {
        override fun onChanged(result: GameCoinEntity?) {
            showCoinDialog(fragment, result, viewModelLazy.value, webView)
            CoinInfoLiveData.refresh()
        }
    }

    private class CoinLiveDialogObserver(
        private val fragment: Fragment,
        private val viewModelLazy: Lazy<GameViewModel>,
        private val vmProp: KProperty<*>,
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

    private object NoOpValueCallback : ValueCallback<Boolean> {
        override fun onReceiveValue(ignored: Boolean?) {
        }
    }
}
