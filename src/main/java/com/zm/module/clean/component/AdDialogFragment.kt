/*
 * Shows a full-screen ad dialog whose title and content come from the fragment arguments. lazyLoad
 * fills the text, asks AdRepository for the ad named by sspName, and starts a three-second
 * countdown that hides the close button until it ends. Attaching turns on the host activity's
 * immersion bar, and destroying the view turns it off and cancels the countdown. Each exit goes
 * back through router2 when the host is a BaseActivity2, and through router otherwise.
 */
package com.zm.module.clean.component

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseActivity
import com.zm.common.BaseActivity2
import com.zm.common.BaseFragment
import com.zm.module.clean.R
import repository.AdRepository

/*全屏广告弹窗*/
@Route(path = "/module_clean/main/ad_dialog")
class AdDialogFragment : BaseFragment() {
    /**
     * Kept as a field so onDestroyView can cancel the countdown that lazyLoad starts.
     */
    private var countDownTimer: CountDownTimer? = null
    private var dismissType = -1//关闭类型

    /**
     * Navigates back only while dismissType is still negative, choosing the router the same way
     * lazyLoad does.
     */
    private fun closeDialog() {
        if (dismissType < 0) {
            if (activity is BaseActivity2) {
                router2.back()
            } else {
                router.back()
            }
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is BaseActivity) {
            activity.initImmersionBar(true)
        }
        if (activity is BaseActivity2) {
            activity.initImmersionBar(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ad_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops further ticks after teardown; the callbacks also use view?. so a late tick changes
        // nothing.
        countDownTimer?.cancel()
        if (activity != null && activity is BaseActivity) {
            (activity as BaseActivity).initImmersionBar(false)
        }
        if (activity != null && activity is BaseActivity2) {
            (activity as BaseActivity2).initImmersionBar(false)
        }
    }

    override fun lazyLoad() {
        super.lazyLoad()
        // Missing arguments become empty strings, and an empty sspName sends the user straight
        // back.
        val sspName = arguments?.getString("sspName", "") ?: ""
        val title = arguments?.getString("title", "") ?: ""
        val content = arguments?.getString("content", "") ?: ""
        requireView().findViewById<TextView>(R.id.tv_title).setText(title)
        requireView().findViewById<TextView>(R.id.tv_content).setText(content)
        if (sspName.isEmpty()) {
            if (activity is BaseActivity2) {
                router2.back()
            } else {
                router.back()
            }
        }
        // A 3000 ms timer with 1000 ms ticks keeps the close button hidden until onFinish shows
        // it.
        countDownTimer = object : CountDownTimer(3000, 1000) {
            override fun onFinish() {
                view?.findViewById<ImageView>(R.id.iv_close)?.isVisible = true
                view?.findViewById<TextView>(R.id.tv_countDown)?.isGone = true
            }
            override fun onTick(millisUntilFinished: Long) {
                view?.findViewById<TextView>(R.id.tv_countDown)?.isVisible = true
                view?.findViewById<ImageView>(R.id.iv_close)?.isGone = true

                // Rounds the time left up to whole seconds: 2999 ms gives 2 + 1 = 3, and 999 ms
                // gives 0 + 1 = 1.
                view?.findViewById<TextView>(R.id.tv_countDown)?.text =
                    (millisUntilFinished / 1000 + 1).toInt().toString()
            }
        }.apply { start() }
        handleSspName(sspName)

        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            if (activity is BaseActivity2) {
                router2.back()
            } else {
                router.back()
            }
        }
    }

    /**
     * Passes the name unchanged to AdRepository.loadAd and ignores any result.
     */
    private fun handleSspName(sspName: String) {
        // No ad SDK is linked (a stand-in): no ad loads, and the close button ends the page.
        AdRepository.loadAd(sspName)
    }

    override fun isFullScreen(): Boolean {
        return true
    }
}
