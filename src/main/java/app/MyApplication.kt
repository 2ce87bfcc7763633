/*
 * Sets up the app process once the user agreement has been accepted: device identifiers, channel
 * lookup, HTTP interceptors, the X5 web engine, report caches and the event bus, with part of the
 * work on a background thread. Work for the main process only is gated by isMainProcess, which
 * checks up to three sources for the process name. A HeartbeatHandler runs self-rescheduling
 * messages: what 0 reports an alive event every DELAY, and what 2 broadcasts a scan intent every
 * heartbeatInterval. The companion object holds process-wide flags and the instance set in
 * onCreate.
 */
package app

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Message
import android.os.Process
import android.util.Log
import com.blankj.utilcode.util.DeviceUtils
import androidx.lifecycle.MutableLiveData
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.smtt.sdk.QbSdk
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.common.util.LogUtils2
import configs.AppInfo
import configs.ConfigLoader
import configs.Constants
import configs.EncodeSignInterceptor
import configs.HttpLogInterceptor
import configs.ResponseUnExceptedInterceptor
import configs.http
import configs.preferences
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import magic.oaid.OAIDHelper
import okhttp3.Interceptor
import receiver.UninstallReceiver
import reporting.EventTracker
import reporting.ReportManager
import reporting.cache.ReportCache
import app.device.DeviceReporter
import app.device.InitConfig
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean
import utils.DateSpUtil
import utils.GdtInstallUtil

class MyApplication : BaseApplication() {
    /**
     * Created while the Application is constructed, so the no-argument Handler binds to that
     * thread's Looper; messages sent from the worker thread in asyncInit are still handled on it.
     */
    val handler = HeartbeatHandler()

    override fun attachBaseContext(base: Context?) {
        Log.d("MyApplication", "    attachBaseContext")
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        // Set before userAgreeInit, which passes instance to OAIDHelper and, through asyncInit, to
        // LiveEventBus.
        instance = this
        val sharedPreference = Kue.getKue().preferences
        // When the flag is false or missing, no initialisation runs in onCreate; userAgreeInit is
        // public and can be called on its own.
        if (sharedPreference.getBoolean("isShowedUserAgreement", false)) {
            userAgreeInit()
        }
    }

    /**
     * OAID and DeviceReporter are set up in every process before the worker thread starts; each
     * read of isMainProcess below repeats the full process-name check.
     */
    fun userAgreeInit() {
        OAIDHelper.initOaid(instance)
        DeviceReporter.init(
            this,
            InitConfig.Builder(
                AppInfo.appId,
                "xq00001",
                AppInfo.versionName,
                "YOUR_APP_KEY"
            ).build()
        )
        asyncInit()
        if (isMainProcess) {
            val interceptors = listOf<Interceptor>(
                HttpLogInterceptor(),
                EncodeSignInterceptor(),
                ResponseUnExceptedInterceptor()
            )
            Kue.getKue().http.setInterceptors(interceptors)
            // The message carries the current time in millis as obj, and the what-0 branch
            // measures elapsed time from it; the first alive report fires after DELAY (1,800,000
            // ms).
            handler
                .sendMessageDelayed(
                    handler.obtainMessage(0, System.currentTimeMillis()),
                    DELAY
                )
            ConfigLoader.load()
            // Runs after ConfigLoader.load has been called; deviceStart swallows its own
            // exceptions, so GdtInstallUtil is still reached.
            deviceStart()
            GdtInstallUtil.fetchGdtInstallConfig()
        }
    }

    /**
     * 获取渠道的结果的回调
     */
    private object DeviceStartCallback : DeviceReporter.ResultCallback {
        /**
         * Treats the result map as non-null. An empty or missing qid is reported as channel_empty
         * with the map's reason, or "" when there is none; udi is read but not used.
         */
        override fun onResult(isNew: Boolean, deviceStartResult: Map<String, String>?) {
            val qidResult = deviceStartResult!!["qid"]
            val udiResult = deviceStartResult["udi"]
            if(qidResult.isNullOrEmpty()){
                val reason=deviceStartResult["reason"]?:""
                EventTracker.ActionLogSender.send(
                    "user_action",
                    listOf("get_channel", "channel_empty", "null", "null", reason)
                )
            }else{
                LogUtils2.tag("qidChange").i("DeviceRepository updateChannel qid 更新 qid="+qidResult)
                // Only a new device with a non-empty qid reaches the two once-per-day gates. Each
                // gate stores today's date as yyyy-MM-dd under the same key that it passes to
                // isNewDay, and the two gates use separate keys.
                if (isNew) {
                    if(DateSpUtil.isNewDay("need_writeback")){
                        //记录本次执行的日期
                        val sp = Kue.getKue().preferences
                        val edit = sp.edit()
                        edit.putString(
                            "need_writeback",
                            SimpleDateFormat("yyyy-MM-dd").format(Date())
                        )
                        edit.apply()
                        EventTracker.ActionLogSender.send(
                            "user_action",
                            listOf("qudaohuixie", "qudaohuixie_xuyao_huixie", "null", "null")
                        )
                        BigDataReportV2.report(BigDataReportKey.QID_WRITEBACK_EN.value,"qd_h")
                    }

                    // The second gate runs in a GlobalScope coroutine, so its preference write and
                    // reports can finish after onResult has returned.
                    GlobalScope.launch {
                        if(DateSpUtil.isNewDay("need_request_ssp")){
                            //记录本次执行的日期
                            val sp = Kue.getKue().preferences
                            val edit = sp.edit()
                            edit.putString(
                                "need_request_ssp",
                                SimpleDateFormat("yyyy-MM-dd").format(Date())
                            )
                            edit.apply()
                            EventTracker.ActionLogSender.send(
                                "user_action",
                                listOf("qudaohuixie", "qudaohuixie_request_ssp", "null", "null")
                            )
                            BigDataReportV2.report(BigDataReportKey.QID_WRITEBACK_EN.value,"qd_r")
                        }
                    }
                }
            }
        }
    }

    /**
     * 后台线程初始化
     */
    private fun asyncInit() {
        // Everything in this block runs on a new plain thread, concurrently with the rest of
        // userAgreeInit on the calling thread.
        Thread() {
            val hotStartLifecycleCallbacks = HotStartLifecycleCallbacks()
            registerActivityLifecycleCallbacks(hotStartLifecycleCallbacks)
            Constants.initialize()
            if (isMainProcess) {
                // The first scan broadcast comes after heartbeatInterval (30 minutes); the what-2
                // branch then re-enqueues itself.
                handler.sendEmptyMessageDelayed(2, heartbeatInterval)

                // X5 setup runs in a coroutine, so the thread moves on to the receiver and reports
                // without waiting for it.
                GlobalScope.launch {
                    QbSdk.setDownloadWithoutWifi(true)
                    val hashMap: LinkedHashMap<String, Any> = LinkedHashMap()
                    hashMap["use_speedy_classloader"] = true
                    hashMap["use_dexloader_service"] = true
                    QbSdk.initTbsSettings(hashMap)
                    QbSdk.initX5Environment(this@MyApplication, null)
                }
                val intentFilter = IntentFilter()
                intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
                intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
                // Package added and removed broadcasts carry package: data URIs, and a filter
                // without this scheme would not match them.
                intentFilter.addDataScheme("package")
                registerReceiver(UninstallReceiver(), intentFilter)
            }
            // ReportCache is initialised before ReportManager, and both run in every process, not
            // only the main one.
            ReportCache.init()
            ReportManager.init()

            // region liveeventbus 初始化
            LiveEventBus.config().setContext(instance)
                .enableLogger(false)
                .lifecycleObserverAlwaysActive(true)
                .autoClear(false)
            // endregion
        }.start()
    }

    private fun deviceStart() {
        // Only exceptions thrown synchronously by fetchChannel are caught here; results arrive
        // through DeviceStartCallback.
        try {
            DeviceReporter.fetchChannel(DeviceStartCallback)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Always returns a two-element array of nulls; the Android ID is only logged, and any
     * exception is ignored.
     */
    private fun getTestDeviceInfo(context: Context?): Array<String?> {
        val deviceInfo = arrayOfNulls<String>(2)
        try {
            if (context != null) {
                val androidId = DeviceUtils.getAndroidID()
                Log.i("getTestDeviceInfo", androidId)
            }
        } catch (e: Exception) {
        }
        return deviceInfo
    }

    private val isMainProcess: Boolean
        get() {
            val pid = Process.myPid()
            val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningAppProcesses = am.runningAppProcesses
            var isMainProcess = false
            var currentProcess: ActivityManager.RunningAppProcessInfo? = null
            // A null or empty process list leaves currentProcess null, so this first check yields
            // false and the fallbacks run.
            if ((runningAppProcesses?.size ?: 0) > 0) {
                for (process in am.runningAppProcesses) {
                    if (process.pid == pid) {
                        currentProcess = process
                        break
                    }
                }
            }
            if (currentProcess != null) {
                // The main process name equals the package name; a secondary process such as
                // "app:remote" fails this comparison.
                isMainProcess = packageName == currentProcess.processName
            }
            //首先通过Android标准方法获取进程名称，如果失败则从文件读取
            LogUtils2.tag("processCheck")
                .d("process is main = $isMainProcess")

            if (!isMainProcess) {
                // Second lookup by pid, used only when the running-process list gave no match.
                val processFromFile = getProcessName(Process.myPid())
                LogUtils2.tag("processCheck")
                    .d("process from file = $processFromFile")
                isMainProcess = packageName == processFromFile
            }

            //通过Android标准方法未获取到进程时，进行系统方法的调用
            if (!isMainProcess && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val processFromSystem = Application.getProcessName()
                LogUtils2.tag("processCheck")
                    .d("process from system = $processFromSystem")
                isMainProcess = processFromSystem == packageName
            }

            return isMainProcess
        }

    class HeartbeatHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    // If obj is null, startTime stays 0 and the reported elapsed value is the
                    // whole current epoch time in millis.
                    var startTime = 0L
                    if (msg.obj != null) {
                        startTime = msg.obj.toString().toLong()
                    }
                    // Example: with startTime T, the first run at T+1,800,000 reports "1800000";
                    // each later run is rescheduled with the same T, so the values go 3600000,
                    // 5400000 and so on.
                    EventTracker.reportImmediately(
                        "online",
                        listOf(
                            Constants.channel,
                            Constants.appVersion,
                            Constants.userId,
                            OAIDHelper.getOaid(BaseApplication.app),
                            "alive",
                            "4",
                            Process.myPid().toString(),
                            (System.currentTimeMillis() - startTime).toString()
                        )
                    )
                    BigDataReportV2.reportDayAlive("a",
                        listOf(
                            "4",
                            Process.myPid().toString(),
                            (System.currentTimeMillis() - startTime).toString(),
                            null,
                            DELAY.toString()
                        ))
                    LogUtils2.tag("MyApplication")
                        .d("  handleMessage")
                    // Re-enqueues itself with the original startTime, so the what-0 loop never
                    // stops once started.
                    this.sendMessageDelayed(
                        this.obtainMessage(0, startTime),
                        DELAY
                    )
                }

                1 -> {
                    // The what-1 loop only reschedules itself every 120 minutes and does no other
                    // work.
                    this.sendMessageDelayed(this.obtainMessage(1), heartbeatIntervalLong)
                }
                2 -> {
                    //定时清扫广播通知
                    val application = instance
                    // instance is still null if this runs before onCreate has assigned it; the
                    // broadcast is then skipped, but the loop keeps going.
                    if (application != null) {
                        val scanIntent = Intent("android.clean.action.scan")
                        // The explicit component limits delivery to the named receiver class
                        // within this app's own package.
                        scanIntent.component = ComponentName(
                            application.packageName,
                            "com.zm.module.clean.receiver.DialogScanReceiver"
                        )
                        application.sendBroadcast(scanIntent)
                    }
                    this.sendEmptyMessageDelayed(2, heartbeatInterval)
                }
            }
        }
    }

    companion object {
        /**
         * 30 × 60 × 1000 = 1,800,000 ms, used both as the first delay and as the repeat interval
         * of the alive reports.
         */
        const val DELAY = 30 * 60 * 1000L
        /**
         * 120 × 60 × 1000 = 7,200,000 ms.
         */
        private const val heartbeatIntervalLong = 120 * 60 * 1000L

        var activityWeakReference: WeakReference<Activity>? = null

        //定时清扫广播的间隔
        val heartbeatInterval: Long = 30 * 60 * 1000L

        var instance: MyApplication? = null

        var counter: Int = 0

        val resultLiveData: MutableLiveData<Boolean> = MutableLiveData()
        var started: Boolean = false
        var isReady = false

        /**
         * Returns false before onCreate has set instance, and otherwise repeats the full process
         * check on every call.
         */
        fun isMainProcess(): Boolean = instance?.isMainProcess ?: false

        /** No install/uninstall banner while the app itself is on screen. */
        fun shouldSkipPackageDialog(): Boolean = started

        /** Reports, once per process, the time from the process start to the main screen. */
        fun checkUseTime() {
            // getAndSet returns false only to the first caller, so exactly one report is sent per
            // process, even when several threads call at once.
            if (useTimeReported.getAndSet(true)) return
            EventTracker.ActionLogSender.send(
                "user_action",
                listOf("app_start", "use_time", (System.currentTimeMillis() - BaseApplication.startTime).toString(), "null")
            )
        }

        /**
         * Declared below checkUseTime, but initialised with the companion object and so before any
         * call can read it.
         */
        private val useTimeReported = AtomicBoolean(false)

        /**
         * Stays true until the first consumeColdStart call, which returns true; later calls return
         * false, and isColdStart reads the flag without clearing it.
         */
        private var coldStartOneTimeCase = AtomicBoolean(true)
        val isColdStart: Boolean
            get() = coldStartOneTimeCase.get()

        fun consumeColdStart(): Boolean {
            return coldStartOneTimeCase.getAndSet(false)
        }
    }

}
