/*
 * Renders a home-screen widget with six status tiles and turns taps on them into launches of a
 * single entry activity. updateRemoteViews reads shared state from CleanStats and
 * Constants.percent to pick each tile's icon and label. It then wires each tile to a broadcast
 * sent back to this same provider, carrying an action, a "type" code, a "push" route and, for one
 * tile, an "index". onReceive matches the action, sends two analytics events and hands the extras
 * to startEnterActivity, which forwards them to OutEnterActivity. onUpdate and
 * onAppWidgetOptionsChanged both re-render, while onEnabled and onDisabled keep the "set_widget"
 * preference in step with whether any widget instance exists.
 */
package com.zm.module.clean.component

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.module.clean.R
import configs.Constants
import configs.preferences
import reporting.EventTracker
import utils.AccelerateManager
import utils.CleanStats
import utils.GarbageScanHelper

class WidgetProvider : AppWidgetProvider() {

    /**
     * Each action string is used twice: updateRemoteViews stamps it on a tile's click intent and
     * onReceive compares against it. Changing only one side leaves that tile's tap unhandled.
     */
    companion object {
        const val CLICK_ACTION = "widget_click_action"
        const val CLICK_ACCELERATION = "widget_click_action_acceleration"
        const val CLICK_VIRUS = "widget_click_action_virus"
        const val CLICK_NETWORK = "widget_click_action_network"
        const val CLICK_PAY = "widget_click_action_pay"
        const val CLICK_SOFT = "widget_click_action_soft"
    }

    /**
     * Targets the activity by a fully qualified class-name string inside the app's own package, so
     * renaming or moving that activity is not caught at compile time.
     */
    private fun startEnterActivity(push: String?, type: Int, index: Int) {
        val navigate = Intent()

        // accelerate() runs on every tile tap before the launch, whichever tile was pressed.
        AccelerateManager.getInstance().accelerate()
        val packageName = BaseApplication.app.packageName
        val component =
            ComponentName(packageName, "com.zm.clean.OutEnterActivity")
        navigate.component = component
        // The start comes from the application context rather than an activity, so Android
        // requires FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
        navigate.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // onReceive turns a missing "push" into "", so this check leaves the extra off entirely in
        // that case instead of sending an empty route.
        if (!push.isNullOrEmpty()) {
            navigate.putExtra("push", push)
        }
        navigate.putExtra("from", "widget")
        navigate.putExtra("type", type)
        // The clean, speed, virus and network tiles pass -1. Pay passes the 1 it put on its
        // intent. Soft sets no "index", so getIntExtra's default makes it 0.
        navigate.putExtra("index", index)

        BaseApplication.app.startActivity(navigate)
    }

    /**
     * Builds one RemoteViews and pushes that same instance to every id given. If the framework
     * hands in any null argument, the method only logs which ones were null and returns.
     */
    private fun updateRemoteViews(
        context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?
    ) {
        Log.w("WidgetProvider", "updateAllRemoteViews")
        if (context == null || appWidgetManager == null || appWidgetIds == null) {
            Log.w(
                "WidgetProvider",
                "updateAllRemoteViews return  ${context == null}  ${appWidgetManager == null}  ${appWidgetIds == null}"
            )
            return
        }

        val remoteViews = RemoteViews(context.packageName, R.layout.app_widget_layout)

        // Every tile follows this pattern: a CleanStats check chooses between an alert icon with
        // one label and a neutral icon with the other.
        if (CleanStats.needsClean()) {
            remoteViews.setImageViewResource(R.id.iv_clean, R.drawable.icon_clean_status_clean_)
            remoteViews.setTextViewText(R.id.clean_content, "大量垃圾")
        } else {
            remoteViews.setImageViewResource(R.id.iv_clean, R.drawable.icon_clean_status_clean_safe_)
            remoteViews.setTextViewText(R.id.clean_content, "垃圾清理")
        }

        // Seed a random usage percentage (50..79) the first time
        if (Constants.percent == 0) {
            Constants.percent = (50 + Math.random() * 30).toInt()
        }
        // The phone icon follows canPhoneAddSpeed, while the acceleration label further down
        // follows percent, so the two are chosen independently of each other.
        if (CleanStats.canPhoneAddSpeed()) {
            remoteViews.setImageViewResource(R.id.iv_phone, R.drawable.icon_clean_status_background)
        } else {
            remoteViews.setImageViewResource(
                R.id.iv_phone, R.drawable.icon_clean_status_background_safe
            )
        }
        // GarbageScanHelper maps the stored percent to a badge drawable. The same number is also
        // shown as text, for example "63%".
        remoteViews.setImageViewResource(
            R.id.iv_percent,
            GarbageScanHelper.getPercentBadgeIcon(Constants.percent)
        )
        // Colour and label switch at 50. For example, 49 gets the first colour and first label,
        // while 50 gets white and the second label. Any value seeded just above lies in 50..79 and
        // so takes the second branch; only a stored value below 50 reaches the first.
        remoteViews.setTextColor(
            R.id.tv_num,
            if (Constants.percent < 50) Color.parseColor("#7C5CF3") else Color.parseColor(
                "#FFFFFF"
            )
        )
        remoteViews.setTextViewText(R.id.tv_num, "${Constants.percent}%")
        remoteViews.setTextViewText(
            R.id.acceleration_content,
            if (Constants.percent < 50) "手机加速" else "内存太满"
        )

        // Either risk flag alone is enough to show the alert state.
        if (CleanStats.isVirusRiskA || CleanStats.isVirusRiskB) {
            remoteViews.setImageViewResource(R.id.iv_virus, R.drawable.icon_clean_status_virus_)
            remoteViews.setTextViewText(R.id.virus_content, "有风险")
        } else {
            remoteViews.setImageViewResource(
                R.id.iv_virus, R.drawable.icon_clean_status_virus_safe_
            )
            remoteViews.setTextViewText(R.id.virus_content, "病毒查杀")
        }

        if (CleanStats.canSpeedUp()) {
            remoteViews.setImageViewResource(R.id.iv_network, R.drawable.icon_clean_status_network_)
            remoteViews.setTextViewText(R.id.network_content, "网络太慢")
        } else {
            remoteViews.setImageViewResource(
                R.id.iv_network, R.drawable.icon_clean_status_network_safe_
            )
            remoteViews.setTextViewText(R.id.network_content, "网络加速")
        }

        if (CleanStats.hasPayRisk()) {
            remoteViews.setImageViewResource(R.id.iv_pay, R.drawable.icon_clean_status_pay_)
            remoteViews.setTextViewText(R.id.pay_content, "支付风险")
        } else {
            remoteViews.setImageViewResource(
                R.id.iv_pay, R.drawable.icon_clean_status_pay_safe_
            )
            remoteViews.setTextViewText(R.id.pay_content, "支付环境")
        }

        if (CleanStats.isSoftUninstall) {
            remoteViews.setImageViewResource(R.id.iv_soft, R.drawable.icon_clean_status_uninstall_)
            remoteViews.setTextViewText(R.id.soft_content, "软件卸载")
        } else {
            remoteViews.setImageViewResource(
                R.id.iv_soft, R.drawable.icon_clean_status_uninstall_safe_
            )
            remoteViews.setTextViewText(R.id.soft_content, "软件管理")
        }

        // Each tile's tap becomes a broadcast to this provider. All six share request code 0 but
        // remain distinct PendingIntents because their actions differ, and FLAG_UPDATE_CURRENT
        // replaces the extras of an existing one.
        val intentClick = Intent(context, WidgetProvider::class.java).apply {
            action = CLICK_ACTION
            putExtra("type", 0)
            putExtra("push", "/module_clean/phone_add_speed")
        }
        val pendingIntentClick =
            PendingIntent.getBroadcast(context, 0, intentClick, PendingIntent.FLAG_UPDATE_CURRENT)
        remoteViews.setOnClickPendingIntent(R.id.tv_clean, pendingIntentClick)

        // Type codes per tile are 0, 6, 7, 8, 26 and 5; onReceive forwards them unchanged to the
        // entry activity.
        val intentClickAcceleration = Intent(context, WidgetProvider::class.java).apply {
            action = CLICK_ACCELERATION
            putExtra("type", 6)
            putExtra("push", "/module_clean/phone_add_speed")
        }
        val pendingIntentClickAcceleration = PendingIntent.getBroadcast(
            context, 0, intentClickAcceleration, PendingIntent.FLAG_UPDATE_CURRENT
        )
        remoteViews.setOnClickPendingIntent(R.id.tv_acceleration, pendingIntentClickAcceleration)

        val intentClickVirus = Intent(context, WidgetProvider::class.java).apply {
            action = CLICK_VIRUS
            putExtra("type", 7)
            putExtra("push", "/module_clean/kill_virus")
        }
        val pendingIntentClickVirus = PendingIntent.getBroadcast(
            context, 0, intentClickVirus, PendingIntent.FLAG_UPDATE_CURRENT
        )
        remoteViews.setOnClickPendingIntent(R.id.tv_killvirus, pendingIntentClickVirus)

        val intentClickNetwork = Intent(context, WidgetProvider::class.java).apply {
            action = CLICK_NETWORK
            putExtra("type", 8)
            putExtra("push", "/module_clean/net_speed")
        }
        val pendingIntentClickNetwork = PendingIntent.getBroadcast(
            context, 0, intentClickNetwork, PendingIntent.FLAG_UPDATE_CURRENT
        )
        remoteViews.setOnClickPendingIntent(R.id.tv_network, pendingIntentClickNetwork)

        // Pay is the only tile that sets "index". Two of the six tiles share the
        // "/module_clean/phone_add_speed" route and differ only by type.
        val intentClickPay = Intent(context, WidgetProvider::class.java).apply {
            action = CLICK_PAY
            putExtra("type", 26)
            putExtra("index", 1)
            putExtra("push", "/module_security/main/account")
        }
        val pendingIntentClickPay =
            PendingIntent.getBroadcast(context, 0, intentClickPay, PendingIntent.FLAG_UPDATE_CURRENT)
        remoteViews.setOnClickPendingIntent(R.id.tv_pay, pendingIntentClickPay)

        val intentClickSoft = Intent(context, WidgetProvider::class.java).apply {
            action = CLICK_SOFT
            putExtra("type", 5)
            putExtra("push", "/module_clean/main/soft_manager")
        }
        val pendingIntentClickSoft =
            PendingIntent.getBroadcast(context, 0, intentClickSoft, PendingIntent.FLAG_UPDATE_CURRENT)
        remoteViews.setOnClickPendingIntent(R.id.tv_soft, pendingIntentClickSoft)

        // Clears any click handler on the root layout, leaving the six tiles as the only tap
        // targets.
        remoteViews.setOnClickPendingIntent(R.id.widget_layout, null)
        // The try wraps the whole loop, so an exception for one id also skips every id after it.
        try {
            for (i in appWidgetIds.indices) {
                appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Re-renders only the instance whose options changed, using the same layout and state as a
     * full update.
     */
    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        Log.w("WidgetProvider", "onAppWidgetOptionsChanged")
        updateRemoteViews(context, appWidgetManager, intArrayOf(appWidgetId))
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        Log.w("WidgetProvider", "onDeleted")
    }

    /**
     * Android calls this when the last instance is removed; apply() writes the flag
     * asynchronously.
     */
    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        Log.w("WidgetProvider", "onDisabled")
        val kueConfig = preferences(Kue.getKue())
        val edit = kueConfig.edit()
        edit.putBoolean("set_widget", false)
        edit.apply()
    }

    /**
     * Android calls this when the first instance is placed. Besides setting the flag, it records
     * the event with both analytics systems.
     */
    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        Log.w("WidgetProvider", "onEnabled")
        val kueConfig = preferences(Kue.getKue())
        val edit = kueConfig.edit()
        edit.putBoolean("set_widget", true)
        edit.apply()
        EventTracker.ActionLogSender.send(
            "user_action",
            listOf("appwidget", "ql_appwidget_show", "null", "null")
        )
        BigDataReportV2.report(BigDataReportKey.APP_WIDGET_EN.value, "ap_s")
    }

    /**
     * super.onReceive routes the standard widget broadcasts to onUpdate, onEnabled and the other
     * callbacks. Those actions match no branch below, so only tile taps reach startEnterActivity.
     * The launch uses the application context, not the context passed in here.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        if (intent == null) return
        Log.i("WidgetProvider", "    onReceive     ${intent.action}")
        val push = intent.getStringExtra("push") ?: ""
        val type = intent.getIntExtra("type", 0)
        val index = intent.getIntExtra("index", 0)
        when {
            // Each branch sends one EventTracker list event and one BigDataReportV2 code, then
            // launches. Only the pay and soft branches forward the intent's index.
            intent.action == WidgetProvider.CLICK_ACTION -> {
                EventTracker.ActionLogSender.send(
                    "user_action",
                    listOf("appwidget", "ql_appwidget_enter_app_qingli", "null", "null")
                )
                BigDataReportV2.report(BigDataReportKey.APP_WIDGET_EN.value, "ql_e")
                startEnterActivity(push, type, -1)
            }
            intent.action == WidgetProvider.CLICK_ACCELERATION -> {
                EventTracker.ActionLogSender.send(
                    "user_action",
                    listOf("appwidget", "ql_appwidget_enter_app_phonespeed", "null", "null")
                )
                BigDataReportV2.report(BigDataReportKey.APP_WIDGET_EN.value, "js_e")
                startEnterActivity(push, type, -1)
            }
            intent.action == WidgetProvider.CLICK_VIRUS -> {
                EventTracker.ActionLogSender.send(
                    "user_action",
                    listOf("appwidget", "ql_appwidget_enter_app_shadu", "null", "null")
                )
                BigDataReportV2.report(BigDataReportKey.APP_WIDGET_EN.value, "sd_e")
                startEnterActivity(push, type, -1)
            }
            intent.action == WidgetProvider.CLICK_NETWORK -> {
                EventTracker.ActionLogSender.send(
                    "user_action",
                    listOf("appwidget", "ql_appwidget_enter_app_netspeed_click", "null", "null")
                )
                BigDataReportV2.report(BigDataReportKey.APP_WIDGET_EN.value, "wl_c")
                startEnterActivity(push, type, -1)
            }
            intent.action == WidgetProvider.CLICK_PAY -> {
                EventTracker.ActionLogSender.send(
                    "user_action",
                    listOf("appwidget", "ql_appwidget_enter_app_pay_click", "null", "null")
                )
                BigDataReportV2.report(BigDataReportKey.APP_WIDGET_EN.value, "zf_c")
                startEnterActivity(push, type, index)
            }
            intent.action == WidgetProvider.CLICK_SOFT -> {
                EventTracker.ActionLogSender.send(
                    "user_action",
                    listOf("appwidget", "ql_appwidget_enter_app_soft_click", "null", "null")
                )
                BigDataReportV2.report(BigDataReportKey.APP_WIDGET_EN.value, "rj_c")
                startEnterActivity(push, type, index)
            }
        }
    }

    override fun onRestored(context: Context?, oldWidgetIds: IntArray?, newWidgetIds: IntArray?) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
        Log.w("WidgetProvider", "onRestored")
    }

    @SuppressLint("ShortAlarm")
    override fun onUpdate(
        context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?
    ) {
        // The framework calls this for new instances and periodic refreshes; every id it supplies
        // receives the same freshly built views.
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Log.w("WidgetProvider", "onUpdate")
        updateRemoteViews(context, appWidgetManager, appWidgetIds)
    }
}
