/*
 * Matches Build.MANUFACTURER against vendor names, ignoring case; both HUAWEI and HONOR count as
 * EMUI.
 */
package utils

import android.os.Build

/**
 * Which vendor system the phone runs.
 */
object ROMUtil {
    fun isEmui(): Boolean = Build.MANUFACTURER.equals("HUAWEI", true) || Build.MANUFACTURER.equals("HONOR", true)

    fun isMiui(): Boolean = Build.MANUFACTURER.equals("Xiaomi", true)

    fun isVivo(): Boolean = Build.MANUFACTURER.equals("vivo", true)
}
