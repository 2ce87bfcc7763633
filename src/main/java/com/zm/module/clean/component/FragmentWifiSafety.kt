/*
 * Runs a timed Wi-Fi safety scan screen in two phases and then opens the completion route.
 * lazyLoad fills a list with the six securityItems rows, starts a NetSpeedTimer that is given
 * speedHandler, and starts timerOne, which walks the rows and moves the progress bar to 50.
 * timerOne's onFinish swaps the Lottie views and calls startMaxSpeedTimer. That method's timerTwo
 * moves the bar to 100, while cancelAnimationAtFraction stops the second Lottie at a point set by
 * the latest speed stored in netSpeed. onDestroy cancels whichever timers were created and stops
 * the speed timer.
 */
package com.zm.module.clean.component

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.LogUtils
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseFragment
import com.zm.module.clean.R
import com.zm.module.clean.component.adapter.AccountOrPayAdapter
import com.zm.module.clean.data.SecurityAccountOrPay
import com.zm.module.clean.speed.NetSpeedProbe
import com.zm.module.clean.speed.NetSpeedTimer
import reporting.EventTracker

@Route(path = "/module_security/main/wifi_safety")
class FragmentWifiSafety : BaseFragment() {
    private lateinit var wifiAdapter: AccountOrPayAdapter
    private lateinit var timerOne: CountDownTimer
    private lateinit var timerTwo: CountDownTimer
    private var netSpeed = "0"//当前网速
    private var netSpeedTimer: NetSpeedTimer? = null
    /**
     * Stays true until the second Lottie animation first reports fraction 1f; only after that does
     * cancelAnimationAtFraction apply the speed bands.
     */
    private var isAnimating = true

    companion object {
        /**
         * 4000 ms scanned in 650 ms steps gives steps 0 to 5, one for each of the six rows in
         * securityItems; the second phase then lasts 5000 ms.
         */
        const val SCAN_DURATION_MS = 4000L
        const val PROGRESS_DURATION_MS = 1000L * 5
        const val SCAN_STEP_MS = 650L
    }

    /**
     * Handler() with no looper binds to the looper of the thread that creates the fragment. A
     * message with what 101010 carries the speed as a String, which is kept in netSpeed for
     * cancelAnimationAtFraction and shown in tv_speed_number; the text update is skipped once the
     * view is gone.
     */
    private val speedHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                101010 -> {
                    val currentNetSpeed: String = msg.obj as String
                    LogUtils.d("current net speed  = $currentNetSpeed")
                    netSpeed = currentNetSpeed
                    view?.findViewById<TextView>(R.id.tv_speed_number)?.text = currentNetSpeed
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wifi_safety, container, false)
    }

    override fun onDestroy() {
        // timerOne exists only after lazyLoad has run, and timerTwo only after timerOne has
        // finished, so each is checked with isInitialized before it is cancelled.
        if (::timerOne.isInitialized) timerOne.cancel()
        if (::timerTwo.isInitialized) timerTwo.cancel()
        netSpeedTimer?.stop()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun lazyLoad() {
        super.lazyLoad()
        requireView().findViewById<Toolbar>(R.id.top_toolbar).setNavigationOnClickListener {
            router.back()
        }

        requireView().findViewById<TextView>(R.id.tv_wifi_desc).text = "正在检测网络安全性能"
        requireView().findViewById<RecyclerView>(R.id.rv_wifi_safety).layoutManager = LinearLayoutManager(context)
        // The adapter gets all six rows before any timer starts, so the indexes 0 to 5 that
        // timerOne uses already exist.
        wifiAdapter = AccountOrPayAdapter()
        wifiAdapter.addData(securityItems)
        requireView().findViewById<RecyclerView>(R.id.rv_wifi_safety).adapter = wifiAdapter

        // If creating or starting the speed timer throws, the error is only logged; netSpeed then
        // keeps "0" unless updates arrive, and the band for 0 never cancels the second animation.
        try {
            netSpeedTimer = NetSpeedTimer(activity, NetSpeedProbe(), speedHandler).setInitialDelay(1000).setInterval(2000)
            netSpeedTimer?.start()
        } catch (e: Exception) {
            LogUtils.d("mNetSpeedTimer =========  error")
        }

        timerOne = object : CountDownTimer(SCAN_DURATION_MS, SCAN_STEP_MS) {
            override fun onTick(millisUntilFinished: Long) {
                // Ticks come about every 650 ms of the 4000 ms run, so step goes 0, 1, 2, up to 5.
                // A tick also marks item step+1, so on the last row that index is past the end, and
                // the catch keeps the tick from failing.
                val step = ((SCAN_DURATION_MS - millisUntilFinished) / SCAN_STEP_MS).toInt()
                // On the last tick, the write to row step is already done when the index past the
                // end throws, so that row's icon and refresh are left to onFinish.
                try {
                    wifiAdapter.data[step].scanState = 0
                    wifiAdapter.data[step + 1].scanState = 1
                    wifiAdapter.data[step].iconShow = true
                    // The two rows refreshed are the one just marked 0 and the next one marked 1.
                    wifiAdapter.notifyItemRangeChanged(step, 2)
                    view?.findViewById<RecyclerView>(R.id.rv_wifi_safety)?.scrollToPosition(step)

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // step * 10 fills the first half of the bar, from 0 to 50, and onFinish
                        // then sets it to exactly 50.
                        view?.findViewById<ProgressBar>(R.id.progress_view)?.setProgress(step * 10, true)
                    } else {
                        requireView().findViewById<ProgressBar>(R.id.progress_view).progress = step * 10
                    }
                } catch (e: Exception) {
                    LogUtils.d("Exception = " + e.message)
                }

            }

            override fun onFinish() {
                // Takes the final row by size - 1, not by step, and sets both its scanState and
                // its icon.
                val lastIndex = wifiAdapter.data.size - 1
                wifiAdapter.data[lastIndex].scanState = 0
                wifiAdapter.data[lastIndex].iconShow = true
                wifiAdapter.notifyItemChanged(lastIndex)
                // The layout holding the second Lottie is shown before startMaxSpeedTimer attaches
                // its listener to that animation.
                toggleLottieViews(true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    view?.findViewById<ProgressBar>(R.id.progress_view)?.setProgress(50, true)
                } else {
                    requireView().findViewById<ProgressBar>(R.id.progress_view).progress = 50
                }
                // The second phase starts only here, so timerTwo is never created unless timerOne
                // runs to its finish.
                startMaxSpeedTimer()
            }
        }.also { it.start() }
    }

    // Stops the speed animation at a fraction matching the measured net speed
    private fun cancelAnimationAtFraction(animation: ValueAnimator) {
        val offset = animation.animatedFraction
        // During the first pass, the method only watches for fraction 1f so it can clear
        // isAnimating. On later frames it compares the fraction with a band picked from netSpeed,
        // and higher speeds stop the animation earlier. For example, netSpeed "30" falls in
        // 21..50, so the first frame with a fraction between 0.65 and 0.74 cancels it.
        if (!isAnimating) {
            // Values above 500 or below 0 take the else branch and cancel at the next frame.
            when (netSpeed.toInt()) {
                0 -> {
                    // speed 0: the animation keeps running
                }
                1 -> {
                    if (offset >= 0.98 && offset <= 0.99) {
                        animation.cancel()
                    }
                }
                2 -> {
                    if (offset >= 0.96 && offset <= 0.98) {
                        animation.cancel()
                    }
                }
                3 -> {
                    if (offset >= 0.91 && offset <= 0.96) {
                        animation.cancel()
                    }
                }
                in 4..10 -> {
                    if (offset >= 0.85 && offset <= 0.9) {
                        animation.cancel()
                    }
                }
                in 11..20 -> {
                    if (offset >= 0.75 && offset <= 0.84) {
                        animation.cancel()
                    }
                }
                in 21..50 -> {
                    if (offset >= 0.65 && offset <= 0.74) {
                        animation.cancel()
                    }
                }
                in 51..100 -> {
                    if (offset >= 0.55 && offset <= 0.64) {
                        animation.cancel()
                    }
                }
                in 101..200 -> {
                    if (offset >= 0.45 && offset <= 0.54) {
                        animation.cancel()
                    }
                }
                in 201..500 -> {
                    if (offset >= 0.25 && offset <= 0.44) {
                        animation.cancel()
                    }
                } else -> {
                    animation.cancel()
                }
            }
        } else {
            // Only an exact 1f flips the flag; any other fraction in the first pass changes
            // nothing.
            if (offset == 1f) isAnimating = false
        }
    }

    /**
     * true hides lottie_wifi_one and shows layout_lottie_two; false does the reverse.
     */
    private fun toggleLottieViews(isShow: Boolean) {
        if (isShow) {
            view?.findViewById<LottieAnimationView>(R.id.lottie_wifi_one)?.isGone = true
            view?.findViewById<ConstraintLayout>(R.id.layout_lottie_two)?.isVisible = true
        } else if (!isShow) {
            view?.findViewById<LottieAnimationView>(R.id.lottie_wifi_one)?.isVisible = true
            view?.findViewById<ConstraintLayout>(R.id.layout_lottie_two)?.isGone = true
        }
    }

    @SuppressLint("RestrictedApi")
    private fun startMaxSpeedTimer() {
        view?.findViewById<TextView>(R.id.tv_wifi_desc)?.text = "正在扫描网络在线设备"

        // A repeat count of 1 gives a second pass after the first, and that pass is the one in
        // which cancelAnimationAtFraction can stop the animation by speed.
        requireView().findViewById<LottieAnimationView>(R.id.lottie_wifi_two).repeatCount = 1
        requireView().findViewById<LottieAnimationView>(R.id.lottie_wifi_two).addAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener { animator ->
            cancelAnimationAtFraction(animator)
        })

        // Five seconds at 1000 ms steps moves the bar through the second half, from 60 up to 100.
        timerTwo = object : CountDownTimer(PROGRESS_DURATION_MS, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // For example, the first tick at about 5000 ms remaining gives step = 1 and
                // progress 60. The fifth tick at about 1000 ms remaining gives step = 5 and
                // progress 100.
                val step = ((PROGRESS_DURATION_MS - millisUntilFinished) / 1000).toInt() + 1
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    view?.findViewById<ProgressBar>(R.id.progress_view)?.setProgress(step * 10 + 50, true)
                } else {
                    requireView().findViewById<ProgressBar>(R.id.progress_view).progress = step * 10 + 50
                }
                // From step 3 on, about the third second, the description changes to the maximum
                // speed test.
                if (step > 2) {
                    view?.findViewById<TextView>(R.id.tv_wifi_desc)?.text = "正在进行最高网速测试"
                }
            }

            override fun onFinish() {
                // If the fragment is not visible when the timer ends, it returns before the
                // progress update, both reports and the navigation, so the completion route is not
                // opened.
                if (!isVisible) return
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    view?.findViewById<ProgressBar>(R.id.progress_view)?.setProgress(100, true)
                } else {
                    requireView().findViewById<ProgressBar>(R.id.progress_view).progress = 100
                }
                //用户动作上报
                EventTracker.ActionLogSender.send("user_action", listOf(
                    "safe_center",
                    "ql_safe_center_wifi_complete",
                    "null",
                    "null",
                ))

                // Both reports are sent before navigating, so they come from this screen and not
                // from the completion route.
                BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "wf_o")
                router.navigate("/module_security/main/wifi_safety/complete")
            }

        }.also { it.start() }
    }

    /**
     * This field initializer runs when the fragment is constructed, so the rows are ready when
     * lazyLoad hands them to the adapter. The first row is built with false and 1 as extra
     * arguments, and the other rows use the defaults. The six entries match the six scan steps of
     * timerOne.
     */
    private val securityItems= arrayListOf(
        SecurityAccountOrPay("检测wifi网络是否存在风险", false, 1),
        SecurityAccountOrPay("检测wifi网络是否被监听"),
        SecurityAccountOrPay("检测wifi网络当前连接设备数"),
        SecurityAccountOrPay("检测wifi网络传输能力"),
        SecurityAccountOrPay("最大网速检测"),
        SecurityAccountOrPay("网络延时检测")
    )
}
