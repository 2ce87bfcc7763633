package utils.permission

import android.content.Context
import android.provider.Settings

/**
 * Special permissions by code: 0 = show over other apps.
 */
object PermissionChecker {
    @JvmStatic
    fun isGranted(context: Context?, code: Int): Boolean {
        if (context == null) return false
        return when (code) {
            0 -> Settings.canDrawOverlays(context)
            else -> false
        }
    }
}
