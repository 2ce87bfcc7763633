/*
 * Runs as a sticky foreground service: each start command reuses or builds the notification
 * helper, posts the notification and makes the service foreground, then sets the floating ball's
 * visibility. Destroy drops the foreground state.
 */
package service

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import app.overlay.FloatBall
import com.zm.common.Kue
import com.zm.libSettings.R
import configs.preferences
import utils.NotificationHelper
import utils.permission.PermissionChecker

/**
 * The foreground service the clean tab starts: it keeps the ongoing notification with its four actions
 * and shows the floating ball when its setting and the overlay permission allow. Each start refreshes both.
 */
class StartFloatBallService : Service() {

    private var helper: NotificationHelper? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Built once per service instance and kept in the field, so later start commands only post
        // it again.
        val notifications = helper ?: NotificationHelper.NotificationBuilder(
            this,
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager,
            CHANNEL_ID,
            getString(R.string.app_name),
            R.drawable.icon_launcher
        ).setOngoing(true)
            .setServiceCategory()
            .setOnlyAlertOnce(true)
            .setPrimaryColor()
            .prepareViews()
            .build()
            .also { helper = it }
        notifications.buildAndNotify(NOTIFICATION_ID)
        // Both calls use the same id, so the foreground state belongs to the notification just
        // posted.
        notifications.startForegroundNotification(this, NOTIFICATION_ID)

        // Without this permission the ball stays hidden; with it, the stored is_open_suspend_ball
        // setting decides, and an unset setting means shown.
        val canShow = PermissionChecker.isGranted(this, 0)
        FloatBall.getInstance(applicationContext)
            .setShown(canShow && Kue.kue.preferences().getBoolean("is_open_suspend_ball", canShow))
        return START_STICKY
    }

    override fun onDestroy() {
        helper?.stopForegroundNotification(this)
        super.onDestroy()
    }

    companion object {
        const val CHANNEL_ID = "clean_status"
        const val NOTIFICATION_ID = 1001
    }
}
