package utils

import android.content.Context
import com.zm.common.BaseApplication
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * What the cleans so far say about the phone: today's cleaned size and the checks that are due.
 */
class CleanStats {
    companion object {
        private val globalSp get() = BaseApplication.app.getSharedPreferences("GLOBAL_SP", Context.MODE_PRIVATE)

        fun getCurDateStr(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

        /** Bytes cleaned today (0 before the first clean of the day). */
        fun getTodayCleanedSize(): Long =
            if (globalSp.getString("today_first_clean", "") == getCurDateStr()) globalSp.getLong("today_clean_addup_size", 0) else 0

        /** The phone was cleaned today, so its score is in the high range. */
        fun isHighRange(): Boolean = getTodayCleanedSize() > 0

        // The slimming tab's safety checks and the QQ/WeChat scans: each is due again a while after
        // it last ran (its time_* setting in the app's preferences).
        private const val SAFETY_CHECK_INTERVAL = 24 * 60 * 60 * 1000L
        private const val FOLDER_SCAN_INTERVAL = 10 * 60 * 1000L

        private fun isDue(key: String, interval: Long): Boolean =
            System.currentTimeMillis() - configs.preferences(com.zm.common.Kue.kue).getLong(key, 0L) > interval

        fun hasAccountRisk(): Boolean = isDue("time_safe_account_check", SAFETY_CHECK_INTERVAL)

        fun hasPayRisk(): Boolean = isDue("time_safe_pay_environment", SAFETY_CHECK_INTERVAL)

        fun needsBatteryOptimize(): Boolean = isDue("time_safe_battery_doctor", SAFETY_CHECK_INTERVAL)

        fun hasSoftRisk(): Boolean = isDue("time_safe_soft_check", SAFETY_CHECK_INTERVAL)

        fun hasWifiRisk(): Boolean = isDue("time_safe_wifi_safe", SAFETY_CHECK_INTERVAL)

        /** Any safety check or the full virus scan is due. */
        fun hasSecurityRisk(): Boolean = hasAccountRisk() || hasPayRisk() || needsBatteryOptimize() ||
            hasSoftRisk() || hasWifiRisk() || isDue("time_kill_virus", SAFETY_CHECK_INTERVAL)

        /** True when the last WeChat scan is old (or none ran): its cached files are scanned again. */
        fun isWechatLoaded(): Boolean = isDue("time_scan_wechat", FOLDER_SCAN_INTERVAL)

        /** True when the last QQ scan is old (or none ran): its cached files are scanned again. */
        fun isQqLoaded(): Boolean = isDue("time_scan_qq", FOLDER_SCAN_INTERVAL)

        // The clean tab, its tools, the cleaning-progress page and the widget: a clean or check is
        // due again a while after it last ran (the time_* setting its page stores).
        private const val CLEAN_INTERVAL = 10 * 60 * 1000L

        /** No junk clean has been counted yet today. */
        fun isFirstCleanToday(): Boolean = globalSp.getString("today_first_clean", "") != getCurDateStr()

        /** The day stored with today's cleaned size (today, since a clean is being counted now). */
        fun getFirstCleanTime(): String = getCurDateStr()

        fun needsClean(): Boolean = isDue("time_main_clean", CLEAN_INTERVAL)

        fun hasWechatGarbage(): Boolean = isDue("time_wechat_clean", CLEAN_INTERVAL)

        fun hasVideoGarbage(): Boolean = isDue("time_video_clean", CLEAN_INTERVAL)

        fun hasPictureGarbage(): Boolean = isDue("time_picture_clean", CLEAN_INTERVAL)

        fun hasResidualGarbage(): Boolean = isDue("time_uninstall_clean", CLEAN_INTERVAL)

        fun hasQqGarbage(): Boolean = isDue("time_qq_clean", CLEAN_INTERVAL)

        fun canPhoneAddSpeed(): Boolean = isDue("time_phone_add_speed", CLEAN_INTERVAL)

        fun canSpeedUp(): Boolean = isDue("time_net_speed", CLEAN_INTERVAL)

        /** The virus scan runs once a day: not yet today (the day its page stores when it starts). */
        fun shouldScanVirus(): Boolean = DateSpUtil.isNewDay("today_first_virus_date")

        /** The virus scan is due again. */
        val isVirusRiskA: Boolean
            get() = isDue("time_kill_virus", CLEAN_INTERVAL)

        /** No virus scan has run today. */
        val isVirusRiskB: Boolean
            get() = shouldScanVirus()

        /** The software manager has not been used for a while. */
        val isSoftUninstall: Boolean
            get() = isDue("time_soft_manager", CLEAN_INTERVAL)
    }
}
