/*
 * Serves as the routed entry activity. onCreate registers a close-system-dialogs receiver, resets
 * usage counters in preferences, starts the update check on a background thread, navigates to the
 * splash route, registers the WeChat API, copies push data from the launch intent into a "push"
 * extra, seeds a random score, saves scene titles and starts device reporting. onNewIntent repeats
 * the push parsing for later intents and posts them on the "PUSHGO" event bus channel. Preferences
 * link the lifecycle steps: onStop writes the agreement flag that onCreate reads to decide whether
 * DeviceInfo.init runs. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.zm.clean

import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import android.zhanmeng.sdk.updatesdk.UpdateUtils
import android.zhanmeng.sdk.updatesdk.liseners.UpdateLisener
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zm.clean.receiver.HomeReceiver
import com.zm.clean.viewmodule.MainViewModel
import com.zm.common.BaseActivity
import com.zm.common.Kue
import configs.ApiConfig
import configs.Constants
import configs.preferences
import app.device.DeviceInfo
import app.device.DeviceReporter
import reporting.EventTracker
import repository.UpgradeManage
import java.net.URLDecoder
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber
import utils.CleanStats
import utils.ROMUtil

/**
 * ARouter registers this activity under this path, so other code can open it by the route string.
 */
@Route(path = "/main/mainActivity")
class MainActivity : BaseActivity() {
    /**
     * Kept as a field so the same instance registered in onCreate can be unregistered in
     * onDestroy.
     */
    private val homeReceiver = HomeReceiver()
    /**
     * Created on first access, either by registerWeChat or by the iwxAPI getter, with this
     * activity as its context.
     */
    private val iwxapi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
    }

    /**
     * Exposes the lazily created instance, so reading it also triggers its creation.
     */
    val iwxAPI: IWXAPI
        get() = iwxapi

    /**
     * Scoped to this activity through ViewModelProviders.of(this); lazy so that it is first built
     * inside onCreate.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(MainViewModel::class.java)
    }

    /**
     * The start time lives in the companion object, so it is shared by every instance for the life
     * of the process and is overwritten on each onCreate.
     */
    companion object {
        /**
         * 启动时间
         */
        private var startTime: Long = 0

        fun getStartTime(): Long {
            return startTime
        }

        fun setStartTime(startTime: Long) {
            this.startTime = startTime
        }
    }

    /**
     * Passed to viewModel.saveScenes from a coroutine launched in onCreate.
     */
    private val cleanTitles = listOf(
        "垃圾清理", "手机加速", "手机杀毒",
        "微信专清", "短视频专清", "图片专清",
        "网络加速", "卸载残留", "QQ专清",
        "通知栏清理", "相册瘦身", "视频瘦身",
        "音乐瘦身", "文档瘦身", "微信瘦身",
        "QQ瘦身", "安装包瘦身", "账号检测",
        "支付环境", "电池优化", "软件检测",
        "WIFI安全", "全盘杀毒"
    )

    /**
     * Reads the URI's "extra" query parameter, URL-decodes it as UTF-8 and parses it as JSON; a
     * "jumpUri" value is copied into the "push" extra that handlePushIntent checks first. Any
     * parse or decode error is logged and leaves the intent unchanged.
     */
    private fun handleHuaweiPushData(intent: Intent?) {
        // 华为推送兼容
        if (ROMUtil.isEmui() && intent != null) {
            val data = intent.data
            if (data != null) {
                Timber.tag("getHuaweiPushMessage").i("   data: " + data)
                try {
                    var jsonObject: JSONObject
                    val extraData = data.getQueryParameter("extra")
                    // Starting from an empty string means a missing parameter skips the JSON parse
                    // below.
                    var content: String? = ""
                    if (extraData != null) {
                        content = URLDecoder.decode(extraData, "utf-8")
                    }
                    if (content != null && content.isNotEmpty()) {
                        jsonObject = JSONObject(content)

                        // Without a "jumpUri" key the intent gets no extra from this method.
                        if (jsonObject.has("jumpUri"))
                            intent.putExtra("push", jsonObject.getString("jumpUri"))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.tag("getHuaweiPushMessage").d("exception:$e")
                }
            }
        }
    }

    /**
     * Any Throwable from registration is caught and dropped so the rest of onCreate still runs.
     */
    private fun registerWeChat() {
        try {
            iwxapi.registerApp("YOUR_WECHAT_APP_ID")
        } catch (t: Throwable) {
        }
    }

    /**
     * Runs setup and the check on a new plain Thread. The listener turns upgrade callbacks into
     * "user_action" events in the "upgrade" category; progress, error, MD5, report and
     * check-result callbacks do nothing.
     */
    private fun checkAppUpdate() {
        // 检查版本更新
        try {
            object : Thread() {
                override fun run() {
                    try {
                        // Takes the check and report URLs from ApiConfig.baseUrl() and the device
                        // identifiers from Constants.appSettings; deviceId() is converted with
                        // toString().
                        UpdateUtils.setup(
                            //检查是否需要升级APP的接口
                            ApiConfig.baseUrl() + "/api/outer/uncheck/app/versionControl/check",
                            //上报接口
                            ApiConfig.baseUrl() + "/api/outer/uncheck/app/versionControl/report",
                            //密钥
                            "YOUR_UPDATE_SECRET_KEY",
                            //设备标识
                            Constants.appSettings.deviceId().toString(),
                            Constants.appSettings.udi(),
                            Constants.appSettings.deviceToken()
                        )
                            .setAppIcon(ContextCompat.getDrawable(this@MainActivity, com.zm.module.R.drawable.icon_launcher))//应用图标
                            .setUpdateListener(object : UpdateLisener {
                                override fun onUpgradePopShow() {
                                    // Each event sends four entries, the last two being the
                                    // literal string "null" rather than null values.
                                    EventTracker.ActionLogSender.send(
                                        "user_action", listOf(
                                            "upgrade", "upgradepop_show", "null", "null"
                                        )
                                    )
                                }

                                override fun onUpgradeNowClick() {
                                    EventTracker.ActionLogSender.send(
                                        "user_action", listOf(
                                            "upgrade",
                                            "upgradepop_nowupgrade_click", "null", "null"
                                        )
                                    )
                                }

                                override fun onUpgradeCancelClick() {
                                    EventTracker.ActionLogSender.send(
                                        "user_action", listOf(
                                            "upgrade",
                                            "upgradepop_quxiao_click", "null", "null"
                                        )
                                    )
                                }

                                override fun onDownloadStart() {
                                    EventTracker.ActionLogSender.send(
                                        "user_action", listOf(
                                            "upgrade",
                                            "apk_download_start", "null", "null"
                                        )
                                    )
                                }

                                override fun onDownloadProgress(progress: Int) {

                                }

                                override fun onDownloadFinish() {
                                    EventTracker.ActionLogSender.send(
                                        "user_action", listOf(
                                            "upgrade",
                                            "apk_download_finish", "null", "null"
                                        )
                                    )
                                }

                                override fun onError(e: Throwable) {

                                }

                                override fun onMd5Check(result: UpdateLisener.MD5CheckResult) {

                                }

                                override fun onInstallStart() {
                                    EventTracker.ActionLogSender.send(
                                        "user_action", listOf(
                                            "upgrade",
                                            "apk_install_start", "null", "null"
                                        )
                                    )
                                }

                                override fun onReportResult(result: Boolean, url: String) {}

                                override fun onCheckResult(result: Boolean, newVersion: String, updateType: Int) {

                                }
                            })
                        // Called on the same background thread after the setup chain returns.
                        UpdateUtils.checkUpdate(false)
                    } catch (e: Exception) {
                        // Errors thrown on the worker thread end up here; the outer catch only
                        // covers creating and starting the thread.
                        e.printStackTrace()
                    }
                }
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Decides the "push" extra by priority: an existing "push" value is kept; otherwise a
     * "jumpUri" extra is moved into "push" and stored in settings; otherwise a stored launch type
     * of "push" restores the saved pushUri into the intent.
     */
    private fun handlePushIntent(intent: Intent?) {
        val settings = Constants.appSettings
        try {
            if (!TextUtils.isEmpty(intent?.getStringExtra("push"))) {
                if (intent != null) {
                    // Writes the same value back; the non-null assertion holds because the empty
                    // check above has passed.
                    intent.putExtra("push", intent.getStringExtra("push")!!)
                }
            } else if (!TextUtils.isEmpty(intent?.getStringExtra("jumpUri"))) {
                val jumpUri = intent?.getStringExtra("jumpUri")
                jumpUri?.let {
                    if (it.isNotBlank()) {
                        settings.setLaunchType("push")
                        settings.setPushUri(it)
                        intent?.putExtra("push", it)
                        intent?.removeExtra("jumpUri")
                    }
                }
            } else {
                // Any launch type other than "push" adds nothing to the intent.
                when (settings.launchType()) {
                    "push" -> {
                        intent?.putExtra("push", settings.pushUri())
                    }
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        // Runs after every branch and after a caught error, so the launch type is "none" when this
        // method returns; the stored pushUri is left as it is.
        settings.setLaunchType("none")
    }

    override fun finish() {
        super.finish()
        //禁用退出动画
        overridePendingTransition(0, 0)
    }

    /**
     * 使用默认配置，避免系统字体大小设置影响界面
     */
    override fun getResources(): Resources {
        // Each call builds a fresh Configuration with every field set to its default, font scale
        // included, and applies it in place to the shared Resources before returning them.
        val resources = super.getResources()
        val configuration = Configuration()
        configuration.setToDefaults()
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return resources
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null instead of savedInstanceState means the framework restores no saved state
        // into this activity.
        super.onCreate(null)
        setStartTime(System.currentTimeMillis())
        //解除锁屏
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        //注册系统弹窗关闭（Home 键）广播接收器
        val mHomeKeyEventReceiver = homeReceiver


        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs are dismissed, for example
        // by the Home key; the registration must be matched by the unregister in onDestroy.
        val screenReceiverFilter = IntentFilter()
        screenReceiverFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        registerReceiver(mHomeKeyEventReceiver, screenReceiverFilter)
        var prefs = preferences(Kue.kue)
        var editor = prefs.edit()
        // These four counters return to 0 on every onCreate.
        editor.putInt("num_net_speed", 0)
        editor.putInt("num_kill_virus", 0)
        editor.putInt("num_phone_add_speed", 0)
        editor.putInt("num_picture_clean", 0)
        editor.apply()
        // The flag is written only in onStop, so on the first launch DeviceInfo.init is skipped
        // until a later onCreate.
        val isShowUserAgreement = preferences(Kue.kue).getBoolean("isShowedUserAgreement", false)
        if (isShowUserAgreement) {
            //初始化一次设备信息
            try {
                DeviceInfo.init()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        UpgradeManage.init()
        checkAppUpdate()
        // mRouter comes from BaseActivity; the splash route is opened before ARouter injection and
        // WeChat registration.
        mRouter.navigate("/app/splash")
        ARouter.getInstance().inject(this)
        registerWeChat()
        // 解析华为推送数据
        handleHuaweiPushData(intent)
        // 解析推送跳转参数
        handlePushIntent(intent)
        viewModel.huaweiSwitch
        viewModel.resetRepository()
        viewModel.loadCompetitorList(this)
        if (CleanStats.isHighRange())
            // With Math.random() in [0, 1), the high range yields 50 to 79 after toInt(), and the
            // other range 30 to 49.
            Constants.appSettings.setRandomScore((50 + Math.random() * 30).toInt())
        else Constants.appSettings.setRandomScore((30 + Math.random() * 20).toInt())
        // GlobalScope ties this coroutine to no lifecycle, so saving continues even if the
        // activity is destroyed.
        GlobalScope.launch {
            viewModel.saveScenes(cleanTitles)
        }
        // When no udi is stored, it is fetched first and the periodic tasks start in the callback
        // whether or not a udi arrived; a toast is shown if it is still empty. With a udi already
        // stored, the tasks start at once.
        if (Constants.appSettings.udi().isNullOrEmpty()) {
            DeviceReporter.fetchUdi(object : DeviceReporter.UdiCallback {
                override fun onUDIReceive() {
                    DeviceReporter.startPeriodicTasks()
                    if (Constants.appSettings.udi().isNullOrEmpty()) {
                        toast("亲，网络连接好像有异常，请检查！")
                    }
                }
            })
        } else {
            DeviceReporter.startPeriodicTasks()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        //注销广播
        unregisterReceiver(homeReceiver)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Push data is parsed only when the intent carries a URI; a "push" extra it produces is
        // then seen by the read below.
        if (intent?.data != null) {
            // 解析华为推送数据
            handleHuaweiPushData(intent)
        }
        val extra = intent?.getStringExtra("push")
        // Only intents with a non-empty "push" extra are processed and posted; an intent carrying
        // only "jumpUri" is ignored here.
        if (extra != null && extra.isNotEmpty()) handlePushIntent(intent)
        if (extra != null && extra.isNotEmpty()) {
            // Subscribers on the "PUSHGO" channel receive the whole intent, including the extras
            // normalised above.
            LiveEventBus.get("PUSHGO", Intent::class.java).post(intent)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        // Marks the agreement as shown unless settings report it is still being displayed; this is
        // the flag onCreate reads before DeviceInfo.init.
        if (!Constants.appSettings.isShowingAgreement()) {
            val prefs: SharedPreferences = preferences(Kue.kue)
            val editor: SharedPreferences.Editor = prefs.edit()
            editor.putBoolean("isShowedUserAgreement", true)
            editor.apply()
        }
    }

}
