/*
 * Draws a fixed-size speed gauge: a round-capped stroked arc sweeping 270 degrees from -225 to 45,
 * tick lines every 5 degrees just inside it, and a pointer bitmap rotated by the current degree.
 * onDraw paints the arc, then the ticks, then the pointer, and the order matters because drawTicks
 * reads arcRect, which drawArc fills in. degree is set directly by showDegree or driven by
 * animateDegree's ValueAnimator, whose callbacks also show the pointer when the animation starts
 * and hide it when it ends. Only one animator is held at a time, and cancelAnimator drops it
 * before a new one starts or when stopAnimation is called.
 */
package com.zm.module.clean.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DrawFilter
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.annotation.ColorInt
import com.zm.module.clean.R
import kotlin.math.abs

/**
 * 带刻度与指针的测速弧形进度视图
 */
class SpeedProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * 当前进度
     */
    private var degree: Float = 0f

    /**
     * VIEW的宽
     */
    private val viewWidth: Float = dpToPx(context, 210f)

    /**
     * VIEW的高
     */
    private val viewHeight: Float = dpToPx(context, 185f)

    /**
     * 弧形半径
     */
    private val radius = (viewWidth / 2)

    /**
     * 弧的起始角度
     */
    private val startAngle: Float = -225f

    /**
     * 弧的结束角度
     */
    private val endAngle: Float = 45f

    /**
     * 指针旋转角度的偏移
     */
    private val pointerOffset = -26f

    /**
     * 水平偏移距离
     */
    private val pointerHorizontalOffset = dpToPx(context, 5f)

    /**
     * 竖直偏移距离
     */
    private val pointerVerticalOffset = dpToPx(context, 6f)

    /**
     * 指针是否可见
     */
    private var pointerVisible: Boolean = true

    /**
     * 弧形颜色
     */
    @ColorInt
    private var arcColor: Int = Color.WHITE

    /**
     * 刻度间隔角度
     */
    private val tickStepAngle = 5f

    /**
     * 扫过角度
     */
    private val sweepAngle = abs(endAngle - startAngle)

    /**
     * 刻度线起点偏移距离
     */
    private val tickOffset = dpToPx(context, 2f)

    /**
     * 刻度线长度
     */
    private val tickLength = dpToPx(context, 7f)

    /**
     * The running animation, or null when none is active; animateDegree sets it and cancelAnimator
     * clears it.
     */
    private var animator: ValueAnimator? = null

    /**
     * 加减速插值器
     */
    private val interpolator: AccelerateDecelerateInterpolator =
        AccelerateDecelerateInterpolator()


    /**
     * 弧的宽度
     */
    private var strokeWidth: Float

    /**
     * 刻度线颜色
     */
    @ColorInt
    private var tickColor: Int

    /**
     * 刻度线宽度
     */
    private var tickStrokeWidth: Float

    /**
     * Clears no paint flags and adds anti-aliasing and bitmap filtering to everything drawn on the
     * canvas it is set on.
     */
    private val drawFilter: DrawFilter
    private val pointerBitmap: Bitmap
    private val arcPaint: Paint
    private val arcRect: RectF
    private val tickPaint: Paint

    /**
     * 取消动画
     */
    private fun cancelAnimator() {
        // Listeners are removed before cancel() so that cancelling does not run finishAnim or hide
        // the pointer through the cancel and end callbacks.
        animator?.let {
            it.removeAllUpdateListeners()
            it.removeAllListeners()
            it.cancel()
            animator = null
        }
    }

    /**
     * 画圆弧
     */
    private fun drawArc(canvas: Canvas) {
        // Insets by half the stroke so the whole stroke stays inside a square of side 2 * radius,
        // which is the view width.
        arcRect.left = strokeWidth / 2
        arcRect.top = strokeWidth / 2
        arcRect.right = radius * 2f - strokeWidth / 2
        arcRect.bottom = radius * 2f - strokeWidth / 2
        canvas.drawArc(arcRect, startAngle, endAngle - startAngle, false, arcPaint)
    }

    /**
     * 画刻度
     */
    private fun drawTicks(canvas: Canvas) {
        val startX = radius
        // arcRect.top is strokeWidth / 2, so ticks begin strokeWidth / 2 + tickOffset below the
        // stroke's inner edge.
        val startY = arcRect.top + strokeWidth + tickOffset
        val stopY = startY + tickLength
        // The line is drawn straight up from the centre, which is -90 degrees on the canvas;
        // rotating by startAngle + 90 = -135 moves it onto the arc's start at -225.
        val rotateAngle = startAngle + 90
        canvas.save()
        canvas.rotate(rotateAngle, radius, radius)

        var i = 0
        // Rotations add up, so tick i sits at i * 5 degrees past the start; with a 270-degree
        // sweep, i runs from 0 to 54, giving 55 ticks that include both ends.
        while (i * tickStepAngle <= sweepAngle) {
            if (i > 0) {
                canvas.rotate(tickStepAngle, radius, radius)
            }
            canvas.drawLine(startX, startY, startX, stopY, tickPaint)
            i++
        }
        canvas.restore()
    }

    /**
     * draw指针
     */
    private fun drawPointer(canvas: Canvas) {
        if (!pointerVisible) {
            return
        }

        // Clamps to the arc's sweep, so a degree of 300 draws at 270 and -10 draws at 0.
        var drawDegree = when {
            degree < 0 -> {
                0f
            }
            degree > sweepAngle -> {
                sweepAngle
            }
            else -> {
                degree
            }
        }

        canvas.save()
        // The bitmap's right edge sits pointerHorizontalOffset right of the centre and its top
        // sits pointerVerticalOffset above it, so rotating about the centre swings the bitmap
        // around that pivot by pointerOffset plus the clamped degree.
        canvas.rotate(pointerOffset + drawDegree, radius, radius)
        canvas.drawBitmap(
            pointerBitmap,
            radius - pointerBitmap.width + pointerHorizontalOffset,
            radius - pointerVerticalOffset,
            tickPaint
        )
        canvas.restore()
    }

    fun stopAnimation() {
        cancelAnimator()
    }


    /**
     * 更新 Degree
     */
    fun showDegree(degree: Float, show: Boolean) {
        // No clamping happens here; out-of-range values are clamped only when the pointer is
        // drawn.
        this.degree = degree
        pointerVisible = show
        invalidate()
    }

    /**
     * 显示 指针
     */
    fun setPointerVisible(show: Boolean, needInvalidate: Boolean = true) {
        // The animator callbacks pass false and leave the redraw to a later invalidate.
        pointerVisible = show
        if (needInvalidate) {
            invalidate()
        }
    }


    /**
     * 更新 Degree 动画
     */
    fun animateDegree(
        addedPercent: Float = 0.096f, duration: Long = 2500,
        startAnim: () -> Unit = {},
        doInAnim: (progress: Float) -> Unit = {},
        finishAnim: () -> Unit = {}
    ) {

        cancelAnimator()

        // Animates from 0 to addedPercent; each frame maps progress to degree as progress * 1000 *
        // 1.75, so the default 0.096 ends at 96 * 1.75 = 168 degrees.
        animator = ValueAnimator.ofFloat(0f, addedPercent)
        animator?.interpolator = interpolator

        animator?.addUpdateListener {
            val progress = it.animatedValue as Float
            degree = (progress * 1000) * 1.75f
            invalidate()
            doInAnim(progress)
        }

        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
                setPointerVisible(true, false)
                startAnim()
            }

            override fun onAnimationEnd(animation: Animator?) {
                setPointerVisible(false, false)
                finishAnim()
            }

            override fun onAnimationCancel(animation: Animator?) {
                setPointerVisible(false, false)
                finishAnim()
            }

            override fun onAnimationStart(animation: Animator?) {
                setPointerVisible(true, false)
                startAnim()
            }
        })
        animator?.duration = duration
        animator?.start()
    }

    init {
        arcColor = Color.WHITE
        strokeWidth = dpToPx(context, 8f)
        tickColor = Color.parseColor("#80D6FE")
        tickStrokeWidth = dpToPx(context, 0.5f)
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        // Decoded once at construction and reused on every draw.
        pointerBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_pointer_netspeed)

        arcPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        arcPaint.style = Paint.Style.STROKE
        arcPaint.strokeCap = Paint.Cap.ROUND
        arcPaint.strokeWidth = strokeWidth
        arcPaint.color = arcColor


        arcRect = RectF()
        // Also used as the paint for the pointer bitmap.
        tickPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        tickPaint.style = Paint.Style.STROKE
        tickPaint.strokeWidth = tickStrokeWidth
        tickPaint.color = tickColor

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawFilter = drawFilter
        drawArc(canvas)
        drawTicks(canvas)
        drawPointer(canvas)
    }


    /**
     * Ignores the parent's measure specs and always reports 210 by 185 dp in pixels; for example,
     * a density of 3 gives 630.5, which toInt truncates to 630.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            viewWidth.toInt(),
            viewHeight.toInt()
        )
    }

    companion object {
        fun dpToPx(context: Context, dpValue: Float): Float {
            val scale: Float = context.resources.displayMetrics.density
            // The added 0.5 makes a later toInt round to the nearest pixel, but Float fields keep
            // the half; for example, 8 dp at density 2 gives a 16.5 px stroke.
            return dpValue * scale + 0.5f
        }
    }

}
