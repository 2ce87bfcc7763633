package utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.AppOpsManagerCompat
import androidx.core.content.ContextCompat

/**
 * Whether a permission is really usable: granted, and not turned off in the app-ops the way some
 * phones keep a granted permission from working (checked beside RxPermissions).
 */
object AppPermissionUtils {

    fun readCalendarPermission(): String = Manifest.permission.READ_CALENDAR

    fun writeCalendarPermission(): String = Manifest.permission.WRITE_CALENDAR

    /** The permissions the task page's phone call needs. */
    fun requiredPermissions(): Array<String> = arrayOf(Manifest.permission.CALL_PHONE)

    /** Whether [permission] is granted to the app of [activity]; false without an activity. */
    fun hasPermission(activity: Activity?, permission: String): Boolean {
        activity ?: return false
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) return false
        val op = AppOpsManagerCompat.permissionToOp(permission) ?: return true
        return AppOpsManagerCompat.noteProxyOpNoThrow(activity, op, activity.packageName) == AppOpsManagerCompat.MODE_ALLOWED
    }

    fun hasPermissions(activity: Activity?, permissions: Array<String>): Boolean =
        permissions.all { hasPermission(activity, it) }
}
