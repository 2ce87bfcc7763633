package utils.permission

import android.app.AppOpsManager
import android.content.Context
import android.os.Process

/** Checks of the special permissions that have no runtime prompt. */
object PermissionHelper {
    /**
     * The "desktop" permission (code 1 of PermissionChecker): usage access, through which the app
     * sees whether the home screen is in front, to show the floating ball on the desktop only.
     */
    @JvmStatic
    fun hasDesktopPermission(context: Context?): Boolean {
        if (context == null) return false
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName) ==
            AppOpsManager.MODE_ALLOWED
    }
}
