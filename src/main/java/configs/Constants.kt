package configs

import app.device.DeviceInfo
import app.device.TokenStore
import com.zm.common.Kue
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * App-wide state: identity, settings kept in the app's preferences, and flags of this run.
 */
object Constants {

    /** The settings stored in the app's preferences. */
    val appSettings = AppSettings()

    class AppSettings {
        private val sp get() = Kue.kue.preferences()

        fun udi(): String = DeviceInfo.getUdi()

        fun deviceId(): String = DeviceInfo.getDeviceId()

        fun deviceToken(): String = TokenStore.getToken()

        fun qid(): String = DeviceInfo.getQid()

        /** A pending push jump: "push" until it is taken, then "none". */
        fun setLaunchType(type: String) = sp.edit().putString("launch_type", type).apply()

        fun launchType(): String = sp.getString("launch_type", "none") ?: "none"

        fun setPushUri(uri: String) = sp.edit().putString("push_uri", uri).apply()

        fun pushUri(): String = sp.getString("push_uri", "") ?: ""

        fun setRandomScore(score: Int) = sp.edit().putInt("random_score", score).apply()

        fun randomScore(): Int = sp.getInt("random_score", 0)

        /** True while the agreement dialog is on screen. */
        var showingAgreement = false

        fun isShowingAgreement(): Boolean = showingAgreement

        fun isNewUser(): Boolean = sp.getString("first_launch_day", today()) == today()

        /** The key per user for per-user settings: the user id, or the device id for a visitor. */
        fun userKey(): String = userId.ifEmpty { deviceId() }

        fun saveKaipingDelay(delay: Int) = sp.edit().putInt("kaiping_delay", delay).apply()

        fun saveLaji(laji: Int) = sp.edit().putInt("laji", laji).apply()

        /** The bottom tabs as stored, {"data":[{"path":..,"name":..}]}; the app's own tabs until the server sends others. */
        fun getNavTabJson(): String = sp.getString("nav_tab_json", null) ?: DEFAULT_NAV_TABS

        fun saveNavTabJson(json: String) = sp.edit().putString("nav_tab_json", json).apply()

        fun setTokenValid(valid: Boolean) = sp.edit().putBoolean("token_valid", valid).apply()

        fun isTokenValid(): Boolean = sp.getBoolean("token_valid", false)

        /** The last junk scan's size as shown, number and unit (e.g. "120.5MB"); empty before the first scan. */
        var garbageSize: String
            get() = sp.getString("garbage_size", "") ?: ""
            set(value) = sp.edit().putString("garbage_size", value).apply()

        /** The store-review edition shows no ads and gives no coins. */
        fun isAdFree(): Boolean = Constants.huaweiSwitchState

        /** Where the result page was entered from (the outside entry's "from", see fromPage). */
        fun sceneType(): String = Constants.fromPage

        /** The step of the result page's ad strategy being shown. */
        fun setStrategyIndex(index: Int) = sp.edit().putInt("strategy_index", index).apply()

        /** The clean type whose result page is open; -1 when none. */
        fun setCleanType(type: Int) = sp.edit().putInt("clean_type", type).apply()
    }

    private const val DEFAULT_NAV_TABS = "{\"data\":[{\"path\":\"/module_clean/main\",\"name\":\"清理\"}," +
        "{\"path\":\"/module_task/active\",\"name\":\"活动\"},{\"path\":\"/module_clean/slimming\",\"name\":\"瘦身\"}," +
        "{\"path\":\"/module_task/index\",\"name\":\"福利\"},{\"path\":\"/module_mine/index\",\"name\":\"我的\"}]}"

    private fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    /** Records the day of the first launch (see isNewUser). */
    fun initialize() {
        val sp = Kue.kue.preferences()
        if (!sp.contains("first_launch_day")) sp.edit().putString("first_launch_day", today()).apply()
    }

    /** The channel: the qid given by the server, else the build's channel. */
    val channel: String
        get() = appSettings.qid().ifEmpty { AppInfo.channel }

    val appVersion: String
        get() = AppInfo.versionName

    val userId: String
        get() = DeviceIdHelper.getUserId(com.zm.common.BaseApplication.app)

    /** Whether the user must still agree to the agreement (nothing agreed yet). */
    fun isAgreementRequired(): Boolean = !Kue.kue.preferences().getBoolean("isShowedUserAgreement", false)

    val rankId: String
        get() = Kue.kue.preferences().getString("rank_id", "") ?: ""

    /** Set once the scenes of this run are saved (MainViewModel.saveScenes). */
    @Volatile
    var isSceneSaved = false

    /** Where the current outside entry (OutEnterActivity) came from. */
    var fromPage = ""

    /** A visitor: the back end has named no user for this device (see AccountUtils.isLoggedIn). */
    fun isVisitor(): Boolean = userId.isEmpty()

    /** Whether the user must log in first (a visitor): the task page's login checks read it. */
    val isLogin: Boolean
        get() = isVisitor()

    /** The user's invite code, as the task page keeps it (its setValue with key invite_code). */
    val INVITE_CODE: String
        get() = Kue.kue.preferences().getString("invite_code", "") ?: ""

    /** The label of what the task page copies to the clipboard: the app's name. */
    fun clipLabel(): String = com.zm.common.BaseApplication.app.applicationInfo
        .loadLabel(com.zm.common.BaseApplication.app.packageManager).toString()

    /** Whether a refresh time was recorded (Router.recordTime). */
    fun hasSavedTime(): Boolean = Kue.kue.preferences().contains("router_record_time")

    /** The stored user's gender (1 = male), kept by UserRepository.saveUser. */
    fun getGender(): Int = Kue.kue.preferences().getInt("user_gender", 0)

    /** The store-review switch from the server (MainViewModel.huaweiSwitch). */
    var huaweiSwitchState: Boolean
        get() = Kue.kue.preferences().getBoolean("huawei_switch", false)
        set(value) = Kue.kue.preferences().edit().putBoolean("huawei_switch", value).apply()

    // The files the slimming pages hand each other (album, picture preview, QQ/WeChat).
    /** The pictures the preview page pages through, filled by the page that opens it. */
    val dataList: MutableList<com.chad.library.adapter.base.entity.node.BaseNode> = mutableListOf()

    /** The pictures of the group chosen on the album page, shown by the album detail page. */
    var allFileEntities: List<data.AllFileEntity> = emptyList()

    /** The QQ and WeChat folders and what their last scan found. */
    val chatAppFiles = ChatAppFiles()

    class ChatAppFiles {
        @Volatile
        var wechatFiles: MutableList<com.chad.library.adapter.base.entity.node.BaseNode> = mutableListOf()

        @Volatile
        var qqFiles: MutableList<com.chad.library.adapter.base.entity.node.BaseNode> = mutableListOf()

        val wechatPath: String
            get() = android.os.Environment.getExternalStorageDirectory().path + "/tencent/MicroMsg"

        val qqPath: String
            get() = android.os.Environment.getExternalStorageDirectory().path + "/tencent/MobileQQ"
    }

    /** The memory-used percent the notification, the widget and the floating ball show; 0 until first set. */
    var percent: Int
        get() = Kue.kue.preferences().getInt("memory_percent", 0)
        set(value) = Kue.kue.preferences().edit().putInt("memory_percent", value).apply()

    // The clean tab.
    @Volatile
    private var scanStateValue = 0

    /** The clean tab's scan state (CleanFragment.STATE_*), read by its resume, click and scan callbacks. */
    fun setScanState(state: Int) {
        scanStateValue = state
    }

    fun getScanState(): Int = scanStateValue

    /** The junk size (MB) from which the background check shows its banner: the server's "laji" setting. */
    fun junkThresholdMb(): Long = Kue.kue.preferences().getInt("laji", 300).toLong()

    /** Stores the home page's activity list (how many entries it had; the entries carry no field the app reads). */
    fun saveActivities(list: List<data.ActivityEntity>?) =
        Kue.kue.preferences().edit().putString("activities", com.google.gson.Gson().toJson(list.orEmpty())).apply()
}
