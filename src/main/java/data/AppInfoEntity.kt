package data

import android.content.pm.PackageInfo

/** An installed app in the software manager: its package, its size in bytes and whether it is checked. */
class AppInfoEntity(val packageInfo: PackageInfo, val size: Long) {
    var isChecked = false
}
