/*
 * Turns package added and removed broadcasts into a delayed dialog. The package name from the
 * intent data is stored in DialogViewManager, and ShowInstallDialogTask shows the dialog 3000 ms
 * later. Removals also post the name on the uninstall_package_name bus channel.
 */
package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import app.MyApplication
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.common.util.LogUtils2
import app.overlay.DialogViewManager

class UninstallReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "DialogViewManager"
    }

    override fun onReceive(context: Context?, intent: Intent?) {

        // 移除广播
        if (Intent.ACTION_PACKAGE_REMOVED == intent?.action) {
            LogUtils2.tag(TAG).log("检测到卸载app...")
            context?.run {
                // A missing data URI becomes an empty string, which handlePackageEvent then
                // ignores.
                handlePackageEvent(this, 1, intent?.data?.toString() ?: "")
            }
        } else if (Intent.ACTION_PACKAGE_ADDED == intent?.action) {// 添加广播
            LogUtils2.tag(TAG).log("检测到安装app...")
            context?.run {
                handlePackageEvent(this, 0, intent?.data?.toString() ?: "")
            }
        }
    }

    /**
     * type is 1 for removed and 0 for added. Everything up to the first "package:" is stripped, so
     * "package:com.a.b" gives "com.a.b". The whole step is skipped when shouldSkipPackageDialog is
     * true or the name is empty.
     */
    private fun handlePackageEvent(context: Context, type: Int, pkgStr:String) {
        if (MyApplication.shouldSkipPackageDialog()) return
        var pkg = pkgStr
        if (pkg.contains("package:")) {
            val len = "package:".length
            val startIndex = pkg.indexOf("package:") + len
            pkg = pkg.substring(startIndex)
        }
        LogUtils2.tag(TAG).log("检测到的app包名为：$pkg")
        if (pkg.isNotEmpty()) {
            // 先设置弹框信息，延时一段时间再展示弹框
            DialogViewManager.getInstance(context).setPackageInfo(
                type,
                pkg,
                "0",
                "MB"
            )
            val showInstallTask = ShowInstallDialogTask(context)
            // Handler() uses the Looper of the thread calling onReceive, so the task runs on that
            // thread after the delay.
            Handler().postDelayed(showInstallTask, 3000)
            if(1 == type) {
                LiveEventBus.get("uninstall_package_name", String::class.java).post(pkg)
            }
        }
    }
}
