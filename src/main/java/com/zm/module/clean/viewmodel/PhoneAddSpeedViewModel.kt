package com.zm.module.clean.viewmodel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import androidx.lifecycle.ViewModel

/** The cleaning-progress page's count: from 0 up to the cleaned value over a given time. */
class PhoneAddSpeedViewModel : ViewModel() {
    private var animator: ValueAnimator? = null

    /** A value to count to when the caller gives none (the page's unit is MB). */
    fun randomCleanValue(): Int = (100 + Math.random() * 400).toInt()

    /** Counts on the main thread; [onComplete] runs once the count reaches [targetValue]. */
    fun startCount(targetValue: Int, time: Long, onProgress: (Int) -> Unit, onComplete: () -> Unit) {
        stop()
        animator = ValueAnimator.ofInt(0, targetValue).apply {
            duration = time
            interpolator = LinearInterpolator()
            addUpdateListener { onProgress(it.animatedValue as Int) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    onComplete()
                }
            })
            start()
        }
    }

    /** Stops the count without completing it. */
    fun stop() {
        animator?.let {
            it.removeAllListeners()
            it.removeAllUpdateListeners()
            it.cancel()
        }
        animator = null
    }

    override fun onCleared() {
        stop()
    }
}
