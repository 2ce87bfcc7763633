package com.zm.module.clean.yunkongdialog

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.zm.common.Kue
import com.zm.common.router.Router
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolManager
import component.TextTipsDialog
import configs.http
import configs.responseCode
import org.json.JSONObject

/**
 * The dialog the server sets up for the clean tab (云控弹窗): /yunkong/dialog answers its title, its
 * text and the route its button opens, or no title when there is none. It is asked for once per run;
 * a dialog with a title is queued in the main dialog pool.
 */
class YunKongDialogManager private constructor() {
    @Volatile
    private var asked = false

    fun showDialog(fragment: Fragment) {
        if (asked) return
        asked = true
        Kue.kue.http.request {
            url = "/yunkong/dialog"
            onSuccess { response ->
                val config = try {
                    if (responseCode(response) == 0) JSONObject(response.body() ?: "").optJSONObject("data") else null
                } catch (e: Exception) {
                    null
                }
                if (config != null && config.optString("title").isNotEmpty()) {
                    Handler(Looper.getMainLooper()).post { show(fragment, config) }
                }
            }
        }
    }

    private fun show(fragment: Fragment, config: JSONObject) {
        val fragmentManager = if (fragment.isAdded) fragment.fragmentManager else null
        fragmentManager ?: return
        val dialog = TextTipsDialog.newInstance()
        dialog.title = config.optString("title")
        dialog.content = config.optString("content")
        dialog.clickCallback = {
            dialog.dismissAllowingStateLoss()
            val route = config.optString("route")
            if (route.isNotEmpty()) Router.navigate(route)
        }
        DialogPoolManager.getPool("main").show(DialogPool.DialogRequest(dialog, "yunkong", fragmentManager, 0))
    }

    companion object {
        private val instance = YunKongDialogManager()

        @JvmStatic
        fun getInstance(): YunKongDialogManager = instance
    }
}
