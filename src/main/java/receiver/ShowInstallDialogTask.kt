/*
 * A Runnable that logs under UninstallReceiver's tag and then shows the DialogViewManager dialog
 * for its context.
 */
package receiver

import android.content.Context
import com.zm.common.util.LogUtils2
import app.overlay.DialogViewManager

class ShowInstallDialogTask(private val context: Context): Runnable {

    override fun run() {
        LogUtils2.tag(UninstallReceiver.TAG).log("去展示安装包弹框")
        DialogViewManager.getInstance(context).show()
    }
}
