/*
 * Sends the position of each tap on the scroll view as an action log entry with its x and y.
 */
package com.zm.module.mine.component

import component.XYScrollView
import reporting.EventTracker

class ScrollClickListener : XYScrollView.OnClickXYListener {
    override fun onClickXY(x: Int, y: Int) {
        EventTracker.ActionLogSender.send(
            "action",
            listOf("coordinate", "wd", x.toString(), y.toString())
        )
    }

}
