package com.zm.module.clean.component.layout

import android.app.Activity
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo

/** The folders uninstalled apps left, the app at [index] first; all of them checked when [isSelect]. */
class SpicialCleanSecondListLayout(activity: Activity, index: Int, private val type: Int, private val isSelect: Boolean) :
    SpicialCleanDetailLayout(activity, index) {
    fun setData(list: List<BaseCleanSpicialItemInfo>) {
        show(type, list)
        if (isSelect) selectShown()
    }
}
