/*
 * Draws a bar in the primary colour that fills from the left edge across the given percent of the
 * view's width.
 */
package com.zm.module.mine.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.zm.common.BaseApplication
import com.zm.module.mine.R

class ProgressView : View {
    private var paint: Paint? = null
    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * Percent of the width to fill; it is not clamped to the range 0 to 100.
     */
    private var progress = 0

    constructor(context: Context) : super(context) {
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initPaint()
    }

    private fun initPaint() {
        paint = Paint()
        paint?.setDither(true)
        paint?.setAntiAlias(true)
        paint?.setStrokeWidth(10f)
        paint?.setColor(
            ContextCompat.getColor(
                BaseApplication.app,
                R.color.colorPrimary
            )
        )
    }

    override fun onDraw(canvas: Canvas) {
        paint?.let {
            // Uses integer arithmetic: a width of 300 and a progress of 45 give 300*45/100 = 135
            // pixels. Before onSizeChanged runs the width is 0, so nothing is drawn.
            canvas.drawRect(0f, 0f, (viewWidth * progress / 100).toFloat(), viewHeight.toFloat(), it)
        }
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        viewWidth = w
        viewHeight = h
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Does not invalidate, so the new colour only appears on the next redraw, for example after
     * the next setProgress.
     */
    fun setColor(color: Int) {
        paint?.color = color
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        // Requests a redraw so that onDraw picks up the new fill width.
        invalidate()
    }
}
