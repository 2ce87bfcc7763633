/*
 * Runs a vibration on an AsyncTask worker thread, then calls VibrateCallback.onFinished on the
 * main thread. startVibration passes one Vibrator, and doInBackground uses only params[0].
 */
package service

import android.os.AsyncTask
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

class VibrateTask(private val listener: VibrateCallback) : AsyncTask<Vibrator, Unit, Unit>() {

    interface VibrateCallback {
        fun onFinished()
    }

    /**
     * An AsyncTask instance can be executed only once, so each vibration needs a new VibrateTask.
     */
    fun startVibration(vibrator: Vibrator) {
        this.execute(vibrator)
    }

    override fun doInBackground(vararg params: Vibrator) {
        // 构造震动效果数组
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val timings = longArrayOf(0, 1000, 1000, 1000, 1000)
            // Every segment has a non-zero amplitude, so the pattern plays as one continuous 4000
            // ms vibration; the two arrays must be the same length.
            val amplitudes = intArrayOf(VibrationEffect.DEFAULT_AMPLITUDE, VibrationEffect.DEFAULT_AMPLITUDE, VibrationEffect.DEFAULT_AMPLITUDE, VibrationEffect.DEFAULT_AMPLITUDE, VibrationEffect.DEFAULT_AMPLITUDE)

// 不重复
            val repeat = -1
            val effect = VibrationEffect.createWaveform(timings, amplitudes, repeat)
            params[0].vibrate(effect)
            val effect1 = VibrationEffect.createOneShot(15000, VibrationEffect.DEFAULT_AMPLITUDE)
        } else {
            params[0].vibrate(500)
        }
    }

    override fun onPostExecute(result: Unit?) {
        listener.onFinished()
    }
}
