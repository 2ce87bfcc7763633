package com.zm.module.clean.component.layout

import android.app.Activity
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo

/** The files of the groups of pictures, QQ or WeChat caches (copies), the group at [index] first. */
class SpicialCleanSecondLayout(activity: Activity, index: Int, id: Int) : SpicialCleanDetailLayout(activity, index) {
    fun setData(type: Int, list: List<BaseCleanSpicialItemInfo>) = show(type, list)
}
