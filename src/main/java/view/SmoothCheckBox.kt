/*
 * Draws a circle sized to the view's shorter side and flips a boolean on each click. A tap and a
 * caller's call both go through setChecked, which is the only path that changes the state, redraws
 * and notifies the single listener. The listener hears only real changes.
 */
package view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A round check box: a tap toggles it; a ticked box is filled green with a white tick.
 */
class SmoothCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnCheckedChangeListener {
        fun onCheckedChanged(checkBox: SmoothCheckBox, isChecked: Boolean)
    }

    private var checked = false
    private var listener: OnCheckedChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        isClickable = true
        setOnClickListener { setChecked(!checked, true) }
    }

    fun isChecked(): Boolean = checked

    /** Changes the state; [animate] is accepted for the callers, the change shows at once. */
    fun setChecked(checked: Boolean, animate: Boolean) {
        // Returning early on an unchanged state means setting the same value again neither redraws
        // nor calls the listener.
        if (this.checked == checked) return
        this.checked = checked
        invalidate()
        listener?.onCheckedChanged(this, checked)
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        // r is half the shorter side. A 48×40 view gives r = 20 and a stroke of 2.5, so the circle
        // gets radius 17.5 and its stroke stays inside the view.
        val r = minOf(width, height) / 2f
        paint.style = if (checked) Paint.Style.FILL else Paint.Style.STROKE
        paint.strokeWidth = r / 8
        paint.color = if (checked) Color.parseColor("#2EB872") else Color.GRAY
        canvas.drawCircle(width / 2f, height / 2f, r - paint.strokeWidth, paint)
        if (checked) {
            paint.color = Color.WHITE
            paint.style = Paint.Style.STROKE
            // The tick runs from (cx − r/2, cy) down to (cx − r/8, cy + r/3), then up to (cx +
            // r/2, cy − r/3). With r = 20 the offsets are (−10, 0), (−2.5, 6.7) and (10, −6.7).
            canvas.drawLine(width / 2f - r / 2, height / 2f, width / 2f - r / 8, height / 2f + r / 3, paint)
            canvas.drawLine(width / 2f - r / 8, height / 2f + r / 3, width / 2f + r / 2, height / 2f - r / 3, paint)
        }
    }
}
