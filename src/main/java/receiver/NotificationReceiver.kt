/*
 * Handles taps on notification actions. Each of the four known actions logs a user_action event,
 * reports a code under RED_PACKAGE_EN, opens OutEnterActivity with a type and a push route, and
 * collapses the status bar. Any other action opens the same screen with type 0 and the
 * phone_add_speed route, but sends no event or report. AccelerateManager.accelerate runs first for
 * every non-null intent. collapseStatusBar reaches the status bar service through reflection.
 */
package receiver

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseApplication
import reporting.EventTracker
import utils.AccelerateManager
import java.lang.reflect.Method

class NotificationReceiver : BroadcastReceiver() {
    /**
     * onReceive matches these action strings exactly; any other action goes to the default branch.
     */
    companion object {
        const val ACTION_CLICK = "notification_click"
        const val ACTION_CLICK1 = "notification_click1"
        const val ACTION_CLICK2 = "notification_click2"
        const val ACTION_CLICK3 = "notification_click3"
    }

    /**
     * 收起状态栏
     */
    @SuppressLint("WrongConstant")
    fun collapseStatusBar(context: Context) {
        // Any failure, such as a null service or a missing method, is caught and only printed, so
        // the caller carries on.
        try {
            // The service is looked up by its string name, and the result is used only through
            // reflection.
            val statusBarService = context.getSystemService("statusbar")
            var collapse: Method? = null
            //API 16 及以下方法为collapse，之后为collapsePanels
            if (Build.VERSION.SDK_INT <= 16) {
                //16 JELLY_BEAN
                collapse = statusBarService.javaClass.getMethod("collapse")
            } else {
                // Both branches assign collapse, so the !! below cannot throw; a missing method
                // throws NoSuchMethodException here instead.
                collapse = statusBarService.javaClass.getMethod("collapsePanels")
            }
            collapse!!.invoke(statusBarService)
        } catch (localException: Exception) {
            localException.printStackTrace()
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent does nothing. A null context only skips collapsing the status bar, because
        // the activity is started from BaseApplication.app.
        intent?.let {
            // This runs before the action is examined, so it happens for every non-null intent,
            // unknown actions included.
            AccelerateManager.getInstance().accelerate()
            when (it.action) {
                // Sends type 0 with the phone_add_speed route, the same extras as the default
                // branch, plus the event and the ql_c report.
                ACTION_CLICK -> {
                    EventTracker.ActionLogSender.send("user_action", listOf("redbag_msg", "ql_redbag_notice_click_qingli", "null", "null"))
                    BigDataReportV2.report(BigDataReportKey.RED_PACKAGE_EN.value, "ql_c")
                    BaseApplication.app.startActivity(Intent().apply {
                        component =
                            ComponentName(BaseApplication.app.packageName, "com.zm.clean.OutEnterActivity")
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // the application context rather than from an Activity.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        putExtra("from", "notify")
                        putExtra("type", 0)
                        putExtra(
                            "push",
                            "/module_clean/phone_add_speed"
                        )
                    })
                    context?.run {
                        collapseStatusBar(this)
                    }
                    return
                }
                // Same phone_add_speed route as ACTION_CLICK, but with type 6 and report code
                // js_c.
                ACTION_CLICK1 -> {
                    EventTracker.ActionLogSender.send("user_action", listOf("redbag_msg", "ql_redbag_notice_click_jiasu", "null", "null"))
                    BigDataReportV2.report(BigDataReportKey.RED_PACKAGE_EN.value, "js_c")
                    BaseApplication.app.startActivity(Intent().apply {
                        component =
                            ComponentName(BaseApplication.app.packageName, "com.zm.clean.OutEnterActivity")
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        putExtra("from", "notify")
                        putExtra("type", 6)
                        putExtra(
                            "push",
                            "/module_clean/phone_add_speed"
                        )

                    })
                    context?.run {
                        collapseStatusBar(this)
                    }
                    return
                }
                // Type 7 with the kill_virus route and report code sd_c.
                ACTION_CLICK2 -> {
                    EventTracker.ActionLogSender.send("user_action", listOf("redbag_msg", "ql_redbag_notice_click_shadu", "null", "null"))
                    BigDataReportV2.report(BigDataReportKey.RED_PACKAGE_EN.value, "sd_c")
                    BaseApplication.app.startActivity(Intent().apply {
                        component =
                            ComponentName(BaseApplication.app.packageName, "com.zm.clean.OutEnterActivity")
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        putExtra("from", "notify")
                        putExtra("type", 7)
                        putExtra(
                            "push",
                            "/module_clean/kill_virus"
                        )
                    })
                    context?.run {
                        collapseStatusBar(this)
                    }
                    return
                }
                // Type 8 with the net_speed route and report code wl_c.
                ACTION_CLICK3 -> {
                    EventTracker.ActionLogSender.send("user_action", listOf("redbag_msg", "ql_redbag_notice_click_netspeed_click", "null", "null"))
                    BigDataReportV2.report(BigDataReportKey.RED_PACKAGE_EN.value, "wl_c")
                    BaseApplication.app.startActivity(Intent().apply {
                        component =
                            ComponentName(BaseApplication.app.packageName, "com.zm.clean.OutEnterActivity")
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        putExtra("from", "notify")
                        putExtra("type", 8)
                        putExtra(
                            "push",
                            "/module_clean/net_speed"
                        )

                    })
                    context?.run {
                        collapseStatusBar(this)
                    }
                    return
                }
                else -> {
                    // Unknown or null actions still open OutEnterActivity with the ACTION_CLICK
                    // extras, but send no action event or report.
                    BaseApplication.app.startActivity(Intent().apply {
                        component =
                            ComponentName(BaseApplication.app.packageName, "com.zm.clean.OutEnterActivity")
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        putExtra("from", "notify")
                        putExtra("type", 0)
                        putExtra(
                            "push",
                            "/module_clean/phone_add_speed"
                        )
                    })
                    context?.run {
                        collapseStatusBar(this)
                    }

                }
            }


        }
    }

}
