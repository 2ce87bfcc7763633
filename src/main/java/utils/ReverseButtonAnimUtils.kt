package utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View

/**
 * A button that breathes: it grows a little and shrinks back (reversing), over and over, until the
 * returned set is cancelled. Pause and resume are logged.
 */
object ReverseButtonAnimUtils {

    fun startAnim(view: View): AnimatorSet {
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.08f)
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.08f)
        for (animator in listOf(scaleX, scaleY)) {
            animator.repeatCount = ValueAnimator.INFINITE
            animator.repeatMode = ValueAnimator.REVERSE
        }
        val set = AnimatorSet()
        set.duration = 600
        set.playTogether(scaleX, scaleY)
        set.addPauseListener(AnimPauseLogListener())
        set.start()
        return set
    }
}
