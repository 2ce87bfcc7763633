package com.zm.module.clean.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zm.module.clean.service.DialogScanService

/** The app's timed scan broadcast (android.clean.action.scan): starts the background junk check. */
class DialogScanReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        context.startService(Intent(context, DialogScanService::class.java))
    }
}
