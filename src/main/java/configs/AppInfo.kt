package configs

import com.zm.common.BaseApplication
import com.zm.libSettings.LibSettingsConfig

/**
 * What the build says of this app: its id, version and channel.
 */
object AppInfo {
    val appId: String
        get() = BaseApplication.app.packageName

    val versionName: String
        get() = BaseApplication.app.packageManager.getPackageInfo(appId, 0).versionName ?: ""

    val channel: String = LibSettingsConfig.CHANNEL_CODE
}
