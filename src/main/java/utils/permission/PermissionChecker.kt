package utils.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import timber.log.Timber

/**
 * Special permissions by code: 0 = show over other apps, 1 = the desktop permission (usage access),
 * 2 = notification access, 3 = modify system settings (GuidePermissionActivity shows 0 to 2).
 */
object PermissionChecker {
    const val OVERLAY = 0
    const val USAGE_STATS = 1
    const val WRITE_SETTINGS = 3

    @JvmStatic
    fun isGranted(context: Context?, code: Int): Boolean {
        if (context == null) return false
        return when (code) {
            0 -> Settings.canDrawOverlays(context)
            1 -> PermissionHelper.hasDesktopPermission(context)
            2 -> isNotificationListenerEnabled(context)
            3 -> Settings.System.canWrite(context)
            else -> false
        }
    }

    /** The three special permissions the protect page asks for are granted. */
    @JvmStatic
    fun hasAllPermissions(context: Context?): Boolean = isGranted(context, 0) && isGranted(context, 1) && isGranted(context, 3)

    /** Opens the system page where the user grants the permission of [code]. */
    @JvmStatic
    fun requestPermission(activity: Activity?, code: Int) {
        if (activity == null) return
        val intent = when (code) {
            0 -> Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
            1 -> Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
            3 -> Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.packageName))
            else -> return
        }
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            Timber.tag("PermissionChecker").e(e)
        }
    }

    /** The user let this app read the notifications (its NotifiListenerService). */
    @JvmStatic
    fun isNotificationListenerEnabled(context: Context?): Boolean =
        context != null && NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)

    /** Opens the system page where notification access is granted. */
    @JvmStatic
    fun openNotificationListenerSettings(context: Context?, flags: Int) {
        if (context == null) return
        try {
            context.startActivity(Intent(NOTIFICATION_LISTENER_SETTINGS).addFlags(flags))
        } catch (e: Exception) {
            Timber.tag("PermissionChecker").e(e)
        }
    }

    private const val NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"
}
