/*
 * Holds at most one loading dialog in a shared field; show and dismiss both post their work to the
 * main thread, so they take effect there in call order.
 */
package utils

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar

/**
 * A modal loading indicator over the current page, shown while a list loads. dismiss() may be
 * called from any thread.
 */
object LoadingHelper {
    private val main = Handler(Looper.getMainLooper())
    private var dialog: Dialog? = null

    @JvmStatic
    fun show(activity: Activity) {
        main.post {
            dialog?.dismiss()
            // The old dialog is already closed, so a finishing page just ends with none shown.
            if (activity.isFinishing) return@post
            dialog = Dialog(activity).apply {
                setContentView(ProgressBar(activity))
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setCancelable(false)
                show()
            }
        }
    }

    @JvmStatic
    fun dismiss() {
        main.post {
            try {
                dialog?.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Cleared even when dismiss threw, so the next show starts from no dialog.
            dialog = null
        }
    }
}
