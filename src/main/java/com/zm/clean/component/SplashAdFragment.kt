/*
 * Splash screen fragment, routed at /app/splashAd, that decides where the app goes after startup
 * or after a return from background. In lazyLoad it leaves at once if the ad scene is already
 * saved. Otherwise it starts loading the splash ad and then checks the network before moving on.
 * goToNextPage either pops back for a hot start or navigates to /app/index. The ad is closed when
 * the view is destroyed.
 */
package com.zm.clean.component

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.cp.sdk.common.utils.NetWorkTypeHelper
import com.jy.cleanswift.R
import com.zm.common.BaseFragment
import com.zm.common.util.LogUtils2
import configs.Constants
import kotlin.jvm.JvmField
import repository.AdRepository
import utils.HotStartHelper

/**
 * 闪屏页
 */
@Route(path = "/app/splashAd")
class SplashAdFragment : BaseFragment() {

    private val tag = SplashAdFragment::class.java.simpleName

    /**
     * Set from the route's isHotStartBack argument by the syringe class. True means the app came
     * back from background rather than starting fresh.
     */
    @Autowired
    @JvmField
    var isHotStartBack: Boolean = false

    private val handler = Handler()

    private fun delayJump(time: Long) {
        LogUtils2.tag("adlog").log("delay jump , $time")
        handler.postDelayed({
            // The timeout acts only while this fragment is still on top of the router, so it does
            // not jump a second time after the fragment has already left.
            if (router.topFragment() == this) {
                LogUtils2.tag("adlog").log("请求加载时长超过6s , 进入开屏")
                view?.findViewById<FrameLayout>(R.id.container_splash_ad)?.visibility = View.GONE
                goToNextPage()
            }
        }, time)
    }

    /**
     * 跳转下一屏
     */
    private fun goToNextPage() {
        // Hot start: runs the hot-start hook, broadcasts an app-widget update and returns to the
        // interrupted screen instead of opening the index.
        if (isHotStartBack) {
            context?.let { HotStartHelper.onHotStartBack(it) }
            context?.sendBroadcast(Intent("android.appwidget.action.APPWIDGET_UPDATE"))
            router.back()
        } else {
            router.navigate("/app/index")
        }
    }

    /**
     * 检查网络情况，然后跳转
     */
    private fun checkNetworkAndJump() {
        val netWorkType = NetWorkTypeHelper.getInstance(context)
        if (netWorkType.networkType == 0) {
            goToNextPage()
            return
        }

        if (Constants.isSceneSaved) {
            goToNextPage()
            return
        }

        goToNextPage()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_splash_ad, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LogUtils2.tag("adlog").log("开屏页面关闭")
        // Uses the same slot id as loadAd, so the ad is released whenever the splash view goes
        // away.
        AdRepository.closeAd("kaiping_ad_page")
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun lazyLoad() {
        super.lazyLoad()

        // A saved scene skips the splash: no ad is requested and the next page opens right away.
        if (Constants.isSceneSaved) {
            goToNextPage()
            return
        }
        AdRepository.loadAd("kaiping_ad_page")

        if (isHotStartBack) {
            // Hot starts swap the root background for the splash layer drawable.
            requireView().findViewById<ConstraintLayout>(R.id.root_view).setBackgroundResource(com.zm.module.R.drawable.layer_splash)
        }

        checkNetworkAndJump()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            // Back and Home are consumed so the user cannot leave the splash early; other keys go
            // to the base fragment.
            KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME -> {
                return true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

}
