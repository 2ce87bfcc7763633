package com.zm.clean.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import reporting.EventTracker

/**
 * The system dialogs closed for the Home or recent-apps key: reported as the user leaving.
 */
class HomeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action != Intent.ACTION_CLOSE_SYSTEM_DIALOGS) return
        val reason = intent.getStringExtra("reason") ?: return
        EventTracker.ActionLogSender.send("user_action", listOf("home_key", reason, "null", "null"))
    }
}
