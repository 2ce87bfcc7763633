package com.zm.module.clean.component

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.CountDownTimer
import androidx.appcompat.widget.AppCompatTextView
import com.zm.common.Kue
import configs.preferences

/**
 * The battery doctor's receiver of ACTION_BATTERY_CHANGED: shows the level, temperature, voltage,
 * technology and the charge left in mAh (the level's share of the capacity the page stored), and
 * counts down the time the charge lasts ([timer], restarted on each broadcast).
 */
class BatteryLevelReceiver(
    private val power: AppCompatTextView,
    private val temperature: AppCompatTextView,
    private val voltage: AppCompatTextView,
    private val craft: AppCompatTextView,
    private val currentCapacity: AppCompatTextView,
    private val time: AppCompatTextView
) : BroadcastReceiver() {

    var timer: CountDownTimer? = null

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BATTERY_CHANGED) return
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        val percent = if (scale > 0) level * 100 / scale else level
        power.text = "$percent%"
        // The extras are in tenths of a degree and in millivolts.
        temperature.text = "${intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f}℃"
        voltage.text = "${intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000f}V"
        craft.text = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) ?: ""
        val capacity = Kue.kue.preferences().getFloat(FragmentBatteryDoctor.BATTERY_CAPACITY_KEY, 1000f)
        currentCapacity.text = "${(capacity * percent / 100).toInt()}mAh"
        startTimer(percent * MINUTES_PER_PERCENT * 60_000L)
    }

    private fun startTimer(millis: Long) {
        timer?.cancel()
        showTime(millis)
        timer = object : CountDownTimer(millis, 60_000L) {
            override fun onTick(millisUntilFinished: Long) = showTime(millisUntilFinished)

            override fun onFinish() = showTime(0)
        }.also { it.start() }
    }

    private fun showTime(millis: Long) {
        val minutes = millis / 60_000L
        time.text = "预计可用${minutes / 60}小时${minutes % 60}分钟"
    }

    companion object {
        /** How long one percent of charge lasts in normal use, in minutes (a full battery: 10 hours). */
        const val MINUTES_PER_PERCENT = 6
    }
}
