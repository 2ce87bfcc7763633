/*
 * Polls /get_ad_delivery on a main-looper Handler and decides whether to signal an ad dialog.
 * fetchGdtInstallConfig clears queued messages and parses the reply into gdtInstallEntity. If
 * interface_status is non-zero, it queues MSG_CHECK_DIALOG after 2 s. It always queues MSG_REFRESH
 * after request_interval seconds, and that message calls fetchGdtInstallConfig again.
 * checkDialogStatus tracks a start day and a shown count in preferences, and posts dialog_style on
 * update_gdtinstall while the count is below dialog_uv_number.
 */
package utils

import android.os.Handler
import android.os.Looper
import androidx.core.content.edit
import app.MyApplication
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.common.Kue
import com.zm.common.util.LogUtils2
import configs.http
import configs.toEntity
import configs.preferences
import configs.responseCode
import data.GdtInstallEntity
import java.util.Calendar

object GdtInstallUtil {
    /**
     * Assigned only from a parsed reply, and reading it earlier throws. MSG_CHECK_DIALOG is queued
     * only after this assignment, which keeps checkDialogStatus from reading it first.
     */
    lateinit var gdtInstallEntity: GdtInstallEntity
    private var retryCount = 0

    // 消息类型
    private const val MSG_REFRESH = 0
    private const val MSG_CHECK_DIALOG = 1
    private const val MSG_NOOP = 2

    // 请求间隔 ms
    var requestIntervalMillis = 2 * 60 * 60 * 1000L  // 2小时

    // sdk调用间隔 ms
    var adSdkIntervalMillis = 30 * 60 * 1000L       // 30分钟

    // 默认请求间隔 ms
    var defaultIntervalMillis = 60 * 1000L             // 1分钟

    private fun checkDialogStatus() {
        // For example, in UTC+8 the 28,800,000 ms offset is added before dividing by 86,400,000,
        // so 00:30 local time already counts as the new day.
        val calendar = Calendar.getInstance()
        // Days since 1970 in local time, so a window that runs into the next year still ends.
        val today = ((calendar.timeInMillis + calendar.timeZone.getOffset(calendar.timeInMillis)) / 86_400_000L).toInt()

        // 检查是否需要重置记录
        if (preferences(Kue.kue).getInt("gdksdkdialog_uv_day", 0) == 0 ||
            preferences(Kue.kue).getInt("gdksdkdialog_uv_day", 0) + gdtInstallEntity.dialog_uv_day <= today
        ) {
            // Reached when no day is stored or dialog_uv_day days have passed. For example, stored
            // day 19000 with dialog_uv_day 3 resets at today 19003. Removing the shown count
            // restarts the quota.
            LogUtils2.tag("GdtInstallTag")
                .log("保存天数" + preferences(Kue.kue).getInt("gdksdkdialog_uv_day", 0) + "过期了，新保存的天数为" + today)
            preferences(Kue.kue).edit {
                putInt("gdksdkdialog_uv_day", today)
                remove("gdksdkdialog_uv_time")
            }
        } else {
            LogUtils2.tag("GdtInstallTag")
                .log("保存天数" + preferences(Kue.kue).getInt("gdksdkdialog_uv_day", 0) + "未过期")
        }

        // 展示频率检查
        if (gdtInstallEntity.dialog_uv_number > 0 &&
            (preferences(Kue.kue).getInt("gdksdkdialog_uv_time", 0) == 0 ||
                    preferences(Kue.kue).getInt("gdksdkdialog_uv_time", 0) < gdtInstallEntity.dialog_uv_number)
        ) {
            // Only the main process posts, so other processes never raise the dialog. For example,
            // with dialog_uv_number 3, a shown count of 2 posts and a count of 3 does not.
            if (MyApplication.isMainProcess()) {
                LogUtils2.tag("GdtInstallTag")
                    .log("展示了" + preferences(Kue.kue).getInt("gdksdkdialog_uv_time",0) + "次，需要展示" + gdtInstallEntity.dialog_uv_number+"次，需要去调用广告sdk")
                LiveEventBus.get("update_gdtinstall", Int::class.java)
                    .post(gdtInstallEntity.dialog_style)
            } else {
                LogUtils2.tag("GdtInstallTag").log("应用内不弹窗")
            }
        } else {
            LogUtils2.tag("GdtInstallTag")
                .log("展示了" + preferences(Kue.kue).getInt("gdksdkdialog_uv_time",0) + "次，需要展示" + gdtInstallEntity.dialog_uv_number+"次，不需要调用广告sdk")
        }
    }

    fun fetchGdtInstallConfig() {
        // 清空之前所有消息
        handler.removeCallbacksAndMessages(null)
        // 发起请求
        Kue.kue.http.send {
            url = "/get_ad_delivery"
            // Only a zero response code queues anything further from this call.
            onSuccess {
                if (responseCode(it) == 0) {
                    try {
                        // If parsing or a later step throws, the catch still queues MSG_REFRESH
                        // with whatever requestIntervalMillis holds at that point.
                        gdtInstallEntity = it.toEntity(GdtInstallEntity::class.java)
                        requestIntervalMillis = gdtInstallEntity.request_interval * 1000L
                        adSdkIntervalMillis = gdtInstallEntity.ad_sdk_interval * 1000L

                        // 启动弹窗逻辑
                        if (gdtInstallEntity.interface_status != 0) {
                            handler.sendEmptyMessageDelayed(MSG_CHECK_DIALOG, 2000)
                        }

                        LogUtils2.tag("GdtInstallTag")
                            .log("刷新一次接口 返回数据=${it},request_interval=${requestIntervalMillis}")

                        // 启动下次循环
                        handler.sendEmptyMessageDelayed(MSG_REFRESH, requestIntervalMillis)

                    } catch (e: Exception) {
                        // 重试机制
                        handler.sendEmptyMessageDelayed(MSG_REFRESH, requestIntervalMillis)
                    }
                }
            }
        }
    }

    private fun doNothing() {
        // 空操作
    }

    // 消息处理器
    private val handler = Handler(Looper.getMainLooper()) {
        // This runs on the main thread. Returning false also lets Handler.handleMessage run, which
        // a plain Handler leaves empty.
        when (it.what) {
            MSG_REFRESH -> fetchGdtInstallConfig()
            MSG_CHECK_DIALOG -> checkDialogStatus()
            MSG_NOOP -> doNothing()
        }
        false
    }

}
