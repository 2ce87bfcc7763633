/*
 * Chains animations: when the animation it listens to ends, it plays the given x and y animators
 * together in the supplied set.
 */
package utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator

class RelayAnimatorListener : Animator.AnimatorListener {

    private var endX: ObjectAnimator? = null
    private var endY: ObjectAnimator? = null
    private var relayAnimatorSet: AnimatorSet? = null

    constructor(
            relayAnimatorSet: AnimatorSet,
            endX: ObjectAnimator,
            endY: ObjectAnimator): super(){
        this.relayAnimatorSet = relayAnimatorSet
        this.endX = endX
        this.endY = endY

    }

    /**
     * Runs on every end, so the set is started again with the same pair each time; cancel, start
     * and repeat do nothing.
     */
    override fun onAnimationEnd(animation: Animator) {
        //动画结束时，开启x,y的动画
        relayAnimatorSet!!.play(endX).with(endY)
        relayAnimatorSet!!.start()
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {

    }

}
