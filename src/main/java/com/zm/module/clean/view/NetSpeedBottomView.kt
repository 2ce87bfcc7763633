/*
 * Draws six vertical bars standing on the bottom edge, three left of the centre and three right,
 * and animates their heights as a wave. onSizeChanged sets each bar's x position and a vertical
 * gradient shader from the view size. startWaveAnimation runs an endless reversing animator whose
 * value sets each bar's height fraction and then redraws. onDraw turns those fractions into
 * rectangles.
 */
package com.zm.module.clean.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import kotlin.math.abs

class NetSpeedBottomView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var width:Float = 0f
    private var height:Float = 0f
    private var bottomY:Float = 0f
    private val barWidth:Float = dpToPx(context, 6f)
    /**
     * Height of each bar as a fraction of the view height. These start values show until the first
     * animation frame.
     */
    private var bar1Scale:Float = 1F
    private var bar2Scale:Float = 0.3f
    private var bar3Scale:Float = 1F
    private var bar4Scale:Float = 0.3f
    private var bar5Scale:Float = 0.5f
    private var bar6Scale:Float = 0.7f
    private val barSpacing = dpToPx(context,20f)
    /**
     * Computed only in onSizeChanged, so they stay 0 until the first layout.
     */
    private var bar2Left:Float = 0f
    private var bar3Left:Float = 0f
    private var bar4Left:Float = 0f
    private var bar1Left:Float = 0f
    private var bar5Left:Float = 0f
    private var bar6Left:Float = 0f
    private var animator: ValueAnimator? = null
    private val gradientColors = intArrayOf(
        Color.parseColor("#1AFFFFFF"),
        Color.parseColor("#FFFFFFFF")
    )

    private val bar1Rect = RectF()
    private val bar2Rect = RectF()
    private val bar3Rect = RectF()
    private val bar4Rect = RectF()
    private val bar5Rect = RectF()
    private val bar6Rect = RectF()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL_AND_STROKE
        strokeWidth = dpToPx(context,0.5f)
        color = Color.WHITE
    }

    /**
     * Listeners are removed before cancel so no late update calls invalidate. Clearing the field
     * makes a second call a no-op.
     */
    fun cancelAnimator() {
        animator?.let {
            it.removeAllUpdateListeners()
            it.removeAllListeners()
            it.cancel()
            animator = null
        }
    }

    companion object {
        fun dpToPx(context: Context, dpValue: Float): Float {
            val scale = context.resources.displayMetrics.density
            // The 0.5 is added although the result stays a Float. For example, density 3 and 6dp
            // give 18.5px.
            return dpValue * scale + 0.5f
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 更新矩形高度
        bar1Rect.apply {
            left = bar1Left
            // top = height × (1 − scale). With height 100 and scale 0.3, top is 70 and the bar is
            // 30 tall. Scale 0 gives zero height.
            top = bottomY - bar1Scale * bottomY
            right = bar1Left + barWidth
            bottom = bottomY
        }

        bar2Rect.apply {
            left = bar2Left
            top = bottomY - bar2Scale * bottomY
            right = bar2Left + barWidth
            bottom = bottomY
        }

        bar3Rect.apply {
            left = bar3Left
            top = bottomY - bar3Scale * bottomY
            right = bar3Left + barWidth
            bottom = bottomY
        }

        bar4Rect.apply {
            left = bar4Left
            top = bottomY - bar4Scale * bottomY
            right = bar4Left + barWidth
            bottom = bottomY
        }
        bar5Rect.apply {
            left = bar5Left
            top = bottomY - bar5Scale * bottomY
            right = bar5Left + barWidth
            bottom = bottomY
        }
        bar6Rect.apply {
            left = bar6Left
            top = bottomY - bar6Scale * bottomY
            right = bar6Left + barWidth
            bottom = bottomY
        }

        canvas.apply {
            drawRect(bar1Rect, paint)
            drawRect(bar2Rect, paint)
            drawRect(bar3Rect, paint)
            drawRect(bar4Rect, paint)
            drawRect(bar5Rect, paint)
            drawRect(bar6Rect, paint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        width = w.toFloat()
        height = h.toFloat()
        bottomY = height
        // The gradient spans the whole view height, from the first colour at the bottom to the
        // second at the top. A short bar therefore shows only the bottom part of it.
        paint.shader = LinearGradient(
            0f, height, 0f, 0f,
            gradientColors, null, Shader.TileMode.CLAMP
        )
        // Bar 3's right edge sits barSpacing left of centre, and bar 4 starts barSpacing right of
        // it. Each gap between neighbours equals the added dp value. At width 1080 and density 3,
        // bar3Left = 540 − 60.5 − 18.5 = 461, and bar2Left = 461 − 18.5 − 159.5 = 283.
        bar3Left = width / 2F - barSpacing - barWidth
        bar2Left = bar3Left - barWidth - dpToPx(context,53f)
        bar1Left = bar2Left - barWidth - dpToPx(context,28f)

        bar4Left = width / 2F + barSpacing
        bar5Left = bar4Left + barWidth + dpToPx(context,40f)
        bar6Left = bar5Left + barWidth + dpToPx(context,40f)
    }

    /**
     * duration covers one pass from 1 to 0, so a full down-and-back cycle takes twice as long.
     */
    fun startWaveAnimation(duration:Long = 1200) {
        cancelAnimator()
        animator = ValueAnimator.ofFloat(1F, 0f)
        animator?.apply {
            addUpdateListener {
                bar1Scale = it.animatedValue as Float
                // Offsetting by 0.7, 0.5 and 0.3 puts the bars out of phase. At value 1, bar 2 is
                // 0.3, bar 5 is 0.5 and bar 6 is 0.7. At value 0.7, bar 2 reaches 0. Bars 1 and 3
                // move together, and so do bars 2 and 4.
                bar2Scale = abs(bar1Scale - 0.7F)
                bar3Scale = bar1Scale
                bar4Scale = abs(bar1Scale - 0.7F)
                bar5Scale = abs(bar1Scale - 0.5F)
                bar6Scale = abs(bar1Scale - 0.3F)
                invalidate()
            }
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            this.duration = duration
            start()
        }

    }
}
