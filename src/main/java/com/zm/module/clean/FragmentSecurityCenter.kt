/*
 * Builds the security-center tab, whose header and check rows send the user to scan, account,
 * payment, battery, software and WiFi pages. onViewCreated wires one click listener per row, and
 * onVisible repaints the header from CleanStats.hasSecurityRisk() each time the tab is shown. Each
 * listener logs through EventTracker and BigDataReportV2, then asks a CleanStats predicate whether
 * a risk exists. On a risk it opens that check's page; otherwise it opens the shared clean_succ
 * route with a numeric type and fixed title and content text.
 */
package com.zm.module.clean

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.Kue
import com.zm.common.component.TabFragment
import com.zm.module.clean.component.FragmentAccountOrPay
import configs.preferences
import reporting.EventTracker
import utils.CleanStats

/**
 * ARouter registers this fragment under this path, so other modules open it by the string rather
 * than by the class.
 */
@Route(path = "/module_security/main")
class FragmentSecurityCenter : TabFragment() {


    /**
     * attachToRoot is false because the fragment framework adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_security_center, container, false)
    }


    /**
     * The listeners look up views through requireView(), so they can only be set up here, after
     * onCreateView has returned a view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
    }

    /** The header follows the checks each time the page shows (first view, return from a check). */
    override fun onVisible() {
        super.onVisible()
        updateSecurityStatus()
    }

    private fun setupClickListeners() {

        // The full-scan button always logs and navigates with type 24, whether or not a risk
        // exists.
        requireView().findViewById<View>(R.id.tv_kill_all).setOnClickListener{
            EventTracker.ActionLogSender.send( "user_action", listOf("safe_center", "ql_safe_center_quanpan_click", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "qp_c")
            this@FragmentSecurityCenter.router.navigate(
                "/module_clean/kill_virus",
                mapOf("title" to "全盘杀毒", "type" to 24)
            )
        }

        // Both reports are sent before the risk check, so every tap is counted. A risk opens the
        // shared account route with index TYPE_ACCOUNT; no risk opens the success page with type
        // 25.
        requireView().findViewById<View>(R.id.layout_account).setOnClickListener {
            EventTracker.ActionLogSender.send( "user_action", listOf("safe_center", "ql_safe_center_account_click", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "zh_c")
            if (CleanStats.hasAccountRisk()) {
                this@FragmentSecurityCenter.router.navigate(
                    "/module_security/main/account",
                    mapOf("index" to FragmentAccountOrPay.TYPE_ACCOUNT)
                )
            } else {
                this@FragmentSecurityCenter.router.navigate(
                    "/module_clean/main/clean_succ",
                    mapOf("type" to 25, "title" to "账号检测", "contentText" to "账号检测安全")
                )
            }
        }

        // This uses the same route as the account row, and only the index value (TYPE_PAY) tells
        // the target which check to show. The success fallback uses type 26.
        requireView().findViewById<View>(R.id.layout_pay_environment).setOnClickListener {
            EventTracker.ActionLogSender.send( "user_action", listOf("safe_center", "ql_safe_center_pay_click", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "zf_c")
            if (CleanStats.hasPayRisk()) {
                this@FragmentSecurityCenter.router.navigate(
                    "/module_security/main/account",
                    mapOf("index" to FragmentAccountOrPay.TYPE_PAY)
                )
            } else {
                this@FragmentSecurityCenter.router.navigate(
                    "/module_clean/main/clean_succ",
                    mapOf("type" to 26, "title" to "支付环境", "contentText" to "支付环境检测安全")
                )
            }
        }

        // A needed optimisation opens the battery page without arguments; otherwise the success
        // page opens with type 27.
        requireView().findViewById<View>(R.id.layout_battery_doctor).setOnClickListener {
            EventTracker.ActionLogSender.send( "user_action", listOf("safe_center", "ql_safe_center_battery_click", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "dc_c")
            if (CleanStats.needsBatteryOptimize()) {
                this@FragmentSecurityCenter.router.navigate("/module_security/main/battery_doctor")
            } else {
                this@FragmentSecurityCenter.router.navigate(
                    "/module_clean/main/clean_succ",
                    mapOf("type" to 27, "title" to "电池优化", "contentText" to "已达到最佳状态")
                )
            }
        }

        requireView().findViewById<View>(R.id.layout_soft_detection).setOnClickListener {
            // In this handler the click events are reported only inside the hasSoftRisk branch,
            // so the other branch sends none.
            if (CleanStats.hasSoftRisk()) {
                // The flag defaults to false, so while the "isOpen" key is unset a risky software
                // tap goes to soft_first and logs the refine events (rj_k) instead of rj_c.
                val isOpen =
                    preferences(Kue.kue).getBoolean("isOpen", false)
                if (isOpen) {
                    EventTracker.ActionLogSender.send( "user_action", listOf("safe_center", "ql_safe_center_software_click", "null", "null"))
                    BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "rj_c")
                    this@FragmentSecurityCenter.router.navigate(
                        "/module_security/main/account",
                        mapOf("index" to FragmentAccountOrPay.TYPE_SOFTWARE)
                    )
                } else {
                    EventTracker.ActionLogSender.send( "user_action", listOf("safe_center", "ql_safe_center_software_refine_click", "null", "null"))
                    BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "rj_k")
                    this@FragmentSecurityCenter.router.navigate("/module_security/main/soft_first")
                }

            } else {
                this@FragmentSecurityCenter.router.navigate(
                    "/module_clean/main/clean_succ",
                    mapOf("type" to 28, "title" to "软件检测", "contentText" to "未发现恶意软件")
                )
            }
        }

        // The wf_c events fire on every tap, and wf_l only when WiFi is connected. Without WiFi
        // the row shows a toast, never navigates and never calls hasWifiRisk().
        requireView().findViewById<View>(R.id.layout_wifi_security).setOnClickListener {
            EventTracker.ActionLogSender.send( "user_action", listOf("safe_center", "ql_safe_center_wifi_click", "null", "null"))
            BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "wf_c")
            if (NetworkUtils.isWifiConnected()) {
                EventTracker.ActionLogSender.send( "user_action", listOf("safe_center", "ql_safe_center_wifi_link_success_click", "null", "null"))
                BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "wf_l")
                if (CleanStats.hasWifiRisk()) {
                    this@FragmentSecurityCenter.router.navigate("/module_security/main/wifi_safety")
                } else {
                    this@FragmentSecurityCenter.router.navigate(
                        "/module_clean/main/clean_succ",
                        mapOf("type" to 29, "title" to "WIFI安全", "contentText" to "WIFI检测安全")
                    )
                }
            } else {
                ToastUtils.showShort("请先连接wifi后使用")
            }
        }

        // Show the ad only when at least 150dp remain between the ad frame and the bottom of the page
        requireView().findViewById<View>(R.id.frame_ad).post {
            // This runs inside post so that layout has finished and bottom and y hold measured
            // pixel values rather than zero. For example, root bottom 1800 and ad y 1500 give 300;
            // with dp_150 resolving to 300 px the ad is shown, but with ad y 1600 it is not. The
            // subtraction mixes an Int with a Float, so viewRel is a Float.
            val dp150 = resources.getDimensionPixelOffset(R.dimen.dp_150)
            val viewRel = requireView().findViewById<View>(R.id.root_layout).bottom - requireView().findViewById<View>(R.id.frame_ad).y
            if (viewRel >= dp150) {
                this.showAd()
            }
        }
    }


    /**
     * Both branches set the image, the description, the text colour and the background of the same
     * views, so repeated calls from onVisible switch fully between the two styles and leave
     * nothing from the previous state.
     */
    private fun updateSecurityStatus() {
        // When hasSecurityRisk() returns true, the page shows the orange warning style; otherwise it
        // shows the green protected style.
        if (CleanStats.hasSecurityRisk()) {
            requireView().findViewById<AppCompatImageView>(R.id.security_top_bg).setImageResource(R.drawable.bg_main_top)
            requireView().findViewById<AppCompatTextView>(R.id.tv_security_desc).text = "安全等级偏低"
            // The text colour is only changed while the fragment has a context, but the background
            // on the next line is set either way.
            context?.let {
                requireView().findViewById<AppCompatTextView>(R.id.tv_kill_all).setTextColor(
                    it.resources.getColor(
                        R.color.color_F77120
                    )
                )
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_kill_all)
                .setBackgroundResource(R.drawable.bg_text_security_kill_21)
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.security_top_bg).setImageResource(R.drawable.bg_main_top2)
            requireView().findViewById<AppCompatTextView>(R.id.tv_security_desc).text = "全盘保护已开启"
            // This is the same context guard as in the risk branch, here applying the green
            // colour.
            context?.let {
                requireView().findViewById<AppCompatTextView>(R.id.tv_kill_all)
                    .setTextColor(it.resources.getColor(R.color.color_36B36E))
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_kill_all)
                .setBackgroundResource(R.drawable.bg_text_security_health_21)
        }
    }

    private fun showAd() {
    }

    /**
     * The base TabFragment receives this fixed identifier for the page.
     */
    override fun getPageName(): String {
        return "security_page"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
