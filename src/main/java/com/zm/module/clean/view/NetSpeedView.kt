package com.zm.module.clean.view

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.zm.module.clean.speed.NetSpeedProbe
import com.zm.module.clean.speed.NetSpeedTimer

/**
 * The network speed-up dial: a [SpeedProgressView] with the download speed in its middle. A run
 * first measures the speed (NetSpeedTimer and NetSpeedProbe) while the pointer sweeps, then speeds
 * it up: the shown speed rises by the run's scale while the pointer sweeps again.
 */
class NetSpeedView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val dial = SpeedProgressView(context)
    private val speedText = TextView(context)
    private var measuredSpeed = 0
    private var timer: NetSpeedTimer? = null
    private var released = false

    private val speedHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == NetSpeedTimer.MSG_NET_SPEED) {
                measuredSpeed = (msg.obj as String).toIntOrNull() ?: 0
                showSpeed(measuredSpeed)
            }
        }
    }

    init {
        addView(dial, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        val unit = TextView(context).apply {
            text = "KB/s"
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
        speedText.setTextColor(Color.WHITE)
        speedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36f)
        val texts = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(speedText)
            addView(unit)
        }
        addView(texts, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        showSpeed(0)
    }

    private fun showSpeed(speed: Int) {
        speedText.text = speed.toString()
    }

    /**
     * Measures for [measureMs] (then [onStageEnd]), then speeds up for [speedUpMs]: the pointer sweeps
     * to [step] (SpeedProgressView.animateDegree) in each stage and the speed shown ends at the
     * measured one times [scale]. [onFinish] gets the result text.
     */
    fun startAnimation(
        scale: Float,
        step: Float,
        measureMs: Int = 1000,
        speedUpMs: Int = 2500,
        onStageEnd: () -> Unit,
        onFinish: (String) -> Unit
    ) {
        timer?.stop()
        released = false
        timer = NetSpeedTimer(context, NetSpeedProbe(), speedHandler).setInitialDelay(measureMs / 2L)
            .setInterval(measureMs / 2L).also { it.start() }
        dial.animateDegree(step, measureMs.toLong(), finishAnim = {
            timer?.stop()
            // The next stage starts after this animator has ended.
            post {
                if (released) return@post
                onStageEnd()
                val measured = measuredSpeed
                dial.animateDegree(step, speedUpMs.toLong(), doInAnim = { progress ->
                    showSpeed((measured * (1 + (scale - 1) * progress / step)).toInt())
                }, finishAnim = {
                    showSpeed((measured * scale).toInt())
                    onFinish("网速提升${((scale - 1) * 100).toInt()}%")
                })
            }
        })
    }

    fun release() {
        released = true
        timer?.stop()
        speedHandler.removeCallbacksAndMessages(null)
        dial.stopAnimation()
    }
}
