package component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.core.widget.NestedScrollView
import kotlin.math.abs

/**
 * A scroll view (nested, so a list inside it lays out all its rows) that tells where on the screen the user tapped (a touch that did not move), also
 * when a child view takes the tap.
 */
class XYScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : NestedScrollView(context, attrs) {

    interface OnClickXYListener {
        fun onClickXY(x: Int, y: Int)
    }

    private var listener: OnClickXYListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    fun setOnClickXYListenr(listener: OnClickXYListener?) {
        this.listener = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX
                downY = ev.rawY
            }
            MotionEvent.ACTION_UP -> if (abs(ev.rawX - downX) <= touchSlop && abs(ev.rawY - downY) <= touchSlop) {
                listener?.onClickXY(ev.rawX.toInt(), ev.rawY.toInt())
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
