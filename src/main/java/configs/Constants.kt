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

    /** The store-review switch from the server (MainViewModel.huaweiSwitch). */
    var huaweiSwitchState: Boolean
        get() = Kue.kue.preferences().getBoolean("huawei_switch", false)
        set(value) = Kue.kue.preferences().edit().putBoolean("huawei_switch", value).apply()
}
