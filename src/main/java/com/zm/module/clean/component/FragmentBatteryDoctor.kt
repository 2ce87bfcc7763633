/*
 * Shows a battery details page. Each start builds a BatteryLevelReceiver around six text views and
 * registers it for ACTION_BATTERY_CHANGED; each stop cancels that receiver's timer and unregisters
 * it. lazyLoad wires the toolbar back button and reads the design capacity by reflection, showing
 * it and saving it to preferences. It also sets the optimization button to send two analytics
 * events and then move to the optimization route. The capacity field starts at 1000.0 and keeps
 * that value when the reflective read fails.
 */
package com.zm.module.clean.component

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.util.LogUtils2
import com.zm.module.clean.R
import configs.preferences
import reporting.EventTracker

@Route(path = "/module_security/main/battery_doctor")
class FragmentBatteryDoctor : BaseFragment() {

    private var batteryReceiver: BatteryLevelReceiver? = null
    /**
     * Design capacity in mAh, replaced only when readBatteryCapacity gets through its cast; a
     * device reporting 4000.0 shows "4000.0 mAh".
     */
    private var batteryCapacity = 1000.0


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_battery_doctor, container, false)

    }


    // Reads the design capacity through the hidden PowerProfile API and stores it
    @SuppressLint("PrivateApi", "SetTextI18n")
    private fun readBatteryCapacity() {
        // Builds the hidden class through its constructor that takes a Context, passing the host
        // activity. A missing class or constructor throws here, and lazyLoad's runCatching catches
        // it.
        val powerProfile =
            Class.forName(POWER_PROFILE_CLASS).getConstructor(Context::class.java)
                .newInstance(activity)

        // The cast assumes the reflected method returns a Double. Any other result throws before
        // the field, the text or the preference changes.
        batteryCapacity =
            Class.forName(POWER_PROFILE_CLASS).getMethod("getBatteryCapacity")
                .invoke(powerProfile) as Double
        val batteryCapacityTextView = requireView().findViewById<AppCompatTextView>(R.id.tv_battery_capacity_desc)
        batteryCapacityTextView.text = "$batteryCapacity mAh"
        // Stored as a Float because SharedPreferences has no double setter, so 4000.0 is saved as
        // 4000.0f under BATTERY_CAPACITY_KEY.
        val editor = Kue.kue.preferences().edit()
        editor.putFloat(BATTERY_CAPACITY_KEY, batteryCapacity.toFloat())
        editor.apply()
    }

    override fun onStop() {
        super.onStop()
        // Stops the receiver's timer first so it no longer writes to views while the page is
        // stopped. onStart registers a new receiver when the page starts again.
        this.batteryReceiver?.let { receiver ->
            val timer = receiver.timer
            timer?.cancel()
        }
        context?.unregisterReceiver(this.batteryReceiver)
    }

    override fun onStart() {
        // The views are looked up on every start, so each new receiver is given the text views of
        // the current view hierarchy.
        val batteryPowerTextView =
            requireView().findViewById<AppCompatTextView>(R.id.tv_battery_power)
        val batteryTemperatureTextView =
            requireView().findViewById<AppCompatTextView>(R.id.tv_battery_temperature_desc)
        val batteryVoltageTextView =
            requireView().findViewById<AppCompatTextView>(R.id.tv_battery_voltage_desc)
        val batteryCraftTextView =
            requireView().findViewById<AppCompatTextView>(R.id.tv_battery_craft_desc)
        val batteryCurrentCapacityTextView =
            requireView().findViewById<AppCompatTextView>(R.id.tv_battery_current_capacity_desc)
        val batteryTimeTextView =
            requireView().findViewById<AppCompatTextView>(R.id.tv_battery_time)
        // A fresh receiver replaces the field on each start. onStop cancels and unregisters
        // whichever receiver the field holds at that moment.
        this.batteryReceiver = BatteryLevelReceiver(
            batteryPowerTextView,
            batteryTemperatureTextView,
            batteryVoltageTextView,
            batteryCraftTextView,
            batteryCurrentCapacityTextView,
            batteryTimeTextView
        )
        val batteryChange = IntentFilter()
        batteryChange.addAction(Intent.ACTION_BATTERY_CHANGED)
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the last battery intent is delivered
        // right after registration and the receiver need not wait for a change.
        context?.registerReceiver(this.batteryReceiver, batteryChange)
        super.onStart()
    }

    override fun lazyLoad() {
        super.lazyLoad()
        val toolbar = requireView().findViewById<Toolbar>(R.id.top_toolbar)
        toolbar.setNavigationOnClickListener {
            router.back()
        }
        // Reflection failures are only logged, which leaves batteryCapacity at its last value and
        // the capacity text as the layout has it.
        kotlin.runCatching {
            readBatteryCapacity()
        }.onFailure {
            LogUtils2.log("总电量 error 01= ${it.message}")
        }
        requireView().findViewById<AppCompatTextView>(R.id.mb_optimization).setOnClickListener {
            EventTracker.ActionLogSender.send(
                "user_action",
                listOf<String>("safe_center", "ql_safe_center_battery_refine_click", "null", "null")
            )
            BigDataReportV2.report(BigDataReportKey.SAFE_CENTER_EN.value, "dc_y")
            // back() is called before navigate(), so this page is left before the optimization
            // route opens.
            router.back()
            router.navigate("/module_security/main/battery_doctor/opti")
        }
    }

    companion object {
        /**
         * An internal platform class outside the public SDK, reached only through reflection.
         */
        const val POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile"
        const val BATTERY_CAPACITY_KEY = "BatteryCapacity"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
