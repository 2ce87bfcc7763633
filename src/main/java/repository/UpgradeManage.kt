/*
 * Keeps the version code seen at the last start in the app's preferences, and reports when the
 * installed one differs.
 */
package repository

import com.zm.common.BaseApplication
import com.zm.common.Kue
import configs.preferences
import reporting.EventTracker

/**
 * Notices the first start after the app was updated and reports it.
 */
object UpgradeManage {
    @Suppress("DEPRECATION")
    fun init() {
        val app = BaseApplication.app
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionCode
        val sp = Kue.kue.preferences()
        val last = sp.getInt("last_version_code", 0)
        if (last != version) {
            sp.edit().putInt("last_version_code", version).apply()
            // Zero is the default before anything was stored, as on a first install: the code is
            // saved but no upgrade is sent, e.g. 0 then 12.
            if (last != 0) {
                EventTracker.ActionLogSender.send("user_action", listOf("upgrade", "upgrade_success", last.toString(), version.toString()))
            }
        }
    }
}
