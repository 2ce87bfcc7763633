/*
 * Logs a fixed message whenever an animator it is attached to pauses or resumes; the animator
 * itself is never read.
 */
package utils

import android.animation.Animator
import com.zm.common.util.LogUtils2

class AnimPauseLogListener : Animator.AnimatorPauseListener{
    override fun onAnimationPause(animation: Animator?) {
        LogUtils2.log("animator ReverseButtonAnimUtils onAnimationPause")
    }

    override fun onAnimationResume(animation: Animator?) {
        LogUtils2.log("animator ReverseButtonAnimUtils onAnimationResume")

    }
}
