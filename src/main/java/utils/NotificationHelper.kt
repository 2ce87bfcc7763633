/*
 * Builds and posts a status notification that uses a custom layout, and can attach it to a
 * foreground service. On API 26 and above every setting goes to a platform Notification.Builder
 * with a channel; below that it goes to a NotificationCompat.Builder. NotificationBuilder collects
 * settings through chained calls. Its build() registers the channel, takes a first Notification
 * and wraps the same builder objects in a NotificationHelper. buildAndNotify then recreates the
 * shared RemoteViews held in the companion object, fills them with click intents and status taken
 * from CleanStats and Constants.percent, rebuilds the notification and posts it.
 */
package utils

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import app.overlay.FloatBall

import com.zm.common.BaseApplication
import com.zm.libSettings.R

import configs.Constants

import receiver.NotificationReceiver

/**
 * 通知栏、前台服务相关工具
 */
class NotificationHelper(private val builder: NotificationBuilder) {


    /**
     * NotificationApiCompat Builder
     */
    class NotificationBuilder(
        private val context: Context,
        val manager: NotificationManager,
        private val channelId: String,
        channelName: String,
        smallIcon: Int
    ) {
        /**
         * Null until build() runs; the helper's init copies whatever value this holds at that
         * moment.
         */
        var notification: Notification? = null
        private var channel: NotificationChannel? = null
        /**
         * Exactly one of platformBuilder and compatBuilder is non-null, chosen by SDK level in
         * init, so each setter's safe call on the other one does nothing.
         */
        var platformBuilder: Notification.Builder? = null
        var compatBuilder: NotificationCompat.Builder? = null

        /**
         * 通过context、channelId 构造NotificationBuilder
         * @param context
         * @param channelId
         * @param channelName
         * @param smallIcon
         */
        init {

            // The channel is only created here; it is registered with the manager in build(), so a
            // notification posted before build() would have no channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
                platformBuilder = createPlatformBuilder(context, channelId)
                platformBuilder?.setSmallIcon(smallIcon)
            } else {
                // Below API 26 there is no channel, so the compat builder is made with the context
                // alone.
                compatBuilder = createCompatBuilder(context)
                compatBuilder?.setSmallIcon(smallIcon)
            }
        }

        /**
         * 创建PlatformBuilder
         * @param context
         * @param channelId
         * @return
         */
        @TargetApi(Build.VERSION_CODES.O)
        private fun createPlatformBuilder(context: Context, channelId: String): Notification.Builder? {
            return Notification.Builder(context, channelId)
        }

        /**
         * 创建CompatBuilder
         * @param context
         * @return
         */
        private fun createCompatBuilder(context: Context): NotificationCompat.Builder? {
            return NotificationCompat.Builder(context)
        }

        /**
         * 构建通知并创建NotificationHelper
         * @return
         */
        fun build(): NotificationHelper {
            // Every call registers the channel again and takes a fresh snapshot of the builder's
            // current settings into notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (channel != null) {
                    manager.createNotificationChannel(channel!!)
                }
                notification = platformBuilder?.build()
            } else {
                notification = compatBuilder?.build()
            }
            // Each call returns a new helper, but all of them share this builder's manager and
            // builder objects.
            return NotificationHelper(this)
        }

        /**
         * 初始化RemoteView
         */
        fun updateRemoteViews() {
            // Each call replaces the shared companion views with freshly inflated layouts,
            // discarding click intents and texts set earlier until updateViews fills them again.
            // On API 26+ contentViews is attached as the expanded view and bigContentViews as the
            // collapsed one; both inflate the same layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                contentViews = RemoteViews(context.packageName, R.layout.layout_notification)
                bigContentViews = RemoteViews(context.packageName, R.layout.layout_notification)

                platformBuilder?.setCustomBigContentView(contentViews)
                platformBuilder?.setCustomContentView(bigContentViews)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                // On API 24 and 25, when ROMUtil.isVivo() is true, no expanded view is set and
                // contentViews keeps its earlier value, which may be null.
                if (!ROMUtil.isVivo()) {
                    contentViews = RemoteViews(context.packageName, R.layout.layout_notification)
                    compatBuilder?.setCustomBigContentView(contentViews)
                }
                bigContentViews = RemoteViews(context.packageName, R.layout.layout_notification)
                compatBuilder?.setCustomContentView(bigContentViews)
            } else {
                // Below API 24 only compactViews exists, attached as the single content view.
                compactViews = RemoteViews(context.packageName, R.layout.layout_notification)
                compatBuilder?.setContent(compactViews)
            }
        }

        /**
         * Like the other setters below, this forwards to whichever builder exists and returns this
         * for chaining. It takes effect only when build() or buildAndNotify() builds the
         * notification afterwards.
         */
        fun setAutoCancel(autoCancel: Boolean): NotificationBuilder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                platformBuilder?.setAutoCancel(autoCancel)
            } else {
                compatBuilder?.setAutoCancel(autoCancel)
            }
            return this
        }

        fun setServiceCategory(): NotificationBuilder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                platformBuilder?.setCategory(Notification.CATEGORY_SERVICE)
            } else {
                compatBuilder?.setCategory(NotificationCompat.CATEGORY_SERVICE)
            }
            return this
        }

        fun setPrimaryColor(): NotificationBuilder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                platformBuilder?.setColor(context.resources.getColor(R.color.colorPrimary))
            } else {
                compatBuilder?.setColor(context.resources.getColor(R.color.colorPrimary))
            }
            return this
        }

        /**
         * Must be called before build() for the first notification to carry the custom layout,
         * because build() only snapshots what the builder already holds.
         */
        fun prepareViews(): NotificationBuilder {
            updateRemoteViews()
            return this
        }

        fun setContentIntent(intent: PendingIntent): NotificationBuilder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                platformBuilder?.setContentIntent(intent)
            } else {
                compatBuilder?.setContentIntent(intent)
            }
            return this
        }

        fun setContentText(text: CharSequence): NotificationBuilder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                platformBuilder?.setContentText(text)
            } else {
                compatBuilder?.setContentText(text)
            }
            return this
        }

        fun setContentTitle(title: CharSequence): NotificationBuilder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                platformBuilder?.setContentTitle(title)
            } else {
                compatBuilder?.setContentTitle(title)
            }
            return this
        }

        fun setLargeIcon(icon: Bitmap): NotificationBuilder {
            // The icon is applied only when ROMUtil.isMiui() is true; on other ROMs the argument
            // is ignored.
            if (ROMUtil.isMiui()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    platformBuilder?.setLargeIcon(icon)
                } else {
                    compatBuilder?.setLargeIcon(icon)
                }
            }
            return this
        }

        fun setOngoing(ongoing: Boolean): NotificationBuilder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                platformBuilder?.setOngoing(ongoing)
            } else {
                compatBuilder?.setOngoing(ongoing)
            }
            return this
        }

        fun setOnlyAlertOnce(onlyAlertOnce: Boolean): NotificationBuilder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                platformBuilder?.setOnlyAlertOnce(onlyAlertOnce)
            } else {
                compatBuilder?.setOnlyAlertOnce(onlyAlertOnce)
            }
            return this
        }

        fun setPriority(pri: Int): NotificationBuilder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                platformBuilder?.setPriority(pri)
            } else {
                compatBuilder?.setPriority(pri)
            }
            return this
        }

        fun setProgress(max: Int, progress: Int, indeterminate: Boolean): NotificationBuilder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                platformBuilder?.setProgress(max, progress, indeterminate)
            } else {
                compatBuilder?.setProgress(max, progress, indeterminate)
            }
            return this
        }

        /**
         * On API 26+ this applies MediaStyle; below that it applies BigPictureStyle without giving
         * it a picture.
         */
        fun setMediaStyle(): NotificationBuilder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                platformBuilder?.setStyle(Notification.MediaStyle())
            } else {
                compatBuilder?.setStyle(NotificationCompat.BigPictureStyle())
            }
            return this
        }

        fun setTicker(tickerText: CharSequence): NotificationBuilder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                platformBuilder?.setTicker(tickerText)
            } else {
                compatBuilder?.setTicker(tickerText)
            }
            return this
        }

        fun setWhen(w: Long): NotificationBuilder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                platformBuilder?.setWhen(w)
            } else {
                compatBuilder?.setWhen(w)
            }
            return this
        }
    }

    /**
     * The init block fills these from the builder. The builder objects are the same instances, so
     * views that builder.updateRemoteViews attaches end up in what this helper builds.
     */
    private val manager: NotificationManager
    /**
     * Holds the snapshot from build() until buildAndNotify replaces it; postNotification and
     * startForegroundNotification use whatever it holds.
     */
    var notification: Notification? = null
        private set
    private val platformBuilder: Notification.Builder?
    private val compatBuilder: NotificationCompat.Builder?


    /**
     * 更新前台服务通知栏的View视图
     * @param remoteView
     * @param mainIntent
     * @param accelerationIntent
     * @param clearIntent
     * @param networkIntent
     */

    private fun updateViews(
        remoteView: RemoteViews?,
        mainIntent: PendingIntent,
        accelerationIntent: PendingIntent,
        clearIntent: PendingIntent,
        networkIntent: PendingIntent
    ) {
        // A tap on the whole layout fires mainIntent; the three status items each fire their own
        // intent.
        remoteView?.setOnClickPendingIntent(R.id.layout_notification, mainIntent)
        remoteView?.setOnClickPendingIntent(R.id.tv_acceleration, accelerationIntent)
        remoteView?.setOnClickPendingIntent(R.id.tv_killvirus, clearIntent)
        remoteView?.setOnClickPendingIntent(R.id.tv_network, networkIntent)

        // Every status shown below is read from CleanStats when this runs, so the notification
        // only changes when buildAndNotify is called again.
        val state = CleanStats
        //检测垃圾扫描结果
        var massGarbage = state.needsClean()

        //更改文案状态
        remoteView?.setImageViewResource(
            R.id.iv_clean,
            if (massGarbage) R.drawable.icon_clean_status_clean else R.drawable.icon_clean_status_clean_safe
        )
        remoteView?.setTextViewText(
            R.id.clean_content,
            if (massGarbage) "大量垃圾" else "垃圾清理"
        )

        // Because && binds tighter than ||, percent is regenerated when it is 0, or when
        // canPhoneAddSpeed() is true and percent is below 50. The new value is a random number
        // from 50 to 79; for example, 0.5 gives 0.5*30+50 = 65.
        if ((state.canPhoneAddSpeed()) && (Constants.percent < 50)
            || Constants.percent == 0
        ) {
            Constants.percent = ((Math.random() * 30) + 50).toInt()
        }

        // The same percent goes to the floating ball, so it and the notification show the same
        // number.
        FloatBall.getInstance(BaseApplication.app)
            .updateProgress(Constants.percent)

        //手机加速红色
        remoteView?.setImageViewResource(
            R.id.iv_percent, GarbageScanHelper.getPercentIcon(
                Constants.percent
            )
        )
        // The color, the icon and the label below all switch at 50. For example, 65 takes the
        // second color and the second label, while 30 takes the first of each.
        remoteView?.setTextColor(
            R.id.tv_num, if (Constants.percent < 50)
                Color.parseColor("#36cd0e")
            else Color.parseColor("#e73b4d")
        )
        //更改文案状态
        remoteView?.setTextViewText(R.id.tv_num, "" + Constants.percent + "%")
        // A freshly regenerated value is always at least 50, so right after regeneration this
        // always shows the second text.
        remoteView?.setTextViewText(
            R.id.acceleration_content, if (Constants.percent < 50)
                "手机加速"
            else "内存太满"
        )

        //病毒查杀
        val virusRight = state.isVirusRiskA
        val virusFlag = state.isVirusRiskB

        // The safe icon and text appear only when both risk flags are false; either flag alone
        // selects the risk variant.
        val virusOK = (!virusFlag && !virusRight)
        //更改文案状态
        remoteView?.setImageViewResource(
            R.id.iv_virus,
            if (virusOK) R.drawable.icon_clean_status_virus_safe else R.drawable.icon_clean_status_virus
        )
        remoteView?.setTextViewText(
            R.id.virus_content,
            if (virusOK) "病毒查杀" else "有风险"
        )

        //网络-----
        var slowNetwork = state.canSpeedUp()
        //更改文案状态
        remoteView?.setImageViewResource(
            R.id.iv_network,
            if (slowNetwork) R.drawable.icon_clean_status_network else R.drawable.icon_clean_status_network_safe
        )
        // When canSpeedUp() is true, the slow-network icon and text are shown instead of the
        // speed-up ones.
        remoteView?.setTextViewText(
            R.id.network_content,
            if (slowNetwork) "网络太慢" else "网络加速"
        )
    }

    /**
     * Posting again with the same id replaces the notification already shown under that id.
     */
    fun postNotification(id: Int) {
        manager!!.notify(id, notification)
    }

    /**
     * Android requires a non-zero id for startForeground; the notification shown is the one the
     * helper currently holds.
     */
    fun startForegroundNotification(service: Service, id: Int) {
        service!!.startForeground(id, notification)
    }

    /**
     * Passing true also removes the notification that was shown while the service was in the
     * foreground.
     */
    fun stopForegroundNotification(service: Service) {
        service!!.stopForeground(true)
    }


    /**
     * Steps run in a fixed order: recreate the views, fill them, rebuild, post. Building before
     * filling would post empty layouts.
     */
    fun buildAndNotify(id: Int) {
        builder.updateRemoteViews()

        var notificationIntent1 =
            Intent(BaseApplication.app, NotificationReceiver::class.java)
        // The four broadcasts differ only in action. PendingIntent matching compares actions, so
        // each gets its own PendingIntent even though all use request code -1. FLAG_UPDATE_CURRENT
        // updates an existing match rather than creating a new one.
        notificationIntent1.action = "notification_click"
        var pendingIntent1: PendingIntent = PendingIntent.getBroadcast(
            BaseApplication.app,
            -1, notificationIntent1, PendingIntent.FLAG_UPDATE_CURRENT
        )

        var notificationIntent2 =
            Intent(BaseApplication.app, NotificationReceiver::class.java)
        notificationIntent2.action = "notification_click1"
        var pendingIntent2: PendingIntent = PendingIntent.getBroadcast(
            BaseApplication.app,
            -1, notificationIntent2, PendingIntent.FLAG_UPDATE_CURRENT
        )


        var notificationIntent3 =
            Intent(BaseApplication.app, NotificationReceiver::class.java)
        notificationIntent3.action = "notification_click2"
        var pendingIntent3: PendingIntent = PendingIntent.getBroadcast(
            BaseApplication.app,
            -1, notificationIntent3, PendingIntent.FLAG_UPDATE_CURRENT
        )

        var notificationIntent4 =
            Intent(BaseApplication.app, NotificationReceiver::class.java)
        notificationIntent4.action = "notification_click3"
        var pendingIntent4: PendingIntent = PendingIntent.getBroadcast(
            BaseApplication.app,
            -1, notificationIntent4, PendingIntent.FLAG_UPDATE_CURRENT
        )

        // The branches mirror updateRemoteViews, so only the views attached to the builder at this
        // SDK level are filled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (contentViews != null) {
                updateViews(contentViews!!, pendingIntent1, pendingIntent2, pendingIntent3, pendingIntent4)
            }
            if (bigContentViews != null) {
                updateViews(bigContentViews!!, pendingIntent1, pendingIntent2, pendingIntent3, pendingIntent4)
            }
            // The rebuild comes after the views are filled so the posted notification carries the
            // new intents and texts.
            notification = platformBuilder?.build()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The Vivo check matches the one in updateRemoteViews, so a contentViews left over
            // from an earlier call is not filled on that path.
            if (contentViews != null && !ROMUtil.isVivo()) {
                updateViews(contentViews!!, pendingIntent1, pendingIntent2, pendingIntent3, pendingIntent4)
            }
            if (bigContentViews != null) {
                updateViews(bigContentViews!!, pendingIntent1, pendingIntent2, pendingIntent3, pendingIntent4)
            }
            notification = compatBuilder?.build()
        } else {
            if (compactViews != null) {
                updateViews(compactViews!!, pendingIntent1, pendingIntent2, pendingIntent3, pendingIntent4)
            }
            notification = compatBuilder?.build()
        }

        // Uses the caller's id, so calling again with the same id updates the notification in
        // place.
        manager!!.notify(id, notification)
    }

    /**
     * 通过NotificationBuilder来构造NotificationHelper
     * @param builder
     */
    init {
        // Takes the builder's notification as it is right now; if build() was not called first,
        // this stays null until buildAndNotify runs.
        manager = builder.manager
        notification = builder.notification
        platformBuilder = builder.platformBuilder
        compatBuilder = builder.compatBuilder
    }

    /**
     * These views are shared by every builder and helper in the process, so the last call to
     * updateRemoteViews decides which layouts buildAndNotify fills.
     */
    companion object {
        private const val TAG = "NotificationApiCompat"

        //通知栏布局管理类
        var contentViews: RemoteViews? = null
        var bigContentViews: RemoteViews? = null
        var compactViews: RemoteViews? = null
    }
}
