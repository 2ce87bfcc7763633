/*
 * Looks up the system vibrator on each use and vibrates once for the given milliseconds.
 */
package utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.zm.common.BaseApplication

/** Vibrates the phone. */
object VibrationController {
    private val vibrator get() = BaseApplication.app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    @Suppress("DEPRECATION")
    fun vibrate(ms: Long) {
        // API 26 and later take a one-shot effect at default amplitude; older versions use the
        // deprecated duration call.
        if (Build.VERSION.SDK_INT >= 26) vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE))
        else vibrator.vibrate(ms)
    }

    fun cancel() = vibrator.cancel()
}
