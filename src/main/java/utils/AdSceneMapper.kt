package utils

import com.zm.clean.datareport.BigDataReportKey

/**
 * The ad scenes: one per clean type, named by the feature's title, with the event and report names
 * of each.
 */
object AdSceneMapper {
    private val scenes = mapOf(
        0 to "垃圾清理", 1 to "图片专清", 2 to "短视频专清", 3 to "QQ专清", 4 to "微信专清", 5 to "卸载残留",
        6 to "手机加速", 7 to "手机杀毒", 8 to "网络加速", 9 to "通知栏清理", 15 to "相册瘦身", 16 to "视频瘦身",
        17 to "音乐瘦身", 18 to "文档瘦身", 19 to "微信瘦身", 20 to "QQ瘦身", 21 to "安装包瘦身", 24 to "全盘杀毒",
        25 to "账号检测", 26 to "支付环境", 27 to "电池优化", 28 to "软件检测", 29 to "WIFI安全"
    )

    /** The scene of a clean type; an unknown type is the junk clean. */
    fun sceneOf(type: Int): String = scenes[type] ?: scenes.getValue(0)

    private fun typeOf(scene: String): Int = scenes.entries.firstOrNull { it.value == scene }?.key ?: 0

    /** The first value of the scene's user-action events. */
    fun eventName(scene: String): String = "ad_scene_" + typeOf(scene)

    /** The big-data report key of the scene's feature. */
    fun reportName(scene: String): String = when (typeOf(scene)) {
        0 -> BigDataReportKey.QL_CLEAN_EN
        1 -> BigDataReportKey.QL_PIC_EN
        2 -> BigDataReportKey.QL_SHORT_VIDEO_EN
        3 -> BigDataReportKey.QL_QQ_EN
        4 -> BigDataReportKey.QL_WECHAT_EN
        5 -> BigDataReportKey.QL_UNINSTALL_EN
        6 -> BigDataReportKey.QL_PHONE_ACCELERATION_EN
        7 -> BigDataReportKey.QL_KILL_VIRUS_EN
        8 -> BigDataReportKey.QL_NETWORK_EN
        9 -> BigDataReportKey.QL_NOTIFICATION_CLEAN_EN
        in 15..21 -> BigDataReportKey.SLIMMING_PAGE_EN
        else -> BigDataReportKey.SAFE_CENTER_EN
    }.value

    // The same names by clean type, and the result page's own keys (CleanSuccFragment).

    /** The first value of the user-action events of a clean type's scene. */
    fun userActionKey(type: Int): String = eventName(sceneOf(type))

    /** The big-data report key of a clean type's scene. */
    fun reportKey(type: Int): String = reportName(sceneOf(type))

    /** The report value carrying the time spent on the result page. */
    fun stayKey(type: Int): String = "stay_$type"

    /** The event of the result page opened inside the app. */
    fun popupKey(type: Int): String = "complete_show_$type"

    /** The report value of the result page opened inside the app. */
    fun defaultKey(type: Int): String = "cs_$type"

    /** The event of the result page entered from outside: [scene] is notify, widget or ball. */
    fun notifyAction(scene: String, type: Int): String = "${scene}_complete_$type"

    fun notifyReportKey(scene: String, type: Int): String = when (scene) {
        "widget" -> BigDataReportKey.APP_WIDGET_EN.value
        "ball" -> BigDataReportKey.SUSPEND_WINDOW_EN.value
        else -> reportKey(type)
    }

    fun notifyReportValue(scene: String, type: Int): String = "${scene}_o_$type"
}
