/*
 * Shows the result screen of a Wi-Fi check. On first visibility it fills the inflated layout with
 * the device name, MAC address, Wi-Fi IP and a random speed, and wires a toggle for a collapsible
 * section. It also starts a background thread that pings a fixed host and posts the average
 * latency back to the UI thread. The accelerate button stores a timestamp, sends two analytics
 * events and then navigates. All view lookups rely on onCreateView having inflated the layout,
 * because requireView throws before that.
 */
package com.zm.module.clean.component

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.module.clean.R
import configs.preferences
import reporting.EventTracker
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale
import kotlin.concurrent.thread

@Route(path = "/module_security/main/wifi_safety/complete")
class FragmentWifiComplete : BaseFragment() {

    /**
     * Runs a blocking shell ping of four probes, so it must run off the main thread. It reads the
     * output line by line and keeps only the whole-number part of the average round trip. If no
     * line contains "avg", the label is set to an empty text.
     */
    private fun pingDelay() {
        var netDelayDesc = ""
        Runtime.getRuntime().exec("ping -c 4 www.baidu.com").apply {
            val reader = BufferedReader(InputStreamReader(inputStream))
            var line = ""
            while (reader.readLine()?.also { line = it } != null) {
                if (line.contains("packet loss")) {
                    val receivedIndex = line.indexOf("received")
                    val percentIndex = line.indexOf("%")
                    // packet loss is parsed but not shown
                    line.substring(receivedIndex + 10, percentIndex + 1)
                }
                if (line.contains("avg")) {
                    // For "rtt min/avg/max/mdev = 20.1/35.42/50.3/8.7 ms", starting the search at
                    // index 20 skips the header slashes and finds the slash at 27. The next dot is
                    // at 30, so substring(28, 30) gives "35", shown as "35ms".
                    val slashIndex = line.indexOf("/", startIndex = 20)
                    val dotIndex = line.indexOf(".", startIndex = slashIndex)
                    netDelayDesc = line.substring(slashIndex + 1, dotIndex)
                    netDelayDesc = "${netDelayDesc}ms"
                }
            }
        }
        // If the fragment was detached while the ping ran, activity or view is null and the label
        // is left untouched.
        activity?.runOnUiThread {
            view?.findViewById<AppCompatTextView>(R.id.tv_net_name_desc_3)?.text = netDelayDesc
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wifi_complete, container, false)
    }

    override fun isFullScreen(): Boolean {
        router.backTo("/module_security/main")
        return true
    }

    @SuppressLint("SetTextI18n")
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()

        val root = requireView()

        root.findViewById<Toolbar>(R.id.top_toolbar).setNavigationOnClickListener {
            router.backTo("/module_security/main")
        }

        // The range 2..5 is inclusive, so one of the four integers from 2 to 5 is picked on each
        // first display.
        root.findViewById<AppCompatTextView>(R.id.tv_max_internet_speed).text = "网络最大速度：${(2..5).random()}Mb/s"

        root.findViewById<AppCompatTextView>(R.id.tv_device_name).text = "${DeviceUtils.getManufacturer()} ${DeviceUtils.getModel()}(本设备)"

        root.findViewById<AppCompatTextView>(R.id.tv_device_mac).text = DeviceUtils.getMacAddress().uppercase(Locale.ROOT)

        root.findViewById<AppCompatTextView>(R.id.tv_net_name_desc_6).text = DeviceUtils.getMacAddress().uppercase(Locale.ROOT)
        root.findViewById<AppCompatTextView>(R.id.tv_net_name_desc_5).text = NetworkUtils.getIpAddressByWifi()

        // Any state other than GONE, including INVISIBLE, counts as shown, so a tap hides the
        // section.
        root.findViewById<AppCompatImageView>(R.id.iv_arrow_four).setOnClickListener {
            if (requireView().findViewById<ConstraintLayout>(R.id.layout_four_item).visibility == View.GONE) {
                requireView().findViewById<ConstraintLayout>(R.id.layout_four_item).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.layout_four_item).visibility = View.GONE
            }
        }

        // If a summary line lacks a marker, indexOf returns -1 and substring throws. That
        // exception, or a failed exec, is only logged here.
        thread {
            try {
                pingDelay()
            } catch (e: Exception) {
                LogUtils.d("网络延迟 error = ${e.message}")
            }
        }
        root.findViewById<AppCompatTextView>(R.id.mb_net_quicken).setOnClickListener {
            // Saves the tap time before navigating; edit applies the change asynchronously by
            // default.
            Kue.kue.preferences().edit {
                putLong("time_safe_wifi_safe", System.currentTimeMillis())
            }
            //行为日志userAction
            EventTracker.ActionLogSender.send(
                "user_action",
                listOf("safe_center", "ql_safe_center_wifi_jiasu_click", "null", "null")
            )
            BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "wf_j")
            router.navigate(
                path = "/module_clean/net_speed",
                params = mapOf("title" to "WIFI安全", "type" to 29)
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
