package component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.sin

/**
 * The floating ball: a circle filled by a wave up to [progress] percent, with the percent written in its
 * middle (green below 50, red from 50, as the notification shows it).
 */
class WaveProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var progress = 0
        set(value) {
            field = value.coerceIn(0, 100)
            contentDescription = "$field%"
            invalidate()
        }

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#E8F1FD") }
    private val wavePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#333333")
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
    }
    private val wavePath = Path()
    private val clipPath = Path()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = min(width, height) / 2f
        if (radius <= 0f) return
        val cx = width / 2f
        val cy = height / 2f
        canvas.drawCircle(cx, cy, radius, circlePaint)

        // The wave's level rises from the bottom of the circle to its top as progress goes from 0 to 100.
        val level = cy + radius - 2 * radius * progress / 100f
        val amplitude = radius / 10
        wavePath.reset()
        wavePath.moveTo(cx - radius, level)
        var x = 0f
        while (x <= 2 * radius) {
            wavePath.lineTo(cx - radius + x, level + amplitude * sin(2 * PI * x / (2 * radius)).toFloat())
            x += 2f
        }
        wavePath.lineTo(cx + radius, cy + radius)
        wavePath.lineTo(cx - radius, cy + radius)
        wavePath.close()
        wavePaint.color = if (progress < 50) Color.parseColor("#36CD0E") else Color.parseColor("#E73B4D")
        clipPath.reset()
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clipPath)
        canvas.drawPath(wavePath, wavePaint)
        canvas.restore()

        textPaint.textSize = radius * 0.6f
        canvas.drawText("$progress%", cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
    }
}
