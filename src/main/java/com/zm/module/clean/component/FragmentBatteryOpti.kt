/*
 * Runs a timed battery optimization screen. lazyLoad wires the back button, saves the current time
 * under time_safe_battery_doctor, and starts a countdown and a pulsing scale animation. The
 * countdown updates a "count/total" label every 500 ms. When it finishes, the router leaves this
 * page and opens the clean-success route with type 27 plus the companion's title and content text.
 * The timer field is kept so that onDestroyView can cancel the countdown.
 */
package com.zm.module.clean.component

import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.module.clean.R
import configs.preferences

@Route(path = "/module_security/main/battery_doctor/opti")
class FragmentBatteryOpti : BaseFragment() {
    private var timer: CountDownTimer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_battery_opti, container, false)
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun lazyLoad() {
        super.lazyLoad()
        val toolbar = requireView().findViewById<Toolbar>(R.id.top_toolbar)
        toolbar.setNavigationOnClickListener {
            router.back()
        }
        Kue.kue.preferences().edit().apply {
            // Overwritten with System.currentTimeMillis() on each lazyLoad, so the preference
            // holds the latest time this page was loaded.
            putLong("time_safe_battery_doctor", System.currentTimeMillis())
            apply()
        }
        startCountdown()
        animateScaleX()
    }

    private fun startCountdown() {
        // Random tick count from 10 to 25 inclusive; the total time is totalTicks * 500 ms, e.g. 16
        // gives 8000 ms.
        val totalTicks = (10..25).random()
        var count = totalTicks
        // CountDownTimer takes milliseconds. An Int times a Long gives a Long, so 16 * 500L gives
        // 8000L.
        this.timer = object : CountDownTimer(totalTicks * TICK_MILLIS, TICK_MILLIS) {
            override fun onTick(millisUntilFinished: Long) {
                // count falls by one per tick, shown as "count/totalTicks", e.g. "16/16", "15/16".
                val text = "${count--}/${totalTicks}"
                val spannableString = SpannableString(text)
                // text.length - 3 drops the "/NN" suffix, which is always three characters because
                // totalTicks is two digits. For "16/16" the span covers 0..2, the "16"; for "9/16"
                // it covers 0..1, the "9".
                spannableString.setSpan(
                    RelativeSizeSpan(1.8f),
                    0,
                    text.length - 3,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                val appNumberTextView =
                    requireView().findViewById<AppCompatTextView>(R.id.tv_app_number)
                appNumberTextView.text = spannableString
            }

            override fun onFinish() {
                router.back()
                router.navigate(
                    "/module_clean/main/clean_succ",
                    mapOf(
                        "type" to 27,
                        "title" to TITLE,
                        "contentText" to OPTIMAL_STATE_TEXT
                    )
                )
            }

        }
        this.timer?.start()
    }

    private fun animateScaleX() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_tv_app_number_desc)
            .let {
                // Scales the width from 1.0 to 1.3 and back over 1000 ms. repeatCount 4 means five
                // runs in all, about 5000 ms, whatever length the countdown has.
                ObjectAnimator.ofFloat(
                    it, "scaleX",
                    1.0f, 1.3f, 1.0f
                ).setDuration(1000)
                    .apply {
                        repeatCount = 4
                        repeatMode = ObjectAnimator.RESTART
                    }
            }.start()
    }

    companion object {
        const val TICK_MILLIS = 500L
        const val TITLE = "电池优化"
        const val OPTIMAL_STATE_TEXT = "已达到最佳状态"
    }

    override fun onDestroyView() {
        // The ticks read the view, so the countdown ends with it. lazyLoad starts it again when
        // the view is created anew.
        this.timer?.cancel()
        super.onDestroyView()
    }
}
